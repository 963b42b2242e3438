/*
 * Builds the reciter list tab. It reads the reciter list once per onCreateView and hands it to the
 * shared searchable-list layout of MajlesiSureFragment. It redraws the rows on every resume so
 * their file counts stay current.
 */
package ir.drararia.SmartQuran2.majlesi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.model.MajlesiReciter;

/**
 * Tab 1 of MajlesiActivity: the majlesi reciters, each with its downloaded/total session files. A
 * row opens MajlesiListReciterActivity (done by the adaptor). The adaptor is static so the hosts
 * can refresh it.
 */
public class MajlesiReciterFragment extends Fragment {
    /**
     * Replaced on each onCreateView; onResume relies on it having been set there.
     */
    public static MajlesiReciterAdaptor adptr1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getMajlesiReciterList reads the static activity field of MajlesiReciter.
        MajlesiReciter.activity = getActivity();
        adptr1 = new MajlesiReciterAdaptor(getActivity(), R.id.p1lstvu, MajlesiReciter.getMajlesiReciterList());
        // Reuses the sure tab's layout and filter wiring, so both tabs search the same way.
        return MajlesiSureFragment.inflateList(inflater, container, adptr1, R.string.جستجوی_قاری);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Files may have been downloaded or deleted in the session screens meanwhile.
        adptr1.notifyDataSetChanged();
    }
}
