/*
 * Builds the sura list tab from Sure.getSurelist, binds it to the list view through a
 * QuranListAdaptor and filters it as the search box changes. Unlike the joz tab, the keyboard
 * stays a text keyboard. The typed text is normalised before it reaches the adapter's filter.
 */
package ir.drararia.SmartQuran2.quranlist;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.model.Sure;

/**
 * The sura tab of QuranListActivity: all 114 suras in order, filtered by the name typed in the
 * search box. The rows open the page screen themselves.
 */
public class QuranListSureFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shares its layout with the joz tab, so the same search box and list ids are used.
        View rootView = inflater.inflate(R.layout.quranlist_fragment, container, false);

        // The sura list is read once each time the view is built.
        final QuranListAdaptor adapter = new QuranListAdaptor(getActivity(), R.id.p1lstvu, Sure.getSurelist(getActivity()));

        EditText txtInputSearch = (EditText) rootView.findViewById(R.id.txtInputSearch);
        txtInputSearch.setHint(getString(R.string.جستجوی_سوره));
        txtInputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The sura names are stored with the Persian yeh and kaf, so the Arabic forms an
                // Arabic keyboard types are turned into those before filtering.
                adapter.getFilter().filter(s.toString().replace('ي', 'ی').replace('ك', 'ک'));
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
