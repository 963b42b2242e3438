/*
 * Runs a substring search over the search_text column of the Quran table, joined with the current
 * translator's table, and lists the matching verses with their translation. A search starts from
 * the button or from the keyboard's search action. Each search builds a fresh QuranText list,
 * shows the match count and hands the list to a SearchActivityAdapter. The list then grows in
 * steps of five as the user scrolls to its end, by raising the adapter's count and notifying it.
 */
package ir.drararia.SmartQuran2;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ir.drararia.SmartQuran2.cls.QuranText;
import ir.drararia.SmartQuran2.libs.DatabaseHelper;

import java.util.ArrayList;

public class SearchActivity extends Activity {

    EditText edtSearchText;
    ListView resultListView;

    TextView rowSearchName, rowSearchNumber, rowSearchResult;
    ImageView btnSearch;
    TextView txtSearchResult;

    /**
     * Normalized query of the last search, also passed to the adapter.
     */
    String filter;

    @Override
    protected void onResume() {
        super.onResume();
        // Only warns with a toast when no reciter is loaded; the screen still opens.
        if (G.CurrentReciter == null) {
            Toast.makeText(G.context, "Can't load data", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_activity);
        edtSearchText = (EditText) findViewById(R.id.edtSearchText);
        Typeface.createFromAsset(getAssets(), "fonts/" + getResources().getStringArray(R.array.FontNames)[G.FontNameID]);
        edtSearchText.setTypeface(G.fontDefault);

        resultListView = (ListView) findViewById(R.id.search_lv);
        txtSearchResult = (TextView) findViewById(R.id.txtSearchResult);
        txtSearchResult.setTypeface(G.fontDefault);



        btnSearch = (ImageView) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StartSearch(edtSearchText.getText());
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtSearchText.getWindowToken(), 0);


            }
        });

        edtSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit hides the previous result count until the next search.
                txtSearchResult.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    StartSearch(edtSearchText.getText());
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edtSearchText.getWindowToken(), 0);
                }
                // Returns true for every action id, so the editor consumes all actions, not only
                // search.
                return true;
            }
        });
    }

    protected void StartSearch(Editable s) {

        filter = s.toString();
        // The Persian yeh and keheh are replaced with the Arabic yeh and kaf, so the query uses
        // the Arabic letter forms.
        filter = filter.replace('ی', 'ي');
        filter = filter.replaceAll("ک", "ك");
        // The translator's folder, with every "/" removed, is used as the name of the table to
        // join.
        String Motarjem = G.CurrentFullTranslator.folder.replace("/", "");
        // The left join keeps verses that have no translation row, matching on verse and chapter
        // numbers. The bound pattern "%" + filter + "%" matches anywhere, so an empty query
        // matches every row with non-null search_text.
        Cursor cur = DatabaseHelper.myDataBase.rawQuery("Select  * from Quran  left join " + Motarjem +
                " on ayenumb=verse and soore=chapter   where search_text like ?", new String[]{"%" + filter + "%"});

        final ArrayList<QuranText> resList = new ArrayList<QuranText>();
        if (cur.getCount() > 0) {
            // The count text is the number followed by a localized suffix.
            txtSearchResult.setText(cur.getCount() + getString(R.string.مورد_یافت_شد));
            txtSearchResult.setVisibility(View.VISIBLE);
            while (cur.moveToNext()) {
                // The translation entry gets the verse number appended, so the translation "text"
                // for verse 7 becomes "text (7)".
                resList.add(new QuranText(
                        cur.getInt(cur.getColumnIndex("Soore")),
                        cur.getInt(cur.getColumnIndex("Radif")),
                        cur.getInt(cur.getColumnIndex("Aye")),
                        cur.getInt(cur.getColumnIndex("AyeNumb")),
                        cur.getString(cur.getColumnIndex("text")),
                        cur.getString(cur.getColumnIndex("search_text")),
                        (cur.getString(cur.getColumnIndex("tr")) + " (" + (cur.getInt(cur.getColumnIndex("AyeNumb")) + ")")),
                        cur.getInt(cur.getColumnIndex("Page")),
                        cur.getString(cur.getColumnIndex("audio")), cur.getInt(cur.getColumnIndex("Juz")), cur.getInt(cur.getColumnIndex("Hizb")),
                        cur.getInt(cur.getColumnIndex("HizbStart"))));

            }
            cur.close();
            resultListView.setVisibility(View.VISIBLE);

            // resList is final because the scroll listener reads its size after StartSearch
            // returns.
            final SearchActivityAdapter saa = new SearchActivityAdapter(this, resList, filter);
            resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    // True once the last visible row is the last row the adapter reports.
                    boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

                    if (loadMore) {
                        int saaCount = saa.count, resListSize = resList.size();

                        // Grows by five while five more remain, otherwise jumps once to the full
                        // size. With 12 results, a count of 5 becomes 10, and 10 then becomes 12
                        // because 15 would overshoot; at 12 nothing changes.
                        if (saaCount + 5 <= resListSize) {
                            // reached end of list, load the
                            // next "page" of results:
                            saa.count += 5;
                            saa.notifyDataSetChanged();
                        }
                        // reached end of list after loading, load
                        // the end as a final "page" of results:
                        else if (saaCount != resListSize) {
                            saa.count = resListSize;
                            saa.notifyDataSetChanged();
                        }
                    }
                }
            });

            // The listener and adapter both capture this search's saa and resList, so a new search
            // replaces both.
            resultListView.setAdapter(saa);


        } else {
            // No match hides the list and shows the not-found text instead.
            resultListView.setVisibility(View.GONE);
            txtSearchResult.setText(getString(R.string.یافت_نشد));
            txtSearchResult.setVisibility(View.VISIBLE);
        }
    }
}
