/*
 * Builds the joz list tab. It generates a flat list of 90 entry strings, hands it to a
 * JozListAdapter and binds the adapter to the list view. Each change of the search text is passed
 * whole to the adapter's filter, so the shown rows follow the current contents of the box.
 */
package ir.drararia.SmartQuran2.quranlist;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import ir.drararia.SmartQuran2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The joz tab of QuranListActivity: each joz header followed by its two hizb rows, filtered by
 * the number typed in the search box. The rows open the page screen themselves.
 */
public class QuranListJuzFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container.
        View rootView = inflater.inflate(R.layout.quranlist_fragment, container, false);

        // Joz i adds "j"+i and then its hizbs 2i-1 and 2i, the format JozListAdapter reads:
        // "j1","1","2","j2","3","4" ... "j30","59","60".
        List<String> listDataJoz = new ArrayList<String>();
        // 30 joz with three entries each gives 90 entries; the hizb numbers run from 1 to 60
        // without gaps.
        for (int i = 1; i <= 30; i++) {
            listDataJoz.add("j" + i);
            listDataJoz.add(String.valueOf(2 * i - 1));
            listDataJoz.add(String.valueOf(2 * i));
        }
        final JozListAdapter adapter = new JozListAdapter(getActivity(), listDataJoz);

        EditText txtInputSearch = (EditText) rootView.findViewById(R.id.txtInputSearch);
        txtInputSearch.setHint(getString(R.string.جستجوی_جز));
        // The phone keypad gives the digits the filter compares with.
        txtInputSearch.setInputType(InputType.TYPE_CLASS_PHONE);
        txtInputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole text is sent on every keystroke, so clearing the box brings back every
                // row.
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ListView lstQuranList = (ListView) rootView.findViewById(R.id.lstQuranList);
        lstQuranList.setAdapter(adapter);
        return rootView;
    }
}
