/*
 * Tests two dialog screens that the reader starts. NavigationActivity turns a juz, page, sura or
 * aye entry into a six-digit code. PlayRangeActivity sets the start and end of a recitation range
 * and its repeat count. Navigation is opened directly with a Suraye extra and read back through
 * ok. The play range is reached from the reader's btnBL, and its result is inspected or fed back
 * to the reader to start playback. Codes are three digits of sura and three of aye, for example
 * 002142.
 */
package ir.drararia.SmartQuran2.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.drararia.SmartQuran2.AppHost;
import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;

/** The reader's dialog screens: NavigationActivity and PlayRangeActivity. */
@RunWith(RobolectricTestRunner.class)
public class DialogScreensTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        prefs = Reader.device();
    }

    @Test
    public void navigationReturnsTheFirstFilledBox() throws Exception {
        NavigationActivity nav = navigation("002003");
        // Opened at 002003, the page box hints page 2 and the sura spinner is at position 1, so
        // spinner positions count from 0.
        assertEquals("2", ((EditText) nav.findViewById(R.id.edtNavFromPage)).getHint().toString());
        assertEquals(1, ((Spinner) nav.findViewById(R.id.sipnNavFromSure)).getSelectedItemPosition());
        // a juz goes before a page
        ((EditText) nav.findViewById(R.id.edtNavFromJuz)).setText("2");
        ((EditText) nav.findViewById(R.id.edtNavFromPage)).setText("50");
        assertEquals("002142", ok(nav));

        nav = navigation("002003");
        ((EditText) nav.findViewById(R.id.edtNavFromPage)).setText("50");
        // Page 50 on its own starts at 003001.
        assertEquals("003001", ok(nav));

        // a sura picked from the list, then an aye typed
        nav = navigation("002003");
        ((Spinner) nav.findViewById(R.id.sipnNavFromSure)).setSelection(2);
        // idle lets the spinner's selection listener run before the aye is typed.
        AppHost.idle();
        ((EditText) nav.findViewById(R.id.edtNavFromAye)).setText("7");
        assertEquals("003007", ok(nav));
    }

    @Test
    public void navigationRefusesWhatDoesNotExist() throws Exception {
        NavigationActivity nav = navigation("002003");
        EditText page = nav.findViewById(R.id.edtNavFromPage);
        // Page 605 is refused: the screen stays open and the box is cleared.
        page.setText("605");
        nav.findViewById(R.id.btnOK).performClick();
        assertFalse(nav.isFinishing());
        assertEquals("", page.getText().toString());

        EditText aye = nav.findViewById(R.id.edtNavFromAye);
        // Aye 287 is refused in sura 2, which the range test below shows ending at aye 286.
        aye.setText("287");
        nav.findViewById(R.id.btnOK).performClick();
        assertFalse(nav.isFinishing());
        assertEquals("", aye.getText().toString());
    }

    @Test
    public void playRangeEndsAtThePageSuraHizbOrJuzAndRepeats() throws Exception {
        PageActivity reader = Reader.open("002003");
        reader.findViewById(R.id.btnBL).performClick();
        // btnBL on the reader records the start of PlayRangeActivity, and the test opens it from
        // that intent.
        PlayRangeActivity range = AppHost.open(AppHost.nextStarted(1000));
        // the end of the page first
        assertTrue(((TextView) range.findViewById(R.id.txtToAye)).getText().toString().startsWith("آیه 5 سوره بقره"));
        // Nothing is paused, so the resume button is hidden.
        assertEquals(View.GONE, range.findViewById(R.id.btnResumeLast).getVisibility());

        // The end buttons move the end to the end of the sura (286), the hizb (74) and the juz,
        // and activeCurrent records the juz choice as 4.
        range.findViewById(R.id.btnCurrentSure).performClick();
        assertTrue(((TextView) range.findViewById(R.id.txtToAye)).getText().toString().startsWith("آیه 286 سوره بقره"));
        range.findViewById(R.id.btnCurrentHizb).performClick();
        assertTrue(((TextView) range.findViewById(R.id.txtToAye)).getText().toString().startsWith("آیه 74 سوره بقره"));
        range.findViewById(R.id.btnCurrentJuz).performClick();
        assertEquals(4, prefs.getInt("activeCurrent", 0));
        ((Spinner) range.findViewById(R.id.spinRepeatRange)).setSelection(2);
        AppHost.idle();
        assertEquals(3, prefs.getInt("RepeatRange", 0));

        range.findViewById(R.id.btnOK).performClick();
        Intent result = shadowOf(range).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(range).getResultCode());
        // The range runs from the reader's aye 002003 to the end of the juz, 002141.
        assertEquals("002003", result.getStringExtra("FromSuraye"));
        assertEquals("002141", result.getStringExtra("ToSuraye"));
        assertEquals("3", result.getStringExtra("RepeatRange"));

        // the juz end is kept for the next time
        reader.findViewById(R.id.btnBL).performClick();
        range = AppHost.open(AppHost.nextStarted(1000));
        assertTrue(((TextView) range.findViewById(R.id.txtToAye)).getText().toString().startsWith("آیه 141 سوره بقره"));
        assertEquals(2, ((Spinner) range.findViewById(R.id.spinRepeatRange)).getSelectedItemPosition());
    }

    @Test
    public void playRangePicksItsEndsThroughNavigationAndResumes() throws Exception {
        PageActivity reader = Reader.open("001001");
        reader.findViewById(R.id.btnBL).performClick();
        // asked is kept so that the range result can later go back to the reader as the answer to
        // this start.
        Intent asked = AppHost.nextStarted(1000);
        PlayRangeActivity range = AppHost.open(asked);
        // btnTo starts navigation on the current end, which is 001007 at the end of the first
        // page.
        range.findViewById(R.id.btnTo).performClick();
        Intent to = AppHost.nextStarted(1000);
        assertEquals(NavigationActivity.class.getName(), to.getComponent().getClassName());
        assertEquals("001007", to.getStringExtra("Suraye"));
        // A hand-picked end sets activeCurrent to 0.
        shadowOf(range).receiveResult(to, Activity.RESULT_OK, new Intent().putExtra("Suraye", "001004"));
        assertEquals(0, prefs.getInt("activeCurrent", -1));
        range.findViewById(R.id.btnFrom).performClick();
        shadowOf(range).receiveResult(AppHost.nextStarted(1000), Activity.RESULT_OK, new Intent().putExtra("Suraye", "001002"));
        range.findViewById(R.id.btnOK).performClick();
        assertEquals("001002", shadowOf(range).getResultIntent().getStringExtra("FromSuraye"));
        assertEquals("001004", shadowOf(range).getResultIntent().getStringExtra("ToSuraye"));

        // Fed to the reader, the range starts playback, and its start 001002 becomes the last-read
        // aye.
        shadowOf(reader).receiveResult(asked, Activity.RESULT_OK, shadowOf(range).getResultIntent());
        assertTrue(Reader.playing(reader));
        assertEquals("001002", G.LastReadSuraye);

        // paused, the range screen offers to go on where it stopped
        reader.findViewById(R.id.btnBL).performClick();
        reader.findViewById(R.id.btnBL).performClick();
        range = AppHost.open(AppHost.nextStarted(1000));
        // Resume closes the range screen and sets the player back to PLAY without a new range.
        range.findViewById(R.id.btnResumeLast).performClick();
        assertTrue(range.isFinishing());
        assertEquals("PLAY", G.player.getPlayStopPause());
    }

    private static NavigationActivity navigation(String suraye) throws Exception {
        // Opens navigation as the reader does, with the aye to start from in the Suraye extra.
        return AppHost.open(new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class).putExtra("Suraye", suraye));
    }

    /** Presses OK and returns the Suraye the screen gives back. */
    private static String ok(NavigationActivity nav) {
        // A valid entry finishes the screen with RESULT_OK and the code in its Suraye extra, and
        // the assertions fail the test otherwise.
        nav.findViewById(R.id.btnOK).performClick();
        assertTrue(nav.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(nav).getResultCode());
        return shadowOf(nav).getResultIntent().getStringExtra("Suraye");
    }
}
