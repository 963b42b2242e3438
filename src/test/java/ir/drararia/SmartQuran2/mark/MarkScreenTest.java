/*
 * Drives the marks screen under Robolectric to check its export button and its help panel. Each
 * test starts from AppHost.device() and one throwaway opening of the marks screen, so storage and
 * databases are ready for the model calls. It then seeds bookmarks, notes or tags through the
 * model classes and reopens the screen on a chosen tab with Marks.open. Export runs through the
 * local export helper: it taps export, answers the aye-text dialog, waits for the success toast
 * and reads back the single file with the tab's prefix. Help is checked by its visibility after
 * key events sent by press.
 */
package ir.drararia.SmartQuran2.mark;

import static ir.drararia.SmartQuran2.SetSearchSteps.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ir.drararia.SmartQuran2.AppHost;
import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.model.Bookmark;
import ir.drararia.SmartQuran2.model.NoteAye;
import ir.drararia.SmartQuran2.model.QuranAye;
import ir.drararia.SmartQuran2.model.Tag;

/** The marks screen's own buttons: export of the open tab, and the help panel. */
@RunWith(RobolectricTestRunner.class)
public class MarkScreenTest {

    @Before
    public void device() throws Exception {
        AppHost.device();
        Marks.open(2).finish(); // the marks screen runs G.loadPrefrences: storage and databases
    }

    @Test
    public void exportWritesTheOpenTabsMarksToAFile() throws Exception {
        G.preferences.edit().putString("LastReadSuraye", "002001").commit(); // as the page screen keeps it
        // One mark of each kind (a bookmark, a note and a tag link), so each export below finds
        // exactly one entry of its own tab.
        Bookmark.addBookmark("002003");
        NoteAye.addNote("حمد خدا", "001002");
        Tag.addTagSuraye("001005", Tag.addTag("صبر", 0xFF43A047));
        // Tab 2 is the bookmark tab, which is the one exported first with the prefix Bookmark_.
        MarkActivity mark = Marks.open(2);

        // with the aye text
        String bookmarks = export(mark, R.id.btnOK, "Bookmark_");
        // Answering OK includes the aye text, so the file holds a byte order mark, the aye's title
        // line with its code in brackets, and then the aye text.
        assertTrue(bookmarks.startsWith("\uFEFF" + QuranAye.getSurayeTitle(mark, "002003") + " (002003)\n"
                + QuranAye.getText(mark, "002003") + "\n"));
        // Once the file is written, the screen starts an ACTION_EDIT intent of type text/plain to
        // open it.
        Intent opened = AppHost.nextStarted(1000);
        assertEquals(Intent.ACTION_EDIT, opened.getAction());
        assertEquals("text/plain", opened.getType());

        // without it
        Marks.tab(mark, 1);
        // On the notes tab, Cancel leaves out the aye text, so two blank lines stand where it
        // would be and the note text follows.
        String notes = export(mark, R.id.btnCancel, "Note_");
        assertTrue(notes.startsWith("\uFEFF" + QuranAye.getSurayeTitle(mark, "001002") + " (001002)\n\n\nحمد خدا"));
        assertFalse(notes.contains(QuranAye.getText(mark, "001002")));

        Marks.tab(mark, 0);
        // Tag exports are grouped by tag: the tag title in «» heads its group, and the title line
        // of each tagged aye follows it.
        String tags = export(mark, R.id.btnCancel, "Tag_");
        assertTrue(tags.startsWith("\uFEFF«صبر»\n" + QuranAye.getSurayeTitle(mark, "001005") + " (001005)"));
    }

    @Test
    public void exportRefusesATabWithNothingToExport() throws Exception {
        // The last-read aye is set and there is one note, but no bookmark, so the bookmark tab has
        // only its last-read row.
        G.preferences.edit().putString("LastReadSuraye", "002001").commit();
        NoteAye.addNote("حمد خدا", "001002");
        MarkActivity mark = Marks.open(2);

        // the last-read row alone is not exported
        Marks.click(mark.findViewById(R.id.txtBookmark));
        assertEquals(mark.getString(R.string.بدون_دیتا_برای_صدور), message());

        // nor a list just emptied with "delete all"
        Marks.tab(mark, 1);
        // On the notes tab, txtLastRead asks to delete the whole list and btnOK confirms, so the
        // export that follows sees an empty list.
        Marks.click(mark.findViewById(R.id.txtLastRead));
        Marks.clickDialog(R.id.btnOK);
        Marks.click(mark.findViewById(R.id.txtBookmark));
        assertEquals(mark.getString(R.string.بدون_دیتا_برای_صدور), message());
    }

    @Test
    public void helpShowsOnTheSecondOpeningAndOnItsButton() throws Exception {
        // Setup already opened the screen once, so this is its second opening, and on that opening
        // the panel shows by itself.
        MarkActivity mark = Marks.open(2);
        View help = mark.findViewById(R.id.pHelp);
        assertEquals(View.VISIBLE, help.getVisibility());
        // back closes the panel first, then the screen
        press(mark, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, help.getVisibility());
        assertFalse(mark.isFinishing());
        press(mark, KeyEvent.KEYCODE_BACK);
        assertTrue(mark.isFinishing());

        // A third opening does not show the panel until btnTL is tapped, and the menu key then
        // hides it again.
        mark = Marks.open(2);
        help = mark.findViewById(R.id.pHelp);
        assertEquals(View.GONE, help.getVisibility());
        Marks.click(mark.findViewById(R.id.btnTL));
        assertEquals(View.VISIBLE, help.getVisibility());
        press(mark, KeyEvent.KEYCODE_MENU);
        assertEquals(View.GONE, help.getVisibility());
    }

    /** Taps export, answers the aye-text question and waits for the file the task writes. */
    private static String export(MarkActivity mark, int answer, String prefix) throws Exception {
        // txtBookmark acts as the export button, and its first step is the question whether to
        // include the aye text.
        Marks.click(mark.findViewById(R.id.txtBookmark));
        assertEquals(mark.getString(R.string.تایید_درج_متن_آیه_صدور), message());
        // Clearing the toasts lets the wait below see only this export's toast, not the one left
        // by an earlier export in the same test.
        ShadowToast.reset();
        Marks.clickDialog(answer);
        // The file is written after the dialog closes, so the test keeps running until a toast
        // exists, with 10_000 as the limit.
        assertTrue(AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10_000));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(mark.getString(R.string.صدور_موفق)));
        // Exports go to G.WRITABLE_PATH with its Data/ segment removed. Filtering by prefix picks
        // this tab's file, and exactly one must match.
        File[] files = new File(G.WRITABLE_PATH.replace("Data/", "")).listFiles((dir, name) -> name.startsWith(prefix));
        assertNotNull(files);
        assertEquals(1, files.length);
        return new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
    }

    private static void press(MarkActivity mark, int key) {
        // Only ACTION_DOWN is sent, and idle runs whatever the screen posted in response before
        // the caller checks visibility.
        mark.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        AppHost.idle();
    }
}
