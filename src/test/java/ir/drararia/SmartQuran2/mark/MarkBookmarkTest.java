/*
 * Exercises bookmarks in the marks screen through the shared Marks helper: toggling an aye
 * bookmark from a note row, removing page bookmarks, the bookmark tab's sort choices with the
 * last-read entry first, and clearing that empties only the open tab. Each test adds data through
 * the model classes, then opens MarkActivity on a tab number: 0 for tags, 1 for notes and 2 for
 * bookmarks. Lists and empty views are read from the fragments' static fields.
 */
package ir.drararia.SmartQuran2.mark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ir.drararia.SmartQuran2.AppHost;
import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.model.Bookmark;
import ir.drararia.SmartQuran2.model.NoteAye;
import ir.drararia.SmartQuran2.model.Tag;

/** Aye and page bookmarks in the marks screen (the bookmark tab and the bookmark icon of every mark row). */
@RunWith(RobolectricTestRunner.class)
public class MarkBookmarkTest {

    @Before
    public void device() throws Exception {
        AppHost.device();
        // The marks screen runs G.loadPrefrences itself; the first opening builds the storage and databases.
        Marks.open(2).finish();
    }

    @Test
    public void ayeBookmarkIsToggledListedAndRemoved() throws Exception {
        // A note on 001002 gives the notes tab a row whose icon can be clicked.
        NoteAye.addNote("یادداشت", "001002");
        MarkActivity mark = Marks.open(1);

        // the bookmark icon of the note row marks the aye
        Marks.click(Marks.row(MarkNoteFragment.lstMarks, 0).findViewById(R.id.imgRowAye));
        assertTrue(Bookmark.checkBookmark("001002"));

        Marks.tab(mark, 2);
        ListView list = MarkBookmarkFragment.lstMarks;
        assertEquals(1, list.getAdapter().getCount());
        // The aye number shows the aye before the sure, so 001002 appears as (2/1).
        assertEquals(" (2/1)", Marks.rowText(Marks.row(list, 0), R.id.txtRowAyeNumber));

        // in the bookmark list the same icon removes the bookmark and its row
        Marks.click(Marks.row(list, 0).findViewById(R.id.imgRowAye));
        assertFalse(Bookmark.checkBookmark("001002"));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void pageBookmarkIsListedAndRemoved() throws Exception {
        // A page bookmark has no suraye; shown() prints it with an empty id.
        Bookmark.addPageBookmark(null, 2);
        Marks.open(2);
        ListView list = MarkBookmarkFragment.lstMarks;

        View row = Marks.row(list, 0);
        // A page row shows its page part, labelled with the page number.
        assertEquals(View.VISIBLE, row.findViewById(R.id.rowPage).getVisibility());
        assertEquals("صفحه 2", Marks.rowText(row, R.id.txtRowPage));

        Marks.click(row.findViewById(R.id.imgRowPage));
        assertFalse(Bookmark.checkPageBookmark(null, 2));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void lastReadComesFirstInEveryOrder() throws Exception {
        Bookmark.addBookmark("002003");
        Thread.sleep(1100); // creation times are kept to the second
        Bookmark.addBookmark("001005");
        Bookmark.addPageBookmark(null, 1);
        // The last-read entry is built from this preference and comes out as the first row.
        G.preferences.edit().putString("LastReadSuraye", "002001").commit(); // as the page screen keeps it
        Marks.firstSortChoices("Mark");
        Marks.open(2);

        // by position, ascending (the first choice): last read, the page, then ayat in Quran order
        assertEquals(Arrays.asList("002001:605", ":1", "001005:0", "002003:0"), shown());
        Marks.click(MarkBookmarkFragment.pSortOrder);
        // Reversing the order moves only the ayat; the last-read row and the page row keep the
        // first two places.
        assertEquals(Arrays.asList("002001:605", ":1", "002003:0", "001005:0"), shown());

        // by the time they were made, descending then ascending
        Marks.click(MarkBookmarkFragment.pSortType);
        assertEquals("002001:605", shown().get(0));
        // Newest first puts 001005, made later, before 002003.
        assertTrue(shown().indexOf("001005:0") < shown().indexOf("002003:0"));
        Marks.click(MarkBookmarkFragment.pSortOrder);
        assertEquals("002001:605", shown().get(0));
        assertTrue(shown().indexOf("002003:0") < shown().indexOf("001005:0"));

        // both choices are kept for the next start of the app
        assertEquals(0, G.preferences.getInt("SortOrderIDMark", -1));
        assertEquals(1, G.preferences.getInt("SortTypeIDMark", -1));
    }

    @Test
    public void clearAllEmptiesOnlyTheOpenTab() throws Exception {
        Bookmark.addBookmark("002003");
        Bookmark.addPageBookmark(null, 2);
        NoteAye.addNote("یادداشت", "001002");
        // addTag returns the new tag's id, which links the tag to aye 001003.
        int tag = Tag.addTag("صبر", 0xFF43A047);
        Tag.addTagSuraye("001003", tag);
        MarkActivity mark = Marks.open(2);

        // "No" keeps everything
        Marks.click(mark.findViewById(R.id.txtLastRead));
        Marks.clickDialog(R.id.btnCancel);
        assertTrue(Bookmark.checkBookmark("002003"));

        Marks.click(mark.findViewById(R.id.txtLastRead));
        Marks.clickDialog(R.id.btnOK);
        assertFalse(Bookmark.checkBookmark("002003"));
        assertFalse(Bookmark.checkPageBookmark(null, 2));
        assertEquals(View.VISIBLE, MarkBookmarkFragment.empty.getVisibility());
        // The note survives clearing the bookmark tab.
        assertEquals("یادداشت", NoteAye.loadNote("001002"));

        Marks.tab(mark, 1);
        Marks.click(mark.findViewById(R.id.txtLastRead));
        Marks.clickDialog(R.id.btnOK);
        // A removed note reads back as an empty string.
        assertEquals("", NoteAye.loadNote("001002"));
        assertEquals(View.VISIBLE, MarkNoteFragment.empty.getVisibility());
        // getTagedCVS lists the aye's tag ids, each followed by a comma, so one tag reads as the
        // id and a comma.
        assertEquals(tag + ",", Tag.getTagedCVS("001003"));

        // the tag tab clears the links, the tags stay
        Marks.tab(mark, 0);
        Marks.click(mark.findViewById(R.id.txtLastRead));
        Marks.clickDialog(R.id.btnOK);
        assertEquals("", Tag.getTagedCVS("001003"));
        // The tag itself is still listed after its link is cleared.
        assertEquals(1, Tag.getTagList().size());
        assertEquals(View.VISIBLE, MarkTagFragment.empty.getVisibility());
    }

    private static List<String> shown() {
        List<String> rows = new ArrayList<>();
        ListView list = MarkBookmarkFragment.lstMarks;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Bookmark b = (Bookmark) list.getAdapter().getItem(i);
            rows.add((b.suraye == null ? "" : b.suraye) + ":" + b.page);
        }
        return rows;
    }
}
