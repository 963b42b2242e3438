/*
 * Drives the reader screen under Robolectric by opening a PageActivity at a six-digit position,
 * three digits for the sura and three for the aye, then clicking, touching or feeding results back
 * to it. Each test then checks the views, the colour spans on the Quran text and the values the
 * page stored. Reader and AppHost do the opening, the waiting and the capture of started intents.
 * Global state is read from G and from the preferences that setUp takes before any page opens, so
 * settings a test writes before opening reach the activity.
 */
package ir.drararia.SmartQuran2.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import ir.drararia.SmartQuran2.AppHost;
import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.model.Bookmark;
import ir.drararia.SmartQuran2.model.QuranViewer;
import ir.drararia.SmartQuran2.model.QuranWord;
import ir.drararia.SmartQuran2.model.Sure;
import ir.drararia.SmartQuran2.model.TextDetail;
import ir.drararia.SmartQuran2.mark.MarkActivity;
import ir.drararia.SmartQuran2.quranlist.QuranListActivity;
import ir.drararia.SmartQuran2.setting.SettingMiniActivity;

/** The reader: where it opens, what it shows, how it is moved around. */
@RunWith(RobolectricTestRunner.class)
public class PageActivityTest {
    /**
     * The preferences the reader reads and writes; tests seed settings here before opening a page
     * and read back what it stored, such as LastReadSuraye.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        prefs = Reader.device();
    }

    @Test
    public void opensAtTheGivenAyeWithItsPageAndTranslation() throws Exception {
        // 002003 is sura 2, aye 3; the asserts below expect page ۲ (Persian digit 2) and a header
        // built from two entries of Sure.SureUnicode.
        PageActivity page = Reader.open("002003");

        assertEquals("۲", text(page, R.id.txtPageNumber));
        assertEquals(Sure.SureUnicode[0] + " " + Sure.SureUnicode[2], text(page, R.id.txtHeaderLeft));
        TextView quran = Reader.quranText(page);
        // Reader.word finds the QuranWord span of an aye by word index; its start and end cut the
        // word out of the shown text, trimmed because a span can end in a space.
        QuranWord word = Reader.word(quran, "002003", 1);
        assertEquals("الَّذِينَ", quran.getText().subSequence(word.start, word.end).toString().trim());
        // Only the target aye is lit: its word has G.HighLightTextColor while the first word of
        // the next aye, 002004, keeps G.TextColor.
        assertEquals(G.HighLightTextColor, colorAt(quran, word.start));
        assertEquals(G.TextColor, colorAt(quran, Reader.word(quran, "002004", 1).start));
        // Opening alone stores the position as the last read aye.
        assertEquals("002003", prefs.getString("LastReadSuraye", ""));

        // the translation pane shows the page, the chosen aye marked
        ListView detail = page.findViewById(R.id.lstDetail);
        // The translation adapter is set after the Quran text, so the test waits up to 5000 ms for
        // it instead of asserting at once.
        assertTrue(AppHost.runUntil(() -> detail.getAdapter() != null, 5000));
        assertEquals(View.VISIBLE, detail.getVisibility());
        // Rows of type 4 are the marked aye; if several match, the last one is kept, and if none
        // does, the next assert fails on null.
        TextDetail marked = null;
        for (TextDetail row : ((TextDetailAdaptor) detail.getAdapter()).textDetails)
            if (row.type == 4)
                marked = row;
        assertEquals("002003", marked.start);
        assertTrue(marked.text.contains("به غیب ایمان"));
    }

    @Test
    public void opensFromSearchAndFromOtherPages() throws Exception {
        // a search result: only the words found are lit
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageActivity.class);
        // Pos is the aye to open, Select asks for highlighting and Search is the term whose
        // matches are lit.
        intent.putExtra("Pos", "002003");
        intent.putExtra("Select", true);
        intent.putExtra("Search", "الصلاة");
        PageActivity page = AppHost.open(intent);
        TextView quran = Reader.quranText(page);
        int found = 0;
        Spanned text = (Spanned) quran.getText();
        // Counts word spans (wordType 1) of aye 002003 drawn in the highlight colour; exactly one
        // means the search lit the matching word, not the whole aye.
        for (QuranWord w : text.getSpans(0, text.length(), QuranWord.class))
            if (w.suraye.equals("002003") && w.wordType == 1 && colorAt(quran, w.start) == G.HighLightTextColor)
                found++;
        assertEquals(1, found);

        // a page beyond the sample text shows its first aye
        page = Reader.open("003001");
        assertEquals("۵۰", text(page, R.id.txtPageNumber));
        assertTrue(Reader.quranText(page).getText().toString().contains("الٓمٓ"));
    }

    @Test
    public void turnsPagesAndMovesByAye() throws Exception {
        // 001007 is the last aye of page 1, so the next-page label reads ۲.
        PageActivity page = Reader.open("001007");
        assertEquals("۲", text(page, R.id.txtNextPage));

        // Turning the page moves the last read aye to the first aye of the new page, 002001.
        page.findViewById(R.id.txtNextPage).performClick();
        assertEquals("۲", text(page, R.id.txtPageNumber));
        assertEquals("002001", prefs.getString("LastReadSuraye", ""));

        // Stepping back one aye from 002001 crosses to 001007, and the page number follows.
        page.findViewById(R.id.imgPrevAye).performClick();
        assertEquals("۱", text(page, R.id.txtPageNumber));
        assertEquals("001007", prefs.getString("LastReadSuraye", ""));

        page.findViewById(R.id.imgNextAye).performClick();
        assertEquals("002001", prefs.getString("LastReadSuraye", ""));

        // Turning back a page lands on that page's first aye, 001001, not on the aye read before.
        page.findViewById(R.id.txtPrevPage).performClick();
        assertEquals("۱", text(page, R.id.txtPageNumber));
        assertEquals("001001", prefs.getString("LastReadSuraye", ""));
    }

    @Test
    public void suraViewTurnsSuras() throws Exception {
        // QuranViewType2 of 1 switches to the sura view, where lstQuranSure has one row per page
        // of the current sura; Al-Fatiha fits on one.
        prefs.edit().putInt("QuranViewType2", 1).commit();
        PageActivity page = Reader.open("001003");
        assertEquals(1, ((ListView) page.findViewById(R.id.lstQuranSure)).getCount());

        // In this view the next-page button moves to the first aye of the next sura.
        page.findViewById(R.id.imgNextPage).performClick();
        assertEquals("002001", prefs.getString("LastReadSuraye", ""));
        // Al-Baqarah's 286 ayat run over pages 2 to 49: one row a page
        assertEquals(48, ((ListView) page.findViewById(R.id.lstQuranSure)).getCount());
        assertEquals(Sure.SureUnicode[0] + " " + Sure.SureUnicode[2], text(page, R.id.txtHeaderRight));

        page.findViewById(R.id.imgPrevPage).performClick();
        assertEquals("001001", prefs.getString("LastReadSuraye", ""));
    }

    @Test
    public void pageNumberAndHeadersOpenTheirLists() throws Exception {
        PageActivity page = Reader.open("001002");
        page.findViewById(R.id.txtPageNumber).performClick();
        // nextStarted waits up to 1000 ms for the activity a click started; the navigation screen
        // receives the current aye as Suraye.
        Intent asked = AppHost.nextStarted(1000);
        assertEquals(NavigationActivity.class.getName(), asked.getComponent().getClassName());
        assertEquals("001002", asked.getStringExtra("Suraye"));

        // A navigation result carrying Suraye 002004 moves the reader there, both on screen and in
        // the stored position.
        shadowOf(page).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("Suraye", "002004"));
        assertEquals("۲", text(page, R.id.txtPageNumber));
        assertEquals("002004", prefs.getString("LastReadSuraye", ""));

        // page 2 has the sura name on the left, the juz on the right
        page.findViewById(R.id.txtHeaderRight).performClick();
        // Each header stores its tab before opening QuranListActivity: 0 for the right header, 1
        // for the left one.
        assertEquals(QuranListActivity.class.getName(), AppHost.nextStarted(1000).getComponent().getClassName());
        assertEquals(0, prefs.getInt("QuranListActiveTab", -1));
        page.findViewById(R.id.txtHeaderLeft).performClick();
        assertNotNull(AppHost.nextStarted(1000));
        assertEquals(1, prefs.getInt("QuranListActiveTab", -1));
    }

    @Test
    public void ribbonBookmarksThePage() throws Exception {
        PageActivity page = Reader.open("002001");
        // On page 2 the right ribbon is visible; each click toggles the page bookmark, read back
        // through Bookmark.checkPageBookmark.
        View ribbon = page.findViewById(R.id.imgBookmarkRight);
        assertEquals(View.VISIBLE, ribbon.getVisibility());

        ribbon.performClick();
        assertTrue(Bookmark.checkPageBookmark(page, 2));
        ribbon.performClick();
        assertFalse(Bookmark.checkPageBookmark(page, 2));

        // a long press goes to the marks list instead of the reader, and the bookmark stays off
        long down = SystemClock.uptimeMillis();
        // A down, then the looper idled 100 ms past the long-press timeout, then an up at the same
        // point, make a long press instead of a click.
        ribbon.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        ribbon.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        AppHost.idle();
        assertEquals(MarkActivity.class.getName(), AppHost.nextStarted(1000).getComponent().getClassName());
        // The reader finishes itself once it opens the marks list, and the long press leaves the
        // bookmark off.
        assertTrue(page.isFinishing());
        assertFalse(Bookmark.checkPageBookmark(page, 2));
    }

    @Test
    public void settingsChangedInTheSettingsScreenReloadTheText() throws Exception {
        PageActivity page = Reader.open("002003");
        // btnBR opens the settings screen; the view type is changed behind it, and an OK result
        // makes the reader reload in the sura view with Al-Baqarah's 48 page rows.
        page.findViewById(R.id.btnBR).performClick();
        Intent settings = AppHost.nextStarted(1000);
        assertEquals(SettingMiniActivity.class.getName(), settings.getComponent().getClassName());
        prefs.edit().putInt("QuranViewType2", 1).commit();
        shadowOf(page).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(48, ((ListView) page.findViewById(R.id.lstQuranSure)).getCount());
        // Reset to the page view for the rest of the test.
        prefs.edit().putInt("QuranViewType2", 0).commit();

        // btnTL shows the help panel; Back while it shows only hides it, and the activity keeps
        // running.
        page.findViewById(R.id.btnTL).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.pHelp).getVisibility());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, page.findViewById(R.id.pHelp).getVisibility());
        assertFalse(page.isFinishing());
    }

    @Test
    public void pinchEnlargesTheQuranText() throws Exception {
        PageActivity page = Reader.open("001001");
        // The size before the gesture, for comparing afterwards.
        int size = G.fontSize;
        pinch(page, MotionEvent.ACTION_DOWN, 1, 0, 0);
        // The second finger goes down as pointer index 1; ten moves then spread the fingers 10 px
        // further each, from a 20 px gap to 220 px, before that finger lifts.
        pinch(page, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 0, 1);
        for (int i = 1; i <= 10; i++)
            pinch(page, MotionEvent.ACTION_MOVE, 2, 10 * i, i + 1);
        pinch(page, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100, 12);
        assertTrue(G.fontSize > size);
        // The enlarged size is also saved under fontSize.
        assertEquals(G.fontSize, prefs.getInt("fontSize", 0));
    }

    /** A touch event of two fingers on one line, spread apart by 20 + 2 * spread px. */
    private static void pinch(Activity page, int action, int fingers, int spread, int step) {
        // Both pointers are always filled in, even for a one-finger event; obtain reads only the
        // first fingers entries.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            // Finger 0 moves left and finger 1 right by spread around x 160, so at spread 100 they
            // sit at 50 and 270, a 220 px gap.
            at[i].x = i == 0 ? 150 - spread : 170 + spread;
            at[i].y = 200;
            at[i].pressure = 1;
            at[i].size = 1;
        }
        // The down time stays at 1000 while the event time grows 20 ms per step, so the events of
        // one gesture share a start and run in order.
        page.dispatchTouchEvent(MotionEvent.obtain(1000, 1000 + 20L * step, action, fingers, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void pageFontIsDownloadedAndDrawsTheGlyphs() throws Exception {
        // font 0, its lines fitted to the screen (OsmanTahaView)
        prefs.edit().putInt("FontName2ID", 0).putBoolean("OsmanTahaView", true)
                .putBoolean("ShowDownloadTahaFontDialog", true).commit();
        // With ShowDownloadTahaFontDialog on, opening shows the download message; Never turns that
        // preference off.
        PageActivity page = Reader.open("001001");
        assertEquals(page.getString(R.string.توضیحات_دانلود_عثمان_طه), Reader.message());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNever).performClick();
        assertFalse(prefs.getBoolean("ShowDownloadTahaFontDialog", true));

        // Reader.card resolves a path on the test storage; the page font P1.OPG must arrive and
        // the text become visible within 5000 ms.
        File font = Reader.card("Page/P1.OPG");
        assertTrue(AppHost.runUntil(() -> font.exists() && Reader.quranText(page).getVisibility() == View.VISIBLE, 5000));
        TextView quran = Reader.quranText(page);
        QuranWord word = Reader.word(quran, "001002", 1);
        // In this font each word span is a single glyph, the char of its unicode field, followed
        // by a space.
        assertEquals((char) word.unicode + " ", quran.getText().subSequence(word.start, word.end).toString());
    }

    @Test
    public void theFittedLineSizeIsTheSameFromAboveAsFromBelow() throws Exception {
        PageActivity page = Reader.open("002006");
        // FontNames entry 1 is loaded from the assets, and the first call gives the reference size
        // for 3.
        Typeface font = Typeface.createFromAsset(page.getAssets(), "fonts/" + page.getResources().getStringArray(R.array.FontNames)[1]);
        int fromBelow = QuranViewer.calcFontSize(page, 3, font);
        // the size cached for this width, set too large, comes down to the largest that fits
        for (String key : prefs.getAll().keySet())
            if (key.startsWith("TahaFont"))
                prefs.edit().putInt(key, fromBelow + 5).commit();
        // Even with every cached TahaFont entry raised 5 above the reference, the second call
        // returns the same size.
        assertEquals(fromBelow, QuranViewer.calcFontSize(page, 3, font));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The colour of the last foreground span at an offset, as the text is drawn. */
    static int colorAt(TextView view, int offset) {
        Spanned text = (Spanned) view.getText();
        // Only spans covering the single character at offset; with none there the array is empty,
        // and indexing it at -1 throws.
        ForegroundColorSpan[] spans = text.getSpans(offset, offset + 1, ForegroundColorSpan.class);
        return spans[spans.length - 1].getForegroundColor();
    }
}
