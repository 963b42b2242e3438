/*
 * Tests SearchActivity's four searches: Quran text, roots with suggestions, the current
 * translation and the current tafsir, chosen by the ACTIVE_TAB extra (0 tafsir, 1 translation, 2
 * roots, 3 text). The fragments keep their views in static fields, which the tests read straight
 * after opening, so those fields refer to the latest screen opened. search() types the query,
 * clicks the button, idles the main looper and returns the result line, or null when that line is
 * hidden. A count is checked as the number followed by the found string, for example 4 followed by
 * it for four matches.
 */
package ir.drararia.SmartQuran2.search;

import static ir.drararia.SmartQuran2.SetSearchSteps.message;
import static ir.drararia.SmartQuran2.SetSearchSteps.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import ir.drararia.SmartQuran2.AppHost;
import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.SetSearchSteps;

/** The four searches: Quran text, roots with suggestions, the current translation and the current tafsir. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private SharedPreferences prefs;

    @Before
    public void device() {
        prefs = SetSearchSteps.device();
    }

    /** As the page screen starts it from its tafsir (0) and translation (1) menus; it runs G.loadPrefrences itself. */
    static SearchActivity open(int tab) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        intent.putExtra("ACTIVE_TAB", tab);
        return AppHost.open(intent);
    }

    /** What the result line says after a search for the text. */
    static String search(TextView box, View button, TextView result, String text) {
        box.setText(text);
        button.performClick();
        AppHost.idle();
        // Returns null when the result line is not VISIBLE, so a hidden line cannot pass as an
        // empty string.
        return result.getVisibility() == View.VISIBLE ? result.getText().toString() : null;
    }

    @Test
    public void quranTextSearchListsTheAyat() throws Exception {
        SearchActivity search = SetSearchSteps.fromMenu(R.id.imgSearch);
        // The menu's search tile opens the Quran-text page, page 3.
        assertEquals(3, ((ViewPager) search.findViewById(R.id.viewpager)).getCurrentItem());
        String found = search.getString(R.string.مورد_یافت_شد);

        assertEquals(4 + found, search(SearchQuranFragment.edtSearchText, SearchQuranFragment.btnSearch,
                SearchQuranFragment.txtSearchResult, "الرحمن"));
        View row = SearchQuranFragment.lstSearch.getChildAt(0);
        // The first row's aye index is 1.
        assertEquals("1", ((TextView) row.findViewById(R.id.txtRowAyeIndex)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.txtRowResult)).getText().length() > 0);
    }

    @Test
    public void quranTextSearchRules() throws Exception {
        SearchActivity search = open(3);
        String found = search.getString(R.string.مورد_یافت_شد);
        TextView box = SearchQuranFragment.edtSearchText;
        View button = SearchQuranFragment.btnSearch;
        TextView result = SearchQuranFragment.txtSearchResult;

        assertEquals(124 + found, search(box, button, result, "رب"));
        // the list shows its first rows and grows by five when its end is reached
        ListAdapter rows = SearchQuranFragment.lstSearch.getAdapter();
        int shown = rows.getCount();
        // The first batch holds at least 10 rows but fewer than all 124.
        assertTrue(shown >= 10 && shown < 124);
        // Selecting the last shown row reaches the list's end, which loads more rows.
        SearchQuranFragment.lstSearch.setSelection(shown - 1);
        AppHost.idle();
        assertTrue(rows.getCount() > shown);

        SearchQuranFragment.chkWholeWord.setChecked(true);
        // Whole-word matching narrows the 124 results to 9; the box stays checked for the queries
        // after it.
        assertEquals(9 + found, search(box, button, result, "رب"));
        // Arabic yeh is searched as the Persian one of the text
        assertEquals(4 + found, search(box, button, result, "الرحيم"));

        // A query with no match shows the not-found string and hides the list.
        assertEquals(search.getString(R.string.یافت_نشد), search(box, button, result, "قلم قلم"));
        assertEquals(View.GONE, SearchQuranFragment.lstSearch.getVisibility());

        // An empty query shows a dialog instead of a result line, so message() is read.
        search(box, button, result, "");
        assertEquals(search.getString(R.string.عبارت_جستجو_را_وارد_فرمایید), message());
    }

    @Test
    public void rootSearchSuggestsRootsAndFindsTheirWords() throws Exception {
        SearchActivity search = open(2);
        String found = search.getString(R.string.مورد_یافت_شد);
        AutoCompleteTextView box = (AutoCompleteTextView) SearchRootFragment.edtSearchTextAutoCompelete;
        assertEquals(View.VISIBLE, box.getVisibility());
        ListAdapter roots = box.getAdapter();
        // The root box's adapter starts with 4 suggested roots, with "رحم" first.
        assertEquals(4, roots.getCount());
        assertEquals("رحم", roots.getItem(0));

        // Letters typed with spaces between them still find 4 words, and each row shows its word
        // with its root.
        assertEquals(4 + found, search(box, SearchRootFragment.btnSearch, SearchRootFragment.txtSearchResult, "ر ح م"));
        TextView root = SearchRootFragment.lstSearch.getChildAt(0).findViewById(R.id.txtRowRoot);
        assertEquals(View.VISIBLE, root.getVisibility());
        assertEquals("الرَّحِيمِ (ر ح م)", root.getText().toString());

        // A partial root finds 3 words without whole-word matching and none with it.
        assertEquals(3 + found, search(box, SearchRootFragment.btnSearch, SearchRootFragment.txtSearchResult, "هد"));
        SearchRootFragment.chkWholeWord.setChecked(true);
        assertEquals(search.getString(R.string.یافت_نشد),
                search(box, SearchRootFragment.btnSearch, SearchRootFragment.txtSearchResult, "هد"));
    }

    @Test
    public void translationSearchInTheChosenTranslation() throws Exception {
        SearchActivity search = open(1);
        String found = search.getString(R.string.مورد_یافت_شد);
        // Before any download, the spinner offers only the shipped translation.
        assertEquals(1, translations(search).getCount());
        assertEquals(3 + found, search(SearchTarjomeFragment.edtSearchText, SearchTarjomeFragment.btnSearch,
                SearchTarjomeFragment.txtSearchResult, "هدایت"));
        TextView text = SearchTarjomeFragment.lstSearch.getChildAt(0).findViewById(R.id.txtRowNote);
        assertTrue(text.getText().toString().contains("هدایت"));

        // a downloaded translation is offered too; choosing it makes it current and searches it
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(G.WRITABLE_PATH, "fa_ansarian.db3"), null);
        db.execSQL("CREATE TABLE fa_ansarian (a_id TEXT PRIMARY KEY, tr_text TEXT)");
        db.execSQL("INSERT INTO fa_ansarian VALUES (?, ?)", new Object[]{"001006", "ما را به راه راست هدایت فرما"});
        db.close();
        // Opened again so the spinner lists the new file.
        search = open(1);
        Spinner in = translations(search);
        assertEquals(2, in.getCount());
        // The text is set before the pick, so choosing the translation searches it at once and
        // finds its one row.
        SearchTarjomeFragment.edtSearchText.setText("هدایت");
        pick(in, 1);
        assertEquals(1, prefs.getInt("MTarjomeID2", -1));
        // The choice is made current both in the saved setting and in G.MTarjomeID.
        assertEquals(1, G.MTarjomeID);
        assertEquals(1 + found, SearchTarjomeFragment.txtSearchResult.getText().toString());
    }

    @Test
    public void tafsirSearchInTheCurrentTafsir() throws Exception {
        SearchActivity search = open(0);
        assertEquals(0, ((ViewPager) search.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(2 + search.getString(R.string.مورد_یافت_شد), search(SearchTafsirFragment.edtSearchText,
                SearchTafsirFragment.btnSearch, SearchTafsirFragment.txtSearchResult, "رحمت"));
        TextView text = SearchTafsirFragment.lstSearch.getChildAt(0).findViewById(R.id.txtRowNote);
        assertTrue(text.getText().toString().contains("رحمت"));
        // The tafsir row's text must not contain any '#' characters.
        assertFalse(text.getText().toString().contains("#"));
    }

    /** The "search in" spinner of the translation page. */
    private static Spinner translations(SearchActivity search) {
        for (Fragment page : search.getSupportFragmentManager().getFragments())
            if (page instanceof SearchTarjomeFragment)
                return page.getView().findViewById(R.id.spinSearchIn);
        // Fails the test if the translation page is not attached.
        throw new AssertionError("no translation page");
    }
}
