/*
 * Drives the majlesi screens on the Robolectric host: the tabs of MajlesiActivity, the sure and
 * reciter session lists, the timing and session pickers that return a result, downloads from the
 * local test server, and deletion of session files. Screens are opened through AppHost, and each
 * click is judged by the intent it starts (caught with AppHost.nextStarted) or the result it sets.
 * MajlesiActivity.viewPager and MajlesiFavoriteFragment.empty are static, so each test reads them
 * after opening its own activity. Helpers at the end find a tab's list, read row texts, tap one
 * link inside a text, and create or look up session files on the card.
 */
package ir.drararia.SmartQuran2.majlesi;

import static ir.drararia.SmartQuran2.SetSearchSteps.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import ir.drararia.SmartQuran2.AppHost;
import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.MenuActivity;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.Session;
import ir.drararia.SmartQuran2.model.SessionTiming;
import ir.drararia.SmartQuran2.page.PageActivity;

/**
 * The majlesi jobs: the sure, reciter and favourite lists, the sessions of a sure or a reciter, the timings of a
 * session, opening the reader at a timing, a session's download and the delete of downloaded sessions. Sample data:
 * reciter 1 with session1 (al-Fatiha in 4 timings) and session2 (al-Baqarah 1-5 in 4 timings).
 */
@RunWith(RobolectricTestRunner.class)
public class MajlesiTest {
    private static final String RECITER = "قاری نمونه محفل";
    /**
     * Each part is a sure name with the aye range of one timing, joined as the session rows join
     * them. FATIHA_TEXT covers session1's four timings and BAQARA_TEXT covers session2's.
     */
    private static final String FATIHA_TEXT = "فاتحه (1)، فاتحه (2-3)، فاتحه (4-5)، فاتحه (6-7)";
    private static final String BAQARA_TEXT = "بقره (1)، بقره (2)، بقره (3)، بقره (4-5)";
    /**
     * The host application, used as the Context for intents, string resources and the connectivity
     * service.
     */
    private Application app;

    @Before
    public void device() {
        app = AppHost.device();
    }

    /** The menu's majlesi button, the sure tab (with its search), a sure's row and the sessions of that sure. */
    @Test
    public void sureTabListsTheSessionsOfASure() throws Exception {
        Activity menu = AppHost.open(new Intent(app, MenuActivity.class));
        // The button starts MajlesiActivity. nextStarted waits up to 5000 ms for that intent, and
        // open brings the activity up, so the test holds the activity the menu asked for.
        menu.findViewById(R.id.imgMajlesi).performClick();
        MajlesiActivity majlesi = AppHost.open(AppHost.nextStarted(5000));
        // The tab is set explicitly because another test may have left the pager on a different
        // one. idle lets the fragment lists lay out before their rows are read.
        MajlesiActivity.viewPager.setCurrentItem(0);
        AppHost.idle();
        ListView sures = list(majlesi, MajlesiSureFragment.class);
        assertEquals(2, sures.getChildCount());
        // The columns are name, downloaded count and number of sessions. "-" shows that none are
        // downloaded; the delete test shows it turning to 1 and back.
        assertRow(sures.getChildAt(0), "فاتحه", "-", "1");
        assertRow(sures.getChildAt(1), "بقره", "-", "1");
        // The search box is found from the list's parent view, not from the activity root. The
        // typed name filters the list only after idle.
        EditText search = (EditText) ((View) sures.getParent()).findViewById(R.id.txtInputSearch);
        search.setText("بقره");
        AppHost.idle();
        assertEquals(1, sures.getChildCount());

        // The one row left is the second sure, so the sessions screen gets 2 as its Sure extra.
        sures.getChildAt(0).performClick();
        Intent intent = AppHost.nextStarted(5000);
        assertEquals(2, intent.getIntExtra("Sure", 0));
        Activity sessions = AppHost.open(intent);
        assertEquals("سوره بقره", text(sessions, R.id.txtCurrentRecitation));
        ListView rows = sessions.findViewById(R.id.lstQuran);
        assertEquals(1, rows.getChildCount());
        assertEquals(BAQARA_TEXT, text(rows.getChildAt(0), R.id.txtTexts));
        assertEquals(RECITER, text(rows.getChildAt(0), R.id.txtReciterRowTitle));
        // Duration and size share one text view on two lines.
        assertEquals("1 دقیقه\n1 مگابایت", text(rows.getChildAt(0), R.id.txtFileDuraion));
    }

    /** The reciter tab (kept as the open tab), a reciter's row and the sessions of that reciter. */
    @Test
    public void reciterTabListsTheSessionsOfAReciter() throws Exception {
        // The tab is chosen, then the activity is finished and reopened, so currentItem 1 on the
        // new instance can only come from the stored choice.
        MajlesiActivity majlesi = AppHost.open(new Intent(app, MajlesiActivity.class));
        MajlesiActivity.viewPager.setCurrentItem(1);
        AppHost.idle();
        majlesi.finish();
        majlesi = AppHost.open(new Intent(app, MajlesiActivity.class));
        assertEquals(1, MajlesiActivity.viewPager.getCurrentItem());
        ListView reciters = list(majlesi, MajlesiReciterFragment.class);
        assertEquals(1, reciters.getChildCount());
        // One reciter, with none downloaded of 2 sessions.
        assertRow(reciters.getChildAt(0), RECITER, "-", "2");

        reciters.getChildAt(0).performClick();
        Intent intent = AppHost.nextStarted(5000);
        assertEquals(1, intent.getIntExtra("Reciter", 0));
        Activity sessions = AppHost.open(intent);
        assertEquals(RECITER, text(sessions, R.id.txtCurrentRecitation));
        ListView rows = sessions.findViewById(R.id.lstQuran);
        // Both of reciter 1's sessions are listed, session1 first.
        assertEquals(2, rows.getChildCount());
        assertEquals(FATIHA_TEXT, text(rows.getChildAt(0), R.id.txtTexts));
        assertEquals(BAQARA_TEXT, text(rows.getChildAt(1), R.id.txtTexts));
        // The reciter's own screen does not repeat the reciter on each row.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.txtReciterRowTitle).getVisibility());
    }

    /** A session marked in a sure's list shows in the favourites tab; unmarked there, it is stored as removed. */
    @Test
    public void favouritesAreAddedAndRemoved() throws Exception {
        // The sure screen is opened directly with the Sure extra. The toggle on its only row marks
        // session1.
        Activity sure = AppHost.open(new Intent(app, MajlesiListSureActivity.class).putExtra("Sure", 1));
        ListView rows = sure.findViewById(R.id.lstQuran);
        rows.getChildAt(0).findViewById(R.id.tglFav).performClick();
        sure.finish();

        MajlesiActivity majlesi = AppHost.open(new Intent(app, MajlesiActivity.class));
        // Here the pager comes up on tab 2, the favourites tab.
        assertEquals(2, MajlesiActivity.viewPager.getCurrentItem());
        ListView favourites = list(majlesi, MajlesiFavoriteFragment.class);
        // GONE means the favourites list has rows.
        assertEquals(View.GONE, MajlesiFavoriteFragment.empty.getVisibility());
        assertEquals(1, favourites.getChildCount());
        assertEquals(FATIHA_TEXT, text(favourites.getChildAt(0), R.id.txtTexts));
        ToggleButton mark = favourites.getChildAt(0).findViewById(R.id.tglFav);
        assertTrue(mark.isChecked());
        mark.performClick();
        // Unticking in the favourites tab updates the stored list at once, as
        // getSessionListFavorite reads it back empty.
        assertTrue(Session.getSessionListFavorite(majlesi).isEmpty());

        // The empty view is checked only after leaving the tab and returning to it, so the check
        // covers what the tab shows on its return.
        MajlesiActivity.viewPager.setCurrentItem(0);
        MajlesiActivity.viewPager.setCurrentItem(2);
        AppHost.idle();
        assertEquals(View.VISIBLE, MajlesiFavoriteFragment.empty.getVisibility());
    }

    /**
     * The timings of the playing session, as the reader asks for them; a tap returns the timing and its aye. The
     * reader finds the timing at a playback position: a timing holds from its start up to just before its end.
     */
    @Test
    public void sessionTimingsAreListedAndOneIsPicked() throws Exception {
        // SessionTimingId 2 is the timing being played; its session's four Fatiha timings make up
        // the list.
        Activity timings = AppHost.open(new Intent(app, MajlesiSessionTimingActivity.class).putExtra("SessionTimingId", 2));
        ListView rows = timings.findViewById(R.id.lstMajlesi);
        // The times are each timing's length in m:ss. They add up to 9 + 12 + 13 + 21 = 55
        // seconds, the end used below.
        String[][] shown = {{"فاتحه (1)", "0:09"}, {"فاتحه (2-3)", "0:12"}, {"فاتحه (4-5)", "0:13"}, {"فاتحه (6-7)", "0:21"}};
        assertEquals(shown.length, rows.getChildCount());
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i][0], text(rows.getChildAt(i), R.id.txtReciterRowTitle));
            assertEquals(shown[i][1], text(rows.getChildAt(i), R.id.txtReciterRowTime));
        }
        // The playing timing is the marked row.
        assertTrue(rows.getChildAt(1).getBackground() instanceof ColorDrawable);
        assertNull(rows.getChildAt(2).getBackground());

        rows.getChildAt(2).performClick();
        // The tap finishes the picker with RESULT_OK. It returns the row's first aye, 001004, and
        // its timing id, which getSessionTiming resolves back to the row's text.
        assertTrue(timings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(timings).getResultCode());
        Intent result = shadowOf(timings).getResultIntent();
        assertEquals("001004", result.getStringExtra("Suraye"));
        assertEquals("فاتحه (4-5)", SessionTiming.getSessionTiming(timings, result.getIntExtra("SessionTimingId", -1)).itemText);

        // The position is in milliseconds and the end is exclusive: 8999 is still the first
        // timing, 9000 starts the second, 54999 is in the last, and 55000 lies past the 55 s
        // total, which gives null.
        assertEquals("فاتحه (1)", SessionTiming.getSessionItemBySecond(timings, 1, 8999).itemText);
        assertEquals("فاتحه (2-3)", SessionTiming.getSessionItemBySecond(timings, 1, 9000).itemText);
        assertEquals("فاتحه (6-7)", SessionTiming.getSessionItemBySecond(timings, 1, 54999).itemText);
        assertNull(SessionTiming.getSessionItemBySecond(timings, 1, 55000));
    }

    /** The reader's session picker for an aye lists the sessions covering it, filters them and returns the timing tapped. */
    @Test
    public void sessionPickerOfAnAyeReturnsATiming() throws Exception {
        // The picker gets aye 002003 and session id 2, and lists only the sessions whose timings
        // cover that aye, here session2 alone.
        Activity picker = AppHost.open(new Intent(app, MajlesiSessionActivity.class)
                .putExtra("Suraye", "002003").putExtra("SessionId", 2));
        assertEquals(app.getString(R.string.فهرست_مجالس), text(picker, R.id.txtDialogHeader));
        ListView rows = picker.findViewById(R.id.lstMajlesi);
        assertEquals(1, rows.getChildCount());
        assertEquals(BAQARA_TEXT, text(rows.getChildAt(0), R.id.txtTexts));
        EditText filter = picker.findViewById(R.id.edtFilterText);
        // The filter matches against the row text: the Fatiha name is not in the Baqara row, while
        // the part for aye 3 matches it.
        filter.setText("فاتحه");
        AppHost.idle();
        assertEquals(0, rows.getChildCount());
        filter.setText("بقره (3)");
        AppHost.idle();
        assertEquals(1, rows.getChildCount());
        // A session covers the ayat of its timings, the last one included.
        assertEquals(1, Session.getSessionListBySuraye(picker, "002005").size());
        assertTrue(Session.getSessionListBySuraye(picker, "002006").isEmpty());

        // Each timing in the row text is its own link, so the tap aims at the middle of that part.
        // The result carries its first aye, 002004, and its timing id.
        tap(rows.getChildAt(0).findViewById(R.id.txtTexts), "بقره (4-5)");
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("002004", result.getStringExtra("Suraye"));
        assertEquals("بقره (4-5)", SessionTiming.getSessionTiming(picker, result.getIntExtra("SessionTimingId", -1)).itemText);
    }

    /** A session's mp3 comes from the server; its row then plays it, opening the reader at its timing in that sure. */
    @Test
    public void sessionIsDownloadedAndOpensTheReader() throws Exception {
        // The test server has to be running before the download click.
        AppHost.startServer();
        Activity sure = AppHost.open(new Intent(app, MajlesiListSureActivity.class).putExtra("Sure", 2));
        ListView rows = sure.findViewById(R.id.lstQuran);
        // The play icon stays hidden until the session file exists.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.imgPlayRow).getVisibility());
        rows.getChildAt(0).findViewById(R.id.imgDownloadRow).performClick();
        // The download finishes off the main thread; runUntil polls up to 10 s for message() to
        // return the success string.
        assertTrue(AppHost.runUntil(() -> app.getString(R.string.دانلود_موفق).equals(message()), 10_000));
        // An equal byte length with the server's copy shows that the whole mp3 was written to the
        // card folder.
        assertEquals(new File("stubs/server/files/data/Majlesi/session2.mp3").length(), majlesiFile("session2.mp3").length());
        // Lets the row redraw so the play icon reflects the finished file.
        AppHost.idle();
        View play = rows.getChildAt(0).findViewById(R.id.imgPlayRow);
        assertEquals(View.VISIBLE, play.getVisibility());

        play.performClick();
        Intent reader = AppHost.nextStarted(5000);
        assertEquals(PageActivity.class.getName(), reader.getComponent().getClassName());
        // The reader is asked to open at 002004 with Select on, the first aye of the session's 4-5
        // timing.
        assertEquals("002004", reader.getStringExtra("Pos"));
        assertTrue(reader.getBooleanExtra("Select", false));
        assertEquals("بقره (4-5)", SessionTiming.getSessionTiming(sure, reader.getIntExtra("SessionTimingId", -1)).itemText);
    }

    /** Offline, a session's download reports it and closes its progress dialog. */
    @Test
    public void sessionDownloadOfflineShowsTheError() throws Exception {
        Activity sure = AppHost.open(new Intent(app, MajlesiListSureActivity.class).putExtra("Sure", 1));
        // The network is removed after the screen is open, so only the download meets the missing
        // connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ListView rows = sure.findViewById(R.id.lstQuran);
        rows.getChildAt(0).findViewById(R.id.imgDownloadRow).performClick();
        AppHost.idle();
        assertEquals(app.getString(R.string.عدم_اتصال_به_اینترنت), message());
        // Any progress dialog the download opened must be closed by the time the error shows.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof android.app.ProgressDialog)
                assertFalse(dialog.isShowing());
        // A null lookup means no partial file was left on the card.
        assertNull(majlesiFile("session1.mp3"));
    }

    /** Unpaid, "download all" of a sure's and of a reciter's sessions stays behind the licence. */
    @Test
    public void downloadAllStaysBehindTheLicence() throws Exception {
        // The server is running, so a refusal can only come from the licence check.
        AppHost.startServer();
        Activity sure = AppHost.open(new Intent(app, MajlesiListSureActivity.class).putExtra("Sure", 1));
        sure.findViewById(R.id.imgDownloadAll).performClick();
        AppHost.idle();
        assertEquals(app.getString(R.string.محدودیت_دانلود), message());
        // Dismissed so that the reciter screen's own refusal is what the next check sees.
        ShadowDialog.getLatestDialog().dismiss();
        Activity reciter = AppHost.open(new Intent(app, MajlesiListReciterActivity.class).putExtra("Reciter", 1));
        reciter.findViewById(R.id.imgDownloadAll).performClick();
        AppHost.idle();
        assertEquals(app.getString(R.string.محدودیت_دانلود), message());
        // Neither session file appears, so neither "download all" fetched anything.
        assertNull(majlesiFile("session1.mp3"));
        assertNull(majlesiFile("session2.mp3"));
    }

    /** The downloaded sessions of a sure, then of a reciter, are deleted after the yes/no question. */
    @Test
    public void downloadedSessionsAreDeletedBySureAndByReciter() throws Exception {
        // Both sessions start as files on the card, so each list shows one downloaded session.
        downloaded("session1.mp3");
        downloaded("session2.mp3");
        MajlesiActivity majlesi = AppHost.open(new Intent(app, MajlesiActivity.class));
        MajlesiActivity.viewPager.setCurrentItem(0);
        AppHost.idle();
        ListView sures = list(majlesi, MajlesiSureFragment.class);
        assertRow(sures.getChildAt(0), "فاتحه", "1", "1");
        sures.getChildAt(0).findViewById(R.id.imgDeleteFile).performClick();
        // The question is formatted with the number of files and the label of what is being
        // cleared, here the sure's name.
        assertEquals(app.getString(R.string.پیام_اطمینان_حذف, "1", "سوره فاتحه"), message());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        // The delete finishes asynchronously, so the wait needs both the file gone and a toast
        // shown before the toast text is read.
        assertTrue(AppHost.runUntil(() -> majlesiFile("session1.mp3") == null && ShadowToast.getLatestToast() != null, 5000));
        assertEquals(app.getString(R.string.با_موفقیت_حذف_شد), ShadowToast.getTextOfLatestToast());
        AppHost.idle();
        // The count returns to "-", and session2 stays because it belongs to the other sure.
        assertRow(sures.getChildAt(0), "فاتحه", "-", "1");
        assertNotNull(majlesiFile("session2.mp3"));

        majlesi.finish();
        majlesi = AppHost.open(new Intent(app, MajlesiActivity.class));
        MajlesiActivity.viewPager.setCurrentItem(1);
        AppHost.idle();
        ListView reciters = list(majlesi, MajlesiReciterFragment.class);
        // The reciter now shows 1 downloaded of 2, the session2 file.
        assertRow(reciters.getChildAt(0), RECITER, "1", "2");
        reciters.getChildAt(0).findViewById(R.id.imgDeleteFile).performClick();
        // For a reciter the label is the reciter string, a space and the name.
        assertEquals(app.getString(R.string.پیام_اطمینان_حذف, "1", app.getString(R.string.قاری) + " " + RECITER), message());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertTrue(AppHost.runUntil(() -> majlesiFile("session2.mp3") == null, 5000));
    }

    /**
     * Finds the tab's fragment among the activity's fragments by class and returns its list. It
     * fails the test if no fragment of that class exists.
     */
    private static ListView list(MajlesiActivity majlesi, Class<? extends Fragment> tab) {
        for (Fragment fragment : majlesi.getSupportFragmentManager().getFragments())
            if (tab.isInstance(fragment))
                return fragment.getView().findViewById(R.id.p1lstvu);
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    /**
     * Checks the name, downloaded count and number of sessions columns of a sure or reciter row.
     */
    private static void assertRow(View row, String name, String downloaded, String all) {
        assertEquals(name, text(row, R.id.txtRowDoaName));
        assertEquals(downloaded, text(row, R.id.txtRowDownloaded));
        assertEquals(all, text(row, R.id.txtRowAllFile));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A short tap on the middle of a part of a text's links. */
    private static void tap(TextView view, String part) {
        // The offset is the middle character of the first match of part. getPrimaryHorizontal
        // gives its x inside the layout, the total padding turns that into view coordinates, and y
        // is the middle of its line.
        int offset = view.getText().toString().indexOf(part) + part.length() / 2;
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(offset);
        float x = layout.getPrimaryHorizontal(offset) + view.getTotalPaddingLeft();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop();
        long now = SystemClock.uptimeMillis();
        // DOWN and UP carry the same time and point, so they form a short tap, not a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // Advancing the looper past the double-tap timeout lets any reaction that waits for a
        // possible second tap run before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
    }

    /** A session file already on the card, as a finished download leaves it. */
    private static void downloaded(String name) throws Exception {
        // The folder under the external storage root is the one majlesiFile searches as
        // /SmartQuran/Majlesi/. Three bytes are enough because the tests only look for the file's
        // presence.
        File folder = new File(Environment.getExternalStorageDirectory(), "SmartQuran/Majlesi");
        folder.mkdirs();
        Files.write(new File(folder, name).toPath(), new byte[]{1, 2, 3});
    }

    private static File majlesiFile(String name) {
        // Searches that folder on each path in G.loaclSDCards' list and gives null when the name
        // is not found, which the assertNull checks rely on.
        return Utills.fileExist(G.loaclSDCards.getList(), "/SmartQuran/Majlesi/", name);
    }
}
