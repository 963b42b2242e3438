/*
 * Runs a search over translation text and shows the results in a list. onCreateView inflates the
 * search layout, stores its views in static fields, and fills a spinner with only the translations
 * whose database file exists. A button tap or the keyboard's search action calls StartSearch,
 * which normalizes the query, calls TranslateText.search and binds the rows to an AyeAdapter that
 * grows as the list is scrolled to its end. Choosing a translation saves its index in G.MTarjomeID
 * and the preferences, then reruns the search if the box has text. StartSearch reads the static
 * views, so it needs onCreateView to have run first.
 */
package ir.drararia.SmartQuran2.search;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import enums.AyeAdapterType;

import ir.drararia.SmartQuran2.AyeAdapter;
import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.TranslateText;

import java.util.ArrayList;
import java.util.Arrays;

public class SearchTarjomeFragment extends Fragment {
    private static AppCompatSpinner spinSearchIn;
    /**
     * These static views are assigned in onCreateView and read by the static StartSearch, so they
     * always refer to the most recently inflated layout.
     */
    public static EditText edtSearchText;
    public static ImageView btnSearch;
    public static ListView lstSearch;
    public static TextView txtSearchResult, txtSearchTitle;
    public static CheckBox chkWholeWord;

    /**
     * Mean is passed unchanged to AyeAdapter, and every caller here passes 10. An empty box shows
     * a dialog and returns before the list or result text is touched.
     */
    public static void StartSearch(final Activity activity, int Mean) {
        Editable itext = edtSearchText.getText();
        boolean blnWhole = chkWholeWord.isChecked();

        if (itext.length()<1) {
            Utills.ShowDialog(activity,activity.getString(R.string.عبارت_جستجو_را_وارد_فرمایید),false);
            return;
        }
        // normalize Arabic yeh/kaf variants before searching
        String mText = itext.toString().replace('ي', 'ی').replace('ى', 'ی').replace('ک', 'ك');
        // The whole-word flag comes from the checkbox, and each result row is a String array.
        ArrayList<String[]> dataold = TranslateText.search(activity,mText, blnWhole);
        int size = dataold.size();

        if (size > 0) {
            txtSearchResult.setText(size + activity.getString(R.string.مورد_یافت_شد));
            txtSearchResult.setVisibility(View.VISIBLE);
            lstSearch.setVisibility(View.VISIBLE);
            // The rows are copied into a list of Object so they can be handed to AyeAdapter.
            final ArrayList<Object> data = new ArrayList<>();
            data.addAll(dataold);

            final AyeAdapter saa = new AyeAdapter(activity, R.id.p1lstvu,
                    data, mText, AyeAdapterType.SEARCH_TARJOME,Mean);
            // Each search installs a new listener that captures this search's adapter and size.
            // Whenever the last visible row reaches the end, the adapter's count grows by 5 until
            // it would pass size, then snaps to size. For example, with 12 results, a count of 5
            // becomes 10, and then 12 because 15 would exceed 12.
            lstSearch.setOnScrollListener((new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    boolean loadMore = (firstVisibleItem + visibleItemCount) >= totalItemCount; /* isLastItemVisible?; */
                    if (loadMore){
                        if (saa.getCount()+5<=size) {
                            saa.setCount(saa.getCount()+5);
                            saa.notifyDataSetChanged();
                        }else if (saa.getCount()!=size){
                            // data holds every row of dataold, so data.size() equals size here.
                            saa.setCount(data.size());
                            saa.notifyDataSetChanged();
                        }
                    }
                }
            }));
            lstSearch.setAdapter(saa);

        }else {
            // With no matches, the list is hidden and only the not-found text is shown.
            lstSearch.setVisibility(View.GONE);
            txtSearchResult.setText(activity.getString(R.string.یافت_نشد));
            txtSearchResult.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Set to 1 in onCreateView and incremented after each selection callback. The listener acts
     * only while it is above zero, which is true from the first callback on.
     */
    public static int spinCounter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_fragment, container,
                false);
        spinCounter = 1;

        edtSearchText = view.findViewById(R.id.edtSearchText);
        lstSearch = view.findViewById(R.id.lstSearch);
        txtSearchResult = view.findViewById(R.id.txtSearchResult);
        txtSearchTitle = view.findViewById(R.id.txtSearchTitle);
        txtSearchTitle.setText(this.getString(R.string.ترجمه));
        chkWholeWord = view.findViewById(R.id.chkWholeWord);
        btnSearch = (ImageView) view.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search runs first, and then the soft keyboard is closed.
                SearchTarjomeFragment.StartSearch(getActivity(),10);
                // hide virtual keyboard
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(edtSearchText.getWindowToken(), 0);
            }
        });
        edtSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit hides the previous result count so it is not shown next to new text.
                txtSearchResult.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edtSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    SearchTarjomeFragment.StartSearch(getActivity(),10);
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(edtSearchText.getWindowToken(), 0);

                }
                // Returning true consumes every editor action, including ones other than search.
                return true;
            }
        });
        spinSearchIn = view.findViewById(R.id.spinSearchIn);
        // G.MTarjomeTitles and G.MTarjomeNames are read as parallel arrays, where the title at a
        // position matches the database name at that position.
        final String[] MTitles = G.MTarjomeTitles;
        ArrayList<String> MTitles2 = new ArrayList<>();
        // list only translations whose database file is present
        for (int position=0; position<MTitles.length; position++) {
            // A non-null result means the file name.db3 was found under /SmartQuran/Data/ on one
            // of the listed storage locations.
            if (Utills.fileExist(G.loaclSDCards.getList(),"/SmartQuran/Data/",G.MTarjomeNames[position]+".db3") != null) {
                MTitles2.add(MTitles[position]);
            }
        }

        final String[] finalMTitles = MTitles2.toArray(new String[MTitles2.size()]);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getActivity(),R.layout.spinner_item, finalMTitles) {
            // Both overrides return the base view. getDropDownView reuses getView, so drop-down
            // rows use the spinner_item layout.
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);

                return v;
            }
            public View getDropDownView(int position, View convertView,ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);

                return v;
            }
        };
        // The current translation is looked up by title in the filtered list. indexOf gives -1
        // when that translation's file is missing, and the else branch then selects the first
        // entry.
        int defaultPosition = Arrays.asList(finalMTitles).indexOf(G.MTarjomeTitles[G.MTarjomeID]);

        spinSearchIn.setAdapter(adapter);
        if (defaultPosition >= 0 && defaultPosition < finalMTitles.length){
            spinSearchIn.setSelection(defaultPosition);
        }else{
            spinSearchIn.setSelection(0);
        }

        spinSearchIn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (spinCounter>0) {
                    // The filtered position is mapped back to the full title list by title. For
                    // example, if only the second translation's file exists, filtered position 0
                    // becomes G.MTarjomeID 1.
                    G.MTarjomeID = Arrays.asList(G.MTarjomeTitles).indexOf(finalMTitles[spinSearchIn.getSelectedItemPosition()]);
                    SharedPreferences.Editor preferences = G.preferences.edit();
                    // The chosen index is stored under the key MTarjomeID2 and written with apply.
                    preferences.putInt("MTarjomeID2", G.MTarjomeID);
                    preferences.apply();
                    if (edtSearchText.getText().length() > 0) {
                        StartSearch(getActivity(), 10);
                    }
                }
                spinCounter++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        // The layout holds both an autocomplete field and a plain field, and this screen shows
        // only the plain one.
        view.findViewById(R.id.edtSearchTextAutoCompelete).setVisibility(View.GONE);
        view.findViewById(R.id.edtSearchText).setVisibility(View.VISIBLE);
        return view;
    }

}
