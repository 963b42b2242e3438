/*
 * Builds the translation selection list by checking, for each title in G.MTarjomeTitles, whether
 * the database file named G.MTarjomeNames[i] + ".db3" exists under /SmartQuran/Data/ on the
 * storage roots. Each title is wrapped in a TaftarItem with its file name, whether it is the
 * current translation, and whether the file exists. The items feed a TaftarAdaptor that the search
 * box filters on every text change.
 */
package ir.drararia.SmartQuran2.download;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.TaftarItem;
import ir.drararia.SmartQuran2.page.TaftarAdaptor;

import java.io.File;
import java.util.ArrayList;

public class DownloadTarjomeTextFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.taftar_activity, container, false);
        LinearLayout pHeader = (LinearLayout) rootView.findViewById(R.id.pHeader);
        // The header of the shared layout is not used here and is hidden.
        pHeader.setVisibility(View.GONE);
        String[] items = G.MTarjomeTitles;
        final ArrayList<TaftarItem> stateList = new ArrayList<>();

        // G.MTarjomeNames is indexed in step with the titles, so it must hold at least as many
        // entries as there are titles.
        for (int i = 0; i < items.length; ++i) {
            File f = Utills.fileExist(G.loaclSDCards.getList(), "/SmartQuran/Data/", G.MTarjomeNames[i] + ".db3");
            // A file that Utills.fileExist cannot find comes back as null and marks the entry as
            // absent.
            boolean exist = (f != null);
            // The selected flag is true for a single entry, the one at index G.MTarjomeID.
            stateList.add(new TaftarItem(items[i], G.MTarjomeNames[i], (G.MTarjomeID == i), exist));
        }

        ListView listView = (ListView) rootView.findViewById(R.id.lstTafTar);
        final TaftarAdaptor taftarAdaptor = new TaftarAdaptor(getActivity(), R.id.lstTafTar, stateList,true);


        EditText txtInputSearch=(EditText)rootView.findViewById(R.id.txtInputSearch);
        txtInputSearch.setHint(G.context.getString(R.string.جستجوی_ترجمه));

        txtInputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The filter receives the full search text after each change, so deleting
                // characters widens the list again.
                taftarAdaptor.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        listView.setAdapter(taftarAdaptor);

        return rootView;


    }


}
