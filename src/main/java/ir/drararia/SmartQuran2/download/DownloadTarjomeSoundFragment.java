/*
 * Builds a searchable reciter list. onCreateView loads Reciter.getRecitersList for pageMode into a
 * RecitationAdaptor, sets the search hint from pageMode, and filters the adaptor on every
 * keystroke with normalized text. onResume refreshes the rows, and onDestroy stops the adaptor's
 * shared sample player. A subclass changes pageMode in its constructor, which runs before
 * onCreateView reads it.
 */
package ir.drararia.SmartQuran2.download;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.RecitationAdaptor;
import ir.drararia.SmartQuran2.model.Reciter;

/**
 * The voice-translation tab of DownloadActivity: the reciters of type 2. In its download mode the
 * adaptor opens DownloadSureListActivity with ReciterID for a tapped row.
 */
public class DownloadTarjomeSoundFragment extends Fragment {
    /**
     * The reciter type listed: 2 (voice translations) here, 1 (tartil) in DownloadTartilFragment.
     */
    int pageMode = 2;
    /**
     * Created in onCreateView; onResume and the search watcher use it afterwards.
     */
    RecitationAdaptor adptr1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_search_fragment, container, false);

        ListView lv = (ListView) rootView.findViewById(R.id.p1lstvu);
        adptr1 = new RecitationAdaptor(getActivity(), R.id.p1lstvu, Reciter.getRecitersList(getActivity(), pageMode), pageMode, true);
        lv.setAdapter(adptr1);

        EditText txtInputSearch = (EditText) rootView.findViewById(R.id.txtInputSearch);
        // Type 1 gets the reciter search hint; any other type gets the translator one.
        if (pageMode == 1) {
            txtInputSearch.setHint(G.context.getString(R.string.جستجوی_قاری));
        } else {
            txtInputSearch.setHint(G.context.getString(R.string.جستجوی_مترجم));
        }
        txtInputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                String text = cs.toString();
                // The same letter unification as RecitationActivity.
                text = text.replace('ي', 'ی');
                text = text.replace('ى', 'ی');
                // ک is mapped to ك, opposite to the yeh mapping above, before the text reaches the
                // filter.
                text = text.replace('ک', 'ك');
                // Trimming keeps leading or trailing spaces out of the match; an empty result is
                // still passed on and filters on empty text.
                text = text.trim();
                // Android's Filter works asynchronously, so the rows change after this returns.
                adptr1.getFilter().filter(text);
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
    public void onResume() {
        super.onResume();
        // The bitrate chosen in DownloadSureListActivity is shown on the row.
        adptr1.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // The sample player is static, so it is stopped and released here, as RecitationActivity
        // does.
        if (RecitationAdaptor.mpSample != null) {
            // stop is called only while playing, but release and the null reset always happen, so
            // later code finds no player.
            if (RecitationAdaptor.mpSample.isPlaying())
                RecitationAdaptor.mpSample.stop();
            RecitationAdaptor.mpSample.release();
            RecitationAdaptor.mpSample = null;
        }
        super.onDestroy();
    }
}
