/*
 * Builds the sure list tab and supplies inflateList, the searchable-list view shared with the
 * reciter tab. onCreateView sets Session.activity, loads the sure list into a new adaptor and
 * passes it to inflateList. inflateList binds the adaptor to the list and forwards each change of
 * the search text to the adaptor's filter. onResume then only redraws the rows.
 */
package ir.drararia.SmartQuran2.majlesi;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.model.Session;

/**
 * Tab 0 of MajlesiActivity: the sures that have sessions, each with its downloaded/total session
 * files. A row opens MajlesiListSureActivity (done by the adaptor). The adaptor is static so the
 * hosts can refresh it.
 */
public class MajlesiSureFragment extends Fragment {
    /**
     * Set in onCreateView, which runs before onResume calls notifyDataSetChanged on it.
     */
    public static MajlesiSureAdaptor adptr1;

    /**
     * Inflates the searchable list tab, shows adapter in it and filters it by the text typed in
     * the search box. MajlesiReciterFragment uses it too.
     */
    static View inflateList(LayoutInflater inflater, ViewGroup container, final ArrayAdapter<?> adapter, int hintId) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.list_search_fragment, container, false);
        ((ListView) rootView.findViewById(R.id.p1lstvu)).setAdapter(adapter);

        EditText txtInputSearch = (EditText) rootView.findViewById(R.id.txtInputSearch);
        txtInputSearch.setHint(G.context.getString(hintId));
        txtInputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke sends the whole current text, not just the change, so deleting
                // characters widens the results again.
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return rootView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getSureList reads the static activity field of Session.
        Session.activity = getActivity();
        adptr1 = new MajlesiSureAdaptor(getActivity(), R.id.p1lstvu, Session.getSureList());
        return inflateList(inflater, container, adptr1, R.string.جستجوی_سوره);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Files may have been downloaded or deleted in the session screens meanwhile.
        adptr1.notifyDataSetChanged();
    }
}
