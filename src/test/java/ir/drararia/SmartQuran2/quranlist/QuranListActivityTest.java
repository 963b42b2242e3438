/*
 * Tests QuranListActivity's sura and juz tabs, their filters, the last-read link, the bookmark
 * link and the page navigator, each ending at the intent the screen starts. Rows, the last-read
 * link and the navigator's result all start PageActivity, and opened() turns that intent into its
 * Pos and Select extras, for example "012001 false" for a sura row and "002142 true" for a juz
 * row. list() finds a tab's ListView by fragment class, and filter() takes the search box from the
 * list's parent. SetSearchSteps.device() prepares the settings before every test.
 */
package ir.drararia.SmartQuran2.quranlist;

import static ir.drararia.SmartQuran2.SetSearchSteps.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import ir.drararia.SmartQuran2.AppHost;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.SetSearchSteps;
import ir.drararia.SmartQuran2.mark.MarkActivity;
import ir.drararia.SmartQuran2.page.NavigationActivity;
import ir.drararia.SmartQuran2.page.PageActivity;

/** The Quran list: the sura and juz tabs with their filters, the last read place and the page navigator. */
@RunWith(RobolectricTestRunner.class)
public class QuranListActivityTest {
    private SharedPreferences prefs;

    @Before
    public void device() {
        prefs = SetSearchSteps.device();
    }

    /** As the menu's index tile starts it; it runs G.loadPrefrences itself. */
    private static QuranListActivity open() throws Exception {
        return AppHost.open(new Intent(RuntimeEnvironment.getApplication(), QuranListActivity.class));
    }

    /** The list of a tab, and its filter box. */
    private static ListView list(QuranListActivity screen, Class<?> tab) {
        for (Fragment page : screen.getSupportFragmentManager().getFragments())
            if (tab.isInstance(page))
                return page.getView().findViewById(R.id.lstQuranList);
        // A tab whose fragment is not attached fails the test here instead of returning null.
        throw new AssertionError("no " + tab.getSimpleName());
    }

    private static EditText filter(ListView list) {
        // The box is looked up in the list's parent, so it must be a sibling of the list in the
        // tab's layout.
        return ((android.view.View) list.getParent()).findViewById(R.id.txtInputSearch);
    }

    /** The page screen the app starts next: its Pos and Select extras. */
    private static String opened() throws Exception {
        Intent next = AppHost.nextStarted(1000);
        assertEquals(PageActivity.class.getName(), next.getComponent().getClassName());
        // Select is read with a false default, so a missing extra also prints false.
        return next.getStringExtra("Pos") + " " + next.getBooleanExtra("Select", false);
    }

    @Test
    public void suraTabOpensTheSura() throws Exception {
        QuranListActivity screen = SetSearchSteps.fromMenu(R.id.imgFehrest);
        // The menu's index tile opens the screen on page 1, the sura tab, showing all 114 suras.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());
        ListView suras = list(screen, QuranListSureFragment.class);
        assertEquals(114, suras.getCount());

        // Arabic yeh and kaf are typed as the Persian letters of the names
        filter(suras).setText("يوسف");
        // Idling lets the filter publish before the count is read.
        AppHost.idle();
        assertEquals(1, suras.getCount());
        assertEquals("یوسف", ((TextView) suras.getChildAt(0).findViewById(R.id.rowsureTxtVuName)).getText().toString());
        suras.getChildAt(0).performClick();
        // A sura row opens its first aye with Select false.
        assertEquals("012001 false", opened());
    }

    @Test
    public void juzTabOpensJuzAndHizbQuarters() throws Exception {
        QuranListActivity screen = open();
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(0);
        AppHost.idle();
        // Turning to the juz page saves 0 as the active tab.
        assertEquals(0, prefs.getInt("QuranListActiveTab", -1));
        ListView juz = list(screen, QuranListJuzFragment.class);
        // 90 rows: each of the 30 juz has its own row followed by two hizb rows.
        assertEquals(90, juz.getCount());

        // rows: juz 1, hizb 1, hizb 2, juz 2, hizb 3 ...
        juz.getChildAt(3).performClick();
        assertEquals("002142 true", opened());
        // q2 is a button inside the hizb-3 row, which opens at 002158.
        juz.getChildAt(4).findViewById(R.id.q2).performClick();
        assertEquals("002158 true", opened());

        filter(juz).setText("30");
        AppHost.idle();
        // The filter leaves two adapter items, "30" and "j30", compared here as the raw items.
        assertEquals(2, juz.getCount());
        assertEquals("30", juz.getAdapter().getItem(0));
        assertEquals("j30", juz.getAdapter().getItem(1));
    }

    @Test
    public void lastReadBookmarksAndPageNavigator() throws Exception {
        QuranListActivity screen = open();
        screen.findViewById(R.id.txtLastRead).performClick();
        // With no last read place saved, a message is shown and no screen is started.
        assertEquals(screen.getString(R.string.عدم_وجود_آخرین_مطالعه), message());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The click reads LastReadSuraye from the settings, so the screen need not be reopened.
        prefs.edit().putString("LastReadSuraye", "002003").commit();
        screen.findViewById(R.id.txtLastRead).performClick();
        assertEquals("002003 true", opened());

        screen.findViewById(R.id.txtBookmark).performClick();
        IntentForResult marks = SetSearchSteps.started(screen);
        assertEquals(MarkActivity.class.getName(), marks.intent.getComponent().getClassName());

        screen.findViewById(R.id.txtPages).performClick();
        IntentForResult pages = SetSearchSteps.started(screen);
        // The navigator is started for a result with request code 5001, carrying the last read
        // aye.
        assertEquals(5001, pages.requestCode);
        assertEquals(NavigationActivity.class.getName(), pages.intent.getComponent().getClassName());
        assertEquals("002003", pages.intent.getStringExtra("Suraye"));
        // A RESULT_OK carrying Suraye 001005 makes the screen open the reader at that aye.
        shadowOf(screen).receiveResult(pages.intent, Activity.RESULT_OK, new Intent().putExtra("Suraye", "001005"));
        assertEquals("001005 true", opened());
    }
}
