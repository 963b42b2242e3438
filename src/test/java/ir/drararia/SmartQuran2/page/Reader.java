/*
 * Gives the page tests one way to set up and drive the reader. device() starts the app host and
 * commits the settings the reader reads, and open() starts PageActivity with the same extras the
 * menu sends. The remaining helpers find, touch or tap words on the open reader, wait for playback
 * and read the latest dialog or bottom sheet. A test calls device() in its setup before any
 * open(). word(), touch() and tapWord() need a TextView from quranText() after the list has laid
 * out its rows. message() and sheetItem() act on whatever dialog was shown last, so they must
 * follow the action that shows it.
 */
package ir.drararia.SmartQuran2.page;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import ir.drararia.SmartQuran2.AppHost;
import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.model.LinkTouch;
import ir.drararia.SmartQuran2.model.QuranWord;

/** The reader as the tests reach it: opened with the app's intents, its rows read and its words touched. */
final class Reader {
    private Reader() {
    }

    /**
     * A device with the server stand-in. Quran font 1 (QuranFont.ttf) draws the page text unless a test asks for
     * the downloaded page fonts. The page-flip sound is off: it plays from an AsyncTask that can outlive its test.
     */
    static SharedPreferences device() throws Exception {
        AppHost.startServer();
        AppHost.device();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // G keeps its fields between tests and takes them as the defaults of unset settings: the settings the
        // tests rely on are set
        prefs.edit().putInt("FontName2ID", 1).putBoolean("ShowDownloadTahaFontDialog", false)
                .putInt("QuranViewType2", 0).putInt("SmartShortActionID", 1).putInt("SmartLongActionIDv8", 8)
                .putInt("DetailNoneAyePage", 2).putInt("DetailTafsirTarjome", 2).putInt("PlayModeID", 0)
                .putInt("Repeat", 1).putInt("MTarjomeID2", 0).putInt("MTafsirID2", 0).putInt("ReciterID2", 53)
                .putBoolean("ShowTutorial4", false).putBoolean("ShowReciterImage", true).putBoolean("PlayFlip", false)
                .putBoolean("HefzMode", false).commit();
        // Returned so a test can change a setting before opening the reader; tests that change one
        // after an open() open the reader again.
        return prefs;
    }

    /** The reader as MenuActivity opens it (Pos, Select); PageActivity runs G.loadPrefrences itself. */
    static PageActivity open(String pos) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageActivity.class);
        intent.putExtra("Pos", pos);
        intent.putExtra("Select", true);
        return AppHost.open(intent);
    }

    /** The Quran text of the reader's first row (child 1 of the row, as PageActivity reads it). */
    static TextView quranText(PageActivity page) {
        ListView list = page.findViewById(R.id.lstQuranSure);
        // getChildAt(0) is the first row the list has laid out, so this needs a measured list; the
        // cast fails if child 1 of that row is not a TextView.
        return (TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(1);
    }

    /** The first word span of an aye (type 1 a word, 3 the aye-number marker) in a row's text. */
    static QuranWord word(TextView text, String suraye, int type) {
        Spanned spanned = (Spanned) text.getText();
        // The first span that matches both suraye and type wins, so an aye with several type-1
        // words yields whichever getSpans returns first.
        for (QuranWord w : spanned.getSpans(0, spanned.length(), QuranWord.class))
            if (w.suraye.equals(suraye) && w.wordType == type)
                return w;
        // A missing aye fails the test with its suraye instead of returning null.
        throw new AssertionError("no word of " + suraye);
    }

    /** Touches a word in its TextView: a tap (then the double-tap wait) or a press held for the long press. */
    static void touch(TextView text, QuranWord word, boolean hold) {
        Layout layout = text.getLayout();
        // The midpoint picks the word's line; for example start 10 and end 16 give offset 13.
        int line = layout.getLineForOffset((word.start + word.end) / 2);
        // x walks pixel by pixel from the layout's left edge; if no x maps inside the word, the
        // loop stops at the layout width.
        int x = 0;
        // the place on the line that the layout maps into the word, as LinkTouch maps it back
        while (x < layout.getWidth() && !inside(layout.getOffsetForHorizontal(line, x), word))
            x++;
        // Layout coordinates leave out padding, so the view's total left and top padding are added
        // to get view coordinates.
        x += text.getTotalPaddingLeft();
        // y is the vertical middle of the line.
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + text.getTotalPaddingTop();
        long now = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        if (hold) {
            // 600 ms of main-looper time pass with the finger down so a posted long-press callback
            // runs; the gesture then ends with CANCEL instead of UP, so no tap follows the long
            // press.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            text.dispatchTouchEvent(MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_CANCEL, x, y, 0));
        } else {
            // An UP 50 ms after DOWN makes a tap; the 400 ms idle afterwards lets the double-tap
            // wait run out, so the single tap is delivered.
            text.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
    }

    private static boolean inside(int offset, QuranWord word) {
        // The bounds are strict because an offset equal to start or end is the boundary shared
        // with the neighbouring text.
        return offset > word.start && offset < word.end;
    }

    /**
     * Hands a word to its row's LinkTouch listener, as LinkTouch does once its hit test has found the word. Under
     * Robolectric's LEGACY graphics a line's layout maps a touch only to the ends of its bidi runs, which are the
     * aye markers, so touch() reaches the markers and this reaches the words, in either graphics mode.
     */
    static void tapWord(TextView text, QuranWord word, boolean longPress) {
        // Reads the listener field of the row's LinkTouch; the cast fails if the movement method
        // is anything else.
        LinkTouch.LinkTouchListener listener = ((LinkTouch) text.getMovementMethod()).OnLinkTouchListener;
        if (longPress)
            listener.onLongClick(text, word);
        else
            listener.onShortClick(text, word);
    }

    /** Waits until the recitation on show is downloaded and playing: the reader's load bar is gone. */
    static boolean playing(PageActivity page) throws InterruptedException {
        View loading = page.findViewById(R.id.prgSongLoadBar);
        // Waits up to 5000 ms for the load bar to be GONE; if the wait times out, && stops there
        // and the player is not read.
        return AppHost.runUntil(() -> loading.getVisibility() == View.GONE, 5000) && G.player.getPlayStopPause().equals("PLAY");
    }

    /** A file under the app's SmartQuran folder on the storage card. */
    static File card(String path) {
        // The path is resolved against the parent of G.WRITABLE_PATH, so it sits beside the
        // writable folder, not inside it.
        return new File(new File(G.WRITABLE_PATH).getParentFile(), path);
    }

    /** The text of the latest dialog (Utills.ShowDialog and the app's own yes/no dialogs). */
    static String message() {
        // Fails with an exception if no dialog has been shown or it lacks txtDetailText.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDetailText)).getText().toString();
    }

    /** Picks the item with the given menu id in the bottom sheet on show. */
    static void sheetItem(int itemId) {
        GridView grid = ShadowDialog.getLatestDialog().findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        // Finds the item by menu id, not by position, because the sheet's order can differ between
        // menus.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((MenuItem) grid.getAdapter().getItem(i)).getItemId() == itemId) {
                // performItemClick gets a null view and i as both position and id; the method
                // returns at the first match.
                grid.performItemClick(null, i, i);
                return;
            }
        throw new AssertionError("no item " + itemId + " in the sheet");
    }
}
