/*
 * Shows the verses the user has tagged. The list can be sorted two ways in either direction and
 * limited to a set of tags, held as a comma-separated id string in the static tagsStr.
 * onCreateView loads all tags, seeds tagsStr with every tag id, binds the layout into static
 * fields, restores the sort choices from G.preferences, wires the controls and calls loadList.
 * loadList queries TagAye with tagsStr and the sort values, tints the filter icon by whether every
 * tag is included, and installs a fresh adapter. The filter panel starts TagSelectActivity through
 * the host activity with request code 4060, so the chosen tags come back through that activity's
 * onActivityResult.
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
import ir.drararia.SmartQuran2.model.Tag;
import ir.drararia.SmartQuran2.model.TagAye;

import java.util.ArrayList;

public class MarkTagFragment extends Fragment {
    public static ListView lstMarks;
    public static ImageView imgSortOrder, imgSortType, imgFilter;
    public static LinearLayout pSortOrder, pSortType, pToolbar, pFilter;
    public static int SortTypeIDTag = 0; // 0=tartibI, 1=Time
    public static int SortOrderIDTag = 0; // 0=Asc, 1=Desc
    /**
     * Tag ids separated by commas, with a trailing comma, e.g. "3,7,"; onCreateView resets it to
     * hold every tag.
     */
    public static String tagsStr = "";

    private static ArrayList<TagAye> tagAyeList;
    public static TextView empty;

    /**
     * Must run only after onCreateView has assigned lstMarks, imgFilter, empty and pToolbar, which
     * are used without null checks.
     */
    public static void loadList(Activity parent) {
        // setAdapter resets the scroll position, so the state is captured now and restored only
        // when there are rows.
        Parcelable state = lstMarks.onSaveInstanceState();
        tagAyeList = TagAye.getTagList(tagsStr, SortTypeIDTag, SortOrderIDTag);

        ArrayList<Object> myList = new ArrayList<>();
        myList.addAll(tagAyeList);
        AyeAdapter ayeAdapter = new AyeAdapter(parent, R.id.p1lstvu, myList, "", AyeAdapterType.TAG, 10);

        // split drops trailing empty strings, so "3,7," gives 2 pieces; with three tags defined
        // that is fewer than 3 and the icon gets the darker tint, while all three ids or no tags
        // at all give the accent tint.
        if (tagsStr.split(",").length == Tag.getTagList().size() || Tag.getTagList().size() == 0)
            imgFilter.setColorFilter(ContextCompat.getColor(parent, R.color.colorAccent));
        else
            imgFilter.setColorFilter(ContextCompat.getColor(parent, R.color.colorPrimaryDark));

        lstMarks.setAdapter(ayeAdapter);
        // If no tagged verse matches, the empty-state text replaces the list and pToolbar keeps
        // its previous visibility.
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
        pFilter.setVisibility(View.VISIBLE);

        // Declared final so the click listener can read it; it is loaded once per view creation,
        // so the listener only sees tags that existed when the view was built.
        final ArrayList<Tag> TagList = Tag.getTagList();

        String[] strTag = new String[TagList.size()];
        for (int i = 0; i < TagList.size(); i++) strTag[i] = TagList.get(i).title;

        // Starting with every tag id means the first load covers all tags; for example, tags 3 and
        // 7 give "3,7,".
        tagsStr = "";
        for (int i = 0; i < TagList.size(); i++)
            tagsStr += TagList.get(i).tagId + ",";

        pFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), TagSelectActivity.class);
                // Ids of tags whose selected flag is set are appended to the current string before
                // it is sent.
                for (int i = 0; i < TagList.size(); i++)
                    if (TagList.get(i).selected)
                        tagsStr += TagList.get(i).tagId + ",";

                // The id string travels as the TagsStr extra, and 4060 is the request code the
                // host activity receives with the result.
                intent.putExtra("TagsStr", tagsStr);
                getActivity().startActivityForResult(intent, 4060);

            }
        });
        // imgFilter must be bound before the loadList call at the end, which tints it.
        imgFilter = rootView.findViewById(R.id.imgTagFilter);

        imgSortOrder = rootView.findViewById(R.id.imgSortOrder);
        // The stored order wins; the static value is only the default, so the first run keeps 0
        // (ascending).
        SortOrderIDTag = G.preferences.getInt("SortOrderIDTag", SortOrderIDTag);
        if (SortOrderIDTag == 0)
            imgSortOrder.setImageResource(R.drawable.sort);
        else
            imgSortOrder.setImageResource(R.drawable.sort_desc);
        pSortOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles between 0 and 1; the result is saved under SortOrderIDTag and the list
                // is reloaded.
                SortOrderIDTag = (SortOrderIDTag == 0) ? 1 : 0;
                if (SortOrderIDTag == 0)
                    imgSortOrder.setImageResource(R.drawable.sort);
                else
                    imgSortOrder.setImageResource(R.drawable.sort_desc);

                // Save sort order
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putInt("SortOrderIDTag", SortOrderIDTag);
                editor.apply();

                loadList(getActivity());
            }
        });

        imgSortType = rootView.findViewById(R.id.imgSortType);
        // The stored sort type wins; otherwise it stays 0 (sequential).
        SortTypeIDTag = G.preferences.getInt("SortTypeIDTag", SortTypeIDTag);
        if (SortTypeIDTag == 0)
            imgSortType.setImageResource(R.drawable.sorting);
        else
            imgSortType.setImageResource(R.drawable.sort_time);
        pSortType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SortTypeIDTag = (SortTypeIDTag == 0) ? 1 : 0;
                // Clearing pending Crouton messages lets only the notice for the new type appear,
                // even after quick repeated taps.
                Crouton.cancelAllCroutons();
                if (SortTypeIDTag == 0) {
                    imgSortType.setImageResource(R.drawable.sorting);
                    Crouton.cancelAllCroutons();
                    Crouton.makeText(getActivity(), R.string.مرتب_سازی_ترتیبی, G.INFO_STYLE).show();
                } else {
                    Crouton.cancelAllCroutons();
                    Crouton.makeText(getActivity(), R.string.مرتب_سازی_زمان, G.INFO_STYLE).show();
                    imgSortType.setImageResource(R.drawable.sort_time);
                }

                // Save sort type
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putInt("SortTypeIDTag", SortTypeIDTag);
                // apply writes in the background, and loadList then rereads the tagged verses with
                // the new type.
                editor.apply();

                loadList(getActivity());
            }
        });

        // Bound last, immediately before the first loadList, whose first line uses lstMarks.
        lstMarks = rootView.findViewById(R.id.lstMarks);

        loadList(getActivity());

        return rootView;
    }
}
