/*
 * Shows the verses the user has written notes on. The list can be sorted two ways in either
 * direction and narrowed by a text filter. onCreate clears the static filterStr, then onCreateView
 * binds the layout into static fields, restores the sort choices from G.preferences, wires the
 * filter and sort controls and calls loadList. loadList passes sort type, order and filterStr to
 * NoteAye.getNoteList, tints the filter icon by whether a filter is set, and installs a fresh
 * adapter. The filter panel launches NoteFiltertActivity through the host activity with request
 * code 4090, so the result is delivered to that activity's onActivityResult rather than to this
 * fragment.
 */
package ir.drararia.SmartQuran2.mark;

import android.app.Activity;
import android.content.Intent;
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import enums.AyeAdapterType;

import ir.drararia.SmartQuran2.AyeAdapter;
import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.model.NoteAye;

import java.util.ArrayList;

public class MarkNoteFragment extends Fragment {
    public static ListView lstMarks;
    public static ImageView imgSortOrder, imgSortType, imgFilter;
    public static LinearLayout pSortOrder, pSortType, pToolbar, pFilter;
    public static int SortTypeIDNote = 0; // 0=tartibI, 1=Time
    public static int SortOrderIDNote = 0; // 0=Asc, 1=Desc
    /**
     * An empty string means no filter; loadList passes it to the query and also uses it to choose
     * the filter icon tint.
     */
    public static String filterStr = "";
    public static TextView empty;

    private static ArrayList<NoteAye> notes;

    /**
     * lstMarks, imgFilter, empty and pToolbar must be assigned by onCreateView before this runs,
     * since each is dereferenced without a check.
     */
    public static void loadList(Activity parent) {
        // The scroll state is saved before setAdapter resets it and is restored below only when
        // the list has rows.
        Parcelable state = lstMarks.onSaveInstanceState();
        notes = NoteAye.getNoteList(SortTypeIDNote, SortOrderIDNote, filterStr);

        ArrayList<Object> myList = new ArrayList<>();
        myList.addAll(notes);
        AyeAdapter ayeAdapter = new AyeAdapter(parent, R.id.p1lstvu, myList, "", AyeAdapterType.NOTE, 10);

        // The accent tint marks an empty filter, and the darker primary tint shows that any filter
        // text is narrowing the list.
        if (filterStr.equals(""))
            imgFilter.setColorFilter(ContextCompat.getColor(parent, R.color.colorAccent));
        else
            imgFilter.setColorFilter(ContextCompat.getColor(parent, R.color.colorPrimaryDark));

        lstMarks.setAdapter(ayeAdapter);
        // With no matching notes the empty-state text replaces the list; pToolbar is left as it
        // was.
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
        // filterStr is static and would otherwise carry over from an earlier instance, so each new
        // fragment starts unfiltered.
        filterStr = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mark_fragment, container, false);


        empty = rootView.findViewById(R.id.empty_list_item);
        pSortOrder = rootView.findViewById(R.id.pSortOrder);
        pSortType = rootView.findViewById(R.id.pSortType);
        pFilter = rootView.findViewById(R.id.pFilter);
        pToolbar=rootView.findViewById(R.id.pToolbar);
        // The same mark_fragment layout is used by the bookmark screen, which hides this panel;
        // here it is shown.
        pFilter.setVisibility(View.VISIBLE);

        pFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), NoteFiltertActivity.class);
                // The current filter text travels as the NoteFilter extra.
                intent.putExtra("NoteFilter", filterStr);
                getActivity().startActivityForResult(intent, 4090);

            }
        });
        // imgFilter has to be bound before the loadList call at the end, which tints it.
        imgFilter = rootView.findViewById(R.id.imgTagFilter);

        imgSortOrder = rootView.findViewById(R.id.imgSortOrder);
        // The stored order wins; the static value is only the fallback, so the first run keeps 0
        // (ascending).
        SortOrderIDNote = G.preferences.getInt("SortOrderIDNote", SortOrderIDNote);
        if (SortOrderIDNote == 0)
            imgSortOrder.setImageResource(R.drawable.sort);
        else
            imgSortOrder.setImageResource(R.drawable.sort_desc);
        pSortOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles between 0 and 1; the new value is saved under SortOrderIDNote so the
                // next view creation restores it.
                SortOrderIDNote = (SortOrderIDNote == 0) ? 1 : 0;
                if (SortOrderIDNote == 0)
                    imgSortOrder.setImageResource(R.drawable.sort);
                else
                    imgSortOrder.setImageResource(R.drawable.sort_desc);

                // Save sort order
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putInt("SortOrderIDNote", SortOrderIDNote);
                editor.apply();

                loadList(getActivity());
            }
        });

        imgSortType = rootView.findViewById(R.id.imgSortType);
        SortTypeIDNote = G.preferences.getInt("SortTypeIDNote", SortTypeIDNote);
        if (SortTypeIDNote == 0)
            imgSortType.setImageResource(R.drawable.sorting);
        else
            imgSortType.setImageResource(R.drawable.sort_time);
        pSortType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SortTypeIDNote = (SortTypeIDNote == 0) ? 1 : 0;
                // Pending Crouton messages are cleared so that only the notice for the new sort
                // type shows.
                Crouton.cancelAllCroutons();
                if (SortTypeIDNote == 0) {
                    imgSortType.setImageResource(R.drawable.sorting);
                    Crouton.cancelAllCroutons();
                    Crouton.makeText(getActivity(), R.string.مرتب_سازی_ترتیبی, G.INFO_STYLE).show();
                } else {
                    // In this branch the notice is shown before the icon is swapped; the outcome
                    // is the same either way.
                    Crouton.cancelAllCroutons();
                    Crouton.makeText(getActivity(), R.string.مرتب_سازی_زمان, G.INFO_STYLE).show();
                    imgSortType.setImageResource(R.drawable.sort_time);
                }

                // Save sort type
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putInt("SortTypeIDNote", SortTypeIDNote);
                // apply saves asynchronously, and loadList then rereads the notes with the new
                // type.
                editor.apply();

                loadList(getActivity());
            }
        });

        // Bound last, right before the first loadList, which uses lstMarks on its first line.
        lstMarks = rootView.findViewById(R.id.lstMarks);

        loadList(getActivity());

        return rootView;
    }
}
