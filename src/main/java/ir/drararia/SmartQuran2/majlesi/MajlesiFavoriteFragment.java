/*
 * Shows the favourite majlesi sessions in a list with an empty-state label. onCreateView inflates
 * the layout, stores the list and the label in static fields and fills them through loadList. Any
 * later call to loadList reads the favourites again and builds a new adaptor from them. Because
 * loadList needs those fields, it must not run before the first onCreateView.
 */
package ir.drararia.SmartQuran2.majlesi;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.model.Session;

import java.util.ArrayList;

/**
 * Tab 2 of MajlesiActivity: the favourite sessions. The views and the adaptor are static so the
 * hosts can reload the list through loadList, which only works after onCreateView has set them.
 */
public class MajlesiFavoriteFragment extends Fragment {
    /**
     * Shared by loadList with every host; each onCreateView replaces it with the newly inflated
     * view.
     */
    public static ListView p1lstvu;
    public static MajlesiSessionAdaptor adptr1;
    public static TextView empty;

    /**
     * Reads the favourites again. The type "Favorite" makes a play or link tap open PageActivity
     * and keeps the reciter shown on each row.
     */
    public static void loadList(Activity parent) {
        // The favourite toggle of each row reads the static activity field of Session.
        Session.activity = parent;
        ArrayList<Session> sessionList = Session.getSessionListFavorite(parent);
        // A new adaptor is built on each call rather than updating the old one, so the rows always
        // come from the list just read.
        adptr1 = new MajlesiSessionAdaptor(parent, R.id.p1lstvu, sessionList, -1, "Favorite");
        p1lstvu.setAdapter(adptr1);
        // The label shows only when no session is a favourite, for example after the last one is
        // removed and loadList runs again.
        empty.setVisibility(sessionList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.majlesi_favorite_fragment, container, false);
        empty = (TextView) rootView.findViewById(R.id.empty_list_item);
        p1lstvu = (ListView) rootView.findViewById(R.id.p1lstvu);
        loadList(getActivity());
        return rootView;
    }
}
