/*
 * Tests what touching the reader's words and its toolbar does. Each test commits
 * SmartShortActionID, SmartLongActionIDv8 or a TOOLBAR_ACTIONn setting, opens PageActivity through
 * Reader, then drives it with Reader.tapWord, bottom-sheet picks or toolbar clicks. The checks
 * read shared state: G.LastReadSuraye and G.player, Bookmark's stored marks, PageActivity's static
 * word selection, settings written back and the next intent started. The quick-action buttons read
 * their TOOLBAR_ACTION setting when clicked, as the loop that changes TOOLBAR_ACTION0 without
 * reopening shows.
 */
package ir.drararia.SmartQuran2.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import dev.jalvirex.khatm.Quran.KhatmShakhsiActivity;
import ir.drararia.SmartQuran2.AppHost;
import ir.drararia.SmartQuran2.EstekhareActivity;
import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.model.Bookmark;
import ir.drararia.SmartQuran2.model.Playlist;
import ir.drararia.SmartQuran2.model.QuranWord;
import ir.drararia.SmartQuran2.download.DownloadActivity;
import ir.drararia.SmartQuran2.majlesi.MajlesiSessionActivity;
import ir.drararia.SmartQuran2.mark.NoteActivity;
import ir.drararia.SmartQuran2.mark.TagSelectActivity;
import ir.drararia.SmartQuran2.search.SearchActivity;
import ir.drararia.photoeditor.EditImageActivity;

/** Taps on the words (SmartShortActionID, SmartLongActionIDv8), the aye menu and the toolbar's quick actions. */
@RunWith(RobolectricTestRunner.class)
public class WordActionsTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        prefs = Reader.device();
    }

    @Test
    public void shortTapSelectsOrPlaysAsTheSettingSays() throws Exception {
        // Short action 0 only selects: the tapped aye becomes the last read one and the player
        // stays at STOP.
        prefs.edit().putInt("SmartShortActionID", 0).commit();
        PageActivity page = Reader.open("001001");
        TextView quran = Reader.quranText(page);
        Reader.tapWord(quran, Reader.word(quran, "001005", 1), false);
        // runUntil polls for up to 3000 ms because the tap is handled through the main looper.
        assertTrue(AppHost.runUntil(() -> "001005".equals(G.LastReadSuraye), 3000));
        assertEquals("STOP", G.player.getPlayStopPause());

        // 1: the aye is played; the word-by-word reciter 500 plays the word alone, and only the word is lit
        prefs.edit().putInt("SmartShortActionID", 1).putInt("ReciterID2", 500).commit();
        // Opened again so the reader is built with the new short action and reciter.
        page = Reader.open("001001");
        quran = Reader.quranText(page);
        QuranWord word = Reader.word(quran, "001002", 1);
        Reader.tapWord(quran, word, false);
        // A one-item playlist shows that only the tapped word's aye is queued.
        assertTrue(AppHost.runUntil(() -> G.player.getPlayLists().size() == 1 && "001002".equals(G.LastReadSuraye), 3000));
        Playlist item = G.player.getPlayLists().get(0);
        assertEquals(500, item.getReciter().id);
        // currentWordSelection is static on PageActivity, so it holds the latest tap's focus: here
        // one word, the tapped one.
        assertEquals(1, PageActivity.currentWordSelection.getFocusedWords().size());
        assertEquals(word.wordId, PageActivity.currentWordSelection.getFocusedWords().get(0).wordId);
    }

    @Test
    public void longPressOpensTheAyeMenu() throws Exception {
        PageActivity page = Reader.open("002002");
        TextView quran = Reader.quranText(page);
        // With the long action left at 8 by Reader.device(), a long press opens the aye's bottom
        // sheet; 002004 is on the page opened at 002002.
        Reader.tapWord(quran, Reader.word(quran, "002004", 1), true);
        assertEquals("002004", G.LastReadSuraye);
        Reader.sheetItem(R.id.itemBookmarkAye);
        assertTrue(Bookmark.checkBookmark("002004"));

        // a bookmarked aye gets the menu that removes it
        Reader.tapWord(Reader.quranText(page), Reader.word(Reader.quranText(page), "002004", 1), true);
        Reader.sheetItem(R.id.itemRemoveBookmarkAye);
        assertFalse(Bookmark.checkBookmark("002004"));

        Reader.tapWord(Reader.quranText(page), Reader.word(Reader.quranText(page), "002004", 1), true);
        Reader.sheetItem(R.id.itemShareAye);
        Intent chooser = AppHost.nextStarted(1000);
        // The share goes through a chooser, whose wrapped intent is read from EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("بِالْآخِرَةِ"));

        Reader.tapWord(Reader.quranText(page), Reader.word(Reader.quranText(page), "002004", 1), true);
        Reader.sheetItem(R.id.itemPlayPage);
        // Playing from the menu starts PlayRangeActivity at the pressed aye.
        Intent range = AppHost.nextStarted(1000);
        assertEquals(PlayRangeActivity.class.getName(), range.getComponent().getClassName());
        assertEquals("002004", range.getStringExtra("FromSuraye"));
    }

    @Test
    public void sharesTheAyeAsAnImage() throws Exception {
        PageActivity reader = Reader.open("001002");
        Reader.tapWord(Reader.quranText(reader), Reader.word(Reader.quranText(reader), "001002", 1), true);
        Reader.sheetItem(R.id.itemShareAyeWithBorder);
        EditImageActivity editor = AppHost.open(AppHost.nextStarted(1000));
        assertTrue(((TextView) editor.findViewById(R.id.txtTextFa)).getText().toString().contains("ستایش مخصوص خداوندی"));
        // The editor's heading names the sura and the aye number.
        assertEquals("سوره فاتحه (آیه ۲)", ((TextView) editor.findViewById(R.id.txtTextSuraye)).getText().toString());

        View image = editor.findViewById(R.id.pImage);
        RecyclerView wallpapers = editor.findViewById(R.id.rvWallpaper);
        // Tapping wallpaper 1 must give the image panel a background before it is shared.
        wallpapers.getChildAt(1).performClick();
        assertTrue(image.getBackground() != null);
        editor.findViewById(R.id.btnShare).performClick();
        Intent share = AppHost.nextStarted(1000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        Uri png = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The PNG is shared through the app's content provider, not as a file path.
        assertEquals("ir.drararia.SmartQuran2.provider", png.getAuthority());
        // The image is also written as aye.png in the app's external files folder.
        assertTrue(new File(editor.getExternalFilesDir(null), "aye.png").length() > 0);
    }

    @Test
    public void longPressRunsTheChosenLongAction() throws Exception {
        // Long action 5 toggles the aye's bookmark: the first press adds it and the second removes
        // it.
        prefs.edit().putInt("SmartLongActionIDv8", 5).commit();
        PageActivity page = Reader.open("001001");
        Reader.tapWord(Reader.quranText(page), Reader.word(Reader.quranText(page), "001003", 1), true);
        assertTrue(Bookmark.checkBookmark("001003"));
        Reader.tapWord(Reader.quranText(page), Reader.word(Reader.quranText(page), "001003", 1), true);
        assertFalse(Bookmark.checkBookmark("001003"));
    }

    @Test
    public void toolbarButtonIsChosenRunAndCleared() throws Exception {
        PageActivity page = Reader.open("001006");
        View button = page.findViewById(R.id.btnToolbar2);
        // With no action set yet, a click shows a list of 16 actions; the item is picked at
        // position TOOL_BOOKMARK and that same value is saved, so list positions match the TOOL_
        // constants.
        button.performClick();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        ListView actions = choose.findViewById(R.id.lstDialog);
        assertEquals(16, actions.getCount());
        actions.performItemClick(null, PageActivity.TOOL_BOOKMARK, PageActivity.TOOL_BOOKMARK);
        assertEquals(PageActivity.TOOL_BOOKMARK, prefs.getInt("TOOLBAR_ACTION2", -1));

        // Now that an action is set, the click runs it on the current aye.
        button.performClick();
        assertTrue(Bookmark.checkBookmark("001006"));

        // the translation pane is hidden and shown again
        prefs.edit().putInt("TOOLBAR_ACTION3", PageActivity.TOOL_SHOW_TRANSLATE).commit();
        page = Reader.open("001006");
        page.findViewById(R.id.btnToolbar3).performClick();
        AppHost.idle();
        // Hiding leaves the pane 0 pixels high and saves DetailNoneAyePage as 0; showing it again
        // restores the 2 set by Reader.device().
        assertEquals(0, page.findViewById(R.id.lstDetail).getHeight());
        assertEquals(0, prefs.getInt("DetailNoneAyePage", -1));
        page.findViewById(R.id.btnToolbar3).performClick();
        AppHost.idle();
        assertTrue(page.findViewById(R.id.lstDetail).getHeight() > 0);
        assertEquals(2, prefs.getInt("DetailNoneAyePage", -1));

        page.findViewById(R.id.btnToolbar3).performLongClick();
        // The default of 0 means a -1 here proves the long press wrote the cleared value.
        assertEquals(-1, prefs.getInt("TOOLBAR_ACTION3", 0));
    }

    @Test
    public void toolbarModesHideTheWordsAndShowTheMarks() throws Exception {
        prefs.edit().putInt("TOOLBAR_ACTION0", PageActivity.TOOL_HEFZ).putInt("TOOLBAR_ACTION1", PageActivity.TOOL_SHOW_MARK)
                .putBoolean("ShowMarks", true).putBoolean("HefzMode", false).commit();
        // The reader is opened once before the bookmark is added and again after, so the second
        // page is drawn with the mark already stored.
        Reader.open("001002");
        Bookmark.addBookmark("001004");
        PageActivity page = Reader.open("001002");
        TextView quran = Reader.quranText(page);
        int start = Reader.word(quran, "001004", 1).start;
        // The bookmark's background is the BookmarkColor setting, or 0xffe6d6c6 when it is unset,
        // as the getInt default says.
        assertEquals(prefs.getInt("BookmarkColor", 0xffe6d6c6), background(quran, start));

        // memorising: the words of the other ayat take the page's colour
        page.findViewById(R.id.btnToolbar0).performClick();
        assertTrue(prefs.getBoolean("HefzMode", false));
        AppHost.idle();
        quran = Reader.quranText(page);
        // In memorising mode a word of another aye is drawn in G.BackgroundColor, so it does not
        // show against the page.
        assertEquals(G.BackgroundColor, PageActivityTest.colorAt(quran, Reader.word(quran, "001005", 1).start));

        page.findViewById(R.id.btnToolbar1).performClick();
        assertFalse(prefs.getBoolean("ShowMarks", true));
        AppHost.idle();
        quran = Reader.quranText(page);
        // With marks off, the helper finds no background span and returns 0.
        assertEquals(0, background(quran, Reader.word(quran, "001004", 1).start));
    }

    @Test
    public void toolbarOpensTheAppsScreens() throws Exception {
        // screens and actions are matched by index, so both arrays must keep the same order.
        Class<?>[] screens = {NoteActivity.class, TagSelectActivity.class, KhatmShakhsiActivity.class, SearchActivity.class,
                EstekhareActivity.class, DownloadActivity.class, MajlesiSessionActivity.class};
        int[] actions = {PageActivity.TOOL_NOTE, PageActivity.TOOL_TAG, PageActivity.TOOL_KHATM, PageActivity.TOOL_SEARCH,
                PageActivity.TOOL_ESTEKHARE, PageActivity.TOOL_DOWNLOAD, PageActivity.TOOL_MAJLESI};
        PageActivity page = Reader.open("001003");
        for (int i = 0; i < actions.length; i++) {
            prefs.edit().putInt("TOOLBAR_ACTION0", actions[i]).commit();
            page.findViewById(R.id.btnToolbar0).performClick();
            Intent started = AppHost.nextStarted(1000);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Only the first two screens, note and tag, are checked for the current aye in their
            // Suraye extra.
            if (i < 2)
                assertEquals("001003", started.getStringExtra("Suraye"));
        }
    }

    @Test
    public void aTapRightAfterASwipeIsHarmless() throws Exception {
        PageActivity page = Reader.open("001001");
        TextView quran = Reader.quranText(page);
        long now = SystemClock.uptimeMillis();
        // DOWN at y 40, a MOVE to y 200 and UP make a vertical swipe; 40 ms later a tap lands at
        // the start point, and the page must stay open.
        quran.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 40, 0));
        quran.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_MOVE, 100, 200, 0));
        quran.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 100, 200, 0));
        quran.dispatchTouchEvent(MotionEvent.obtain(now + 100, now + 100, MotionEvent.ACTION_DOWN, 100, 40, 0));
        quran.dispatchTouchEvent(MotionEvent.obtain(now + 100, now + 150, MotionEvent.ACTION_UP, 100, 40, 0));
        AppHost.idle();
        assertFalse(page.isFinishing());
    }

    private static int background(TextView view, int offset) {
        Spanned text = (Spanned) view.getText();
        BackgroundColorSpan[] spans = text.getSpans(offset, offset + 1, BackgroundColorSpan.class);
        // Of the spans covering the character, the last returned is taken; 0 means no background
        // span.
        return spans.length == 0 ? 0 : spans[spans.length - 1].getBackgroundColor();
    }
}
