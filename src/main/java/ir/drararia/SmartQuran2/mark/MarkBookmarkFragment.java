/*
 * Shows the user's bookmarked verses in a list with two toggles: one switches between sequential
 * and time-based ordering, the other between ascending and descending. onCreateView binds the
 * layout views into static fields, restores both sort choices from G.preferences, wires the
 * toggles and then calls loadList. Each toggle flips its static value, updates its icon, saves the
 * value under its own preference key and calls loadList again. loadList queries Bookmark with the
 * current choices and installs a fresh adapter. Because the views and sort values are static,
 * loadList can be called from outside the fragment, but only after onCreateView has assigned them.
 */
package ir.drararia.SmartQuran2.mark;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import enums.AyeAdapterType;

import ir.drararia.SmartQuran2.AyeAdapter;
import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.model.Bookmark;

import java.util.ArrayList;

public class MarkBookmarkFragment extends Fragment {
    public static ListView lstMarks;
    public static ImageView imgSortOrder, imgSortType;
    public static LinearLayout pSortOrder, pSortType, pToolbar, pFilter;
    public static int SortTypeIDMark = 0; // 0=tartibI, 1=Time
    public static int SortOrderIDMark = 0; // 0=Asc, 1=Desc
    public static TextView empty;

    private static ArrayList<Bookmark> bookmarks;

    /**
     * Rebuilds the list from scratch; lstMarks, empty and pToolbar must already be set by
     * onCreateView, or the first line throws a NullPointerException.
     */
    public static void loadList(Activity parent) {
        // Setting a new adapter resets the scroll position, so the list's state is captured here
        // and restored only when there are rows to show.
        Parcelable state = lstMarks.onSaveInstanceState();
        bookmarks = Bookmark.getBookmarkList(SortTypeIDMark, SortOrderIDMark);

        // AyeAdapter takes a list of Object, so the bookmarks are copied into one.
        ArrayList<Object> myList = new ArrayList<>();
        myList.addAll(bookmarks);
        AyeAdapter ayeAdapter = new AyeAdapter(parent, R.id.p1lstvu, myList, "", AyeAdapterType.BOOKMARK, 10);

        lstMarks.setAdapter(ayeAdapter);
        // With no bookmarks the list is hidden and the empty-state text is shown; pToolbar keeps
        // whatever visibility it already had.
        if (myList.size() == 0) {
            lstMarks.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        } else {
            lstMarks.onRestoreInstanceState(state);
            lstMarks.setVisibility(View.VISIBLE);
            pToolbar.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mark_fragment, container, false);


        empty = rootView.findViewById(R.id.empty_list_item);
        pSortOrder = rootView.findViewById(R.id.pSortOrder);
        pSortType = rootView.findViewById(R.id.pSortType);
        pFilter = rootView.findViewById(R.id.pFilter);
        pToolbar=rootView.findViewById(R.id.pToolbar);
        pFilter.setVisibility(View.GONE);

        imgSortOrder = rootView.findViewById(R.id.imgSortOrder);
        // The saved value wins; the current static value is only the default, so on first run the
        // order stays 0 (ascending).
        SortOrderIDMark = G.preferences.getInt("SortOrderIDMark", SortOrderIDMark);
        if (SortOrderIDMark == 0)
            imgSortOrder.setImageResource(R.drawable.sort);
        else
            imgSortOrder.setImageResource(R.drawable.sort_desc);
        pSortOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Flips 0 to 1 and 1 to 0; any other stored value also becomes 0.
                SortOrderIDMark = (SortOrderIDMark == 0) ? 1 : 0;
                if (SortOrderIDMark == 0)
                    imgSortOrder.setImageResource(R.drawable.sort);
                else
                    imgSortOrder.setImageResource(R.drawable.sort_desc);

                // Save sort order
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putInt("SortOrderIDMark", SortOrderIDMark);
                // apply writes the preference in the background, so the reload below does not wait
                // on disk.
                editor.apply();

                loadList(getActivity());
            }
        });

        imgSortType = rootView.findViewById(R.id.imgSortType);
        // Same pattern as the order: the stored type wins, otherwise 0 (sequential) is kept.
        SortTypeIDMark = G.preferences.getInt("SortTypeIDMark", SortTypeIDMark);
        if (SortTypeIDMark == 0)
            imgSortType.setImageResource(R.drawable.sorting);
        else
            imgSortType.setImageResource(R.drawable.sort_time);
        pSortType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SortTypeIDMark = (SortTypeIDMark == 0) ? 1 : 0;
                // Clearing pending Crouton messages stops repeated taps from queueing a backlog of
                // sort notices, so only the newest one appears.
                Crouton.cancelAllCroutons();
                if (SortTypeIDMark == 0) {
                    imgSortType.setImageResource(R.drawable.sorting);
                    Crouton.cancelAllCroutons();
                    Crouton.makeText(getActivity(), R.string.مرتب_سازی_ترتیبی, G.INFO_STYLE).show();
                } else {
                    imgSortType.setImageResource(R.drawable.sort_time);
                    Crouton.cancelAllCroutons();
                    Crouton.makeText(getActivity(), R.string.مرتب_سازی_زمان, G.INFO_STYLE).show();
                }

                // Save sort type
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putInt("SortTypeIDMark", SortTypeIDMark);
                editor.apply();

                loadList(getActivity());
            }
        });

        // Bound last, just before the first loadList call, which is the first place lstMarks is
        // used.
        lstMarks = rootView.findViewById(R.id.lstMarks);

        loadList(getActivity());

        return rootView;
    }

}
