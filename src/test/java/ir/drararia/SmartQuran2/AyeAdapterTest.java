/*
 * Drives the search screen under Robolectric and checks what a result row does when its icon or
 * the row itself gets a tap or a long tap, along with the bottom sheet, screens and share chooser
 * those lead to. searched opens the search screen on a tab and runs a search through the static
 * fields of the matching fragment, so a test calls SetSearchSteps.device first. choose and row
 * both let the main looper run before they read views, because clicks post their work. The first
 * test relies on its steps running in order, since bookmark and tag state carry from one assertion
 * to the next.
 */
package ir.drararia.SmartQuran2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import ir.drararia.SmartQuran2.mark.NoteActivity;
import ir.drararia.SmartQuran2.mark.TagSelectActivity;
import ir.drararia.SmartQuran2.model.Bookmark;
import ir.drararia.SmartQuran2.model.Tag;
import ir.drararia.SmartQuran2.page.PageActivity;
import ir.drararia.SmartQuran2.search.SearchActivity;
import ir.drararia.SmartQuran2.search.SearchQuranFragment;
import ir.drararia.SmartQuran2.search.SearchTarjomeFragment;

/** A search result row (AyeAdapter): bookmark, note, tags, share and the way to the Quran page. */
@RunWith(RobolectricTestRunner.class)
public class AyeAdapterTest {

    /** The search screen as the page screen starts it on a tab, after a search for the text. */
    private static SearchActivity searched(int tab, String text) throws Exception {
        // Only tab 3 selects the Quran-text fragment below, and every other value drives the
        // translation fragment's field and button, so callers pass 3 or 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        intent.putExtra("ACTIVE_TAB", tab);
        SearchActivity search = AppHost.open(intent);
        (tab == 3 ? SearchQuranFragment.edtSearchText : SearchTarjomeFragment.edtSearchText).setText(text);
        (tab == 3 ? SearchQuranFragment.btnSearch : SearchTarjomeFragment.btnSearch).performClick();
        // Lets the work posted by the search click finish, so the fragment's result list is filled
        // before the screen is returned.
        AppHost.idle();
        return search;
    }

    /** Taps an item of the bottom sheet showing last. */
    private static void choose(int item) {
        // The sheet is taken as the most recently shown dialog, so any older sheet that is still
        // showing is ignored.
        Dialog sheet = ShadowDialog.getLatestDialog();
        GridView grid = sheet.findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        // Items are matched by menu id rather than by position, and every match is clicked. If
        // nothing matches, no click happens and the caller's next assertion fails.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((MenuItem) grid.getAdapter().getItem(i)).getItemId() == item)
                grid.performItemClick(grid.getChildAt(i), i, grid.getAdapter().getItemId(i));
        AppHost.idle();
    }

    /**
     * Idling first means each call sees the row as redrawn after the previous action. The first
     * row is the aya 001002 that the assertions expect.
     */
    private static View row(ListView list) {
        AppHost.idle();
        return list.getChildAt(0);
    }

    @Test
    public void resultRowActions() throws Exception {
        SetSearchSteps.device();
        SearchActivity search = searched(3, "الحمد");
        ListView list = SearchQuranFragment.lstSearch;

        // A tap on the icon toggles the bookmark: the first tap adds 001002 and the second removes
        // it, so these two checks must stay in this order.
        row(list).findViewById(R.id.imgRowAye).performClick();
        assertTrue(Bookmark.checkBookmark("001002"));
        row(list).findViewById(R.id.imgRowAye).performClick();
        assertFalse(Bookmark.checkBookmark("001002"));

        // A long tap on the icon opens the note screen for a result instead.
        // SetSearchSteps.started returns the last activity the search screen started for a result.
        row(list).findViewById(R.id.imgRowAye).performLongClick();
        IntentForResult note = SetSearchSteps.started(search);
        assertEquals(4010, note.requestCode);
        assertEquals(NoteActivity.class.getName(), note.intent.getComponent().getClassName());
        assertEquals("001002", note.intent.getStringExtra("Suraye"));

        // A long tap on the whole row opens the page screen at the aya. It carries the search text
        // and has Select set.
        row(list).performLongClick();
        IntentForResult page = SetSearchSteps.started(search);
        assertEquals(6010, page.requestCode);
        assertEquals(PageActivity.class.getName(), page.intent.getComponent().getClassName());
        assertEquals("001002", page.intent.getStringExtra("Pos"));
        assertEquals("الحمد", page.intent.getStringExtra("Search"));
        assertTrue(page.intent.getBooleanExtra("Select", false));

        // A plain tap opens the bottom sheet, and its bookmark item adds back the bookmark that
        // the second icon tap removed.
        row(list).performClick();
        choose(R.id.itemBookmarkAye);
        assertTrue(Bookmark.checkBookmark("001002"));

        // tags: the sheet opens the tag picker; its answer is saved by the search screen and shown on the row
        int tag = Tag.addTag("خانواده", Color.RED);
        row(list).performClick();
        choose(R.id.itemTagAye);
        IntentForResult tags = SetSearchSteps.started(search);
        assertEquals(4020, tags.requestCode);
        assertEquals(TagSelectActivity.class.getName(), tags.intent.getComponent().getClassName());
        Intent picked = new Intent().putExtra("TagsStr", tag + ",").putExtra("Suraye", "001002");
        // Delivers the picker's answer to the search screen as the system would after the picker
        // finishes. Saving happens there, not in the adapter.
        shadowOf(search).receiveResult(tags.intent, Activity.RESULT_OK, picked);
        assertEquals(tag, Tag.getTagedList("001002").get(0).tagId);
        // Reading the row again shows that the list was redrawn with the saved tag.
        TextView tagText = row(list).findViewById(R.id.txtRowTag);
        assertEquals(View.VISIBLE, tagText.getVisibility());
        assertTrue(tagText.getText().toString().contains("خانواده"));
    }

    @Test
    public void translationRowSharesTheAyeWithItsTranslation() throws Exception {
        SetSearchSteps.device();
        SearchActivity search = searched(1, "ستایش");
        row(SearchTarjomeFragment.lstSearch).performClick();
        choose(R.id.itemShareAye);
        // Share goes through a chooser that wraps the send intent, so the shared text is read from
        // EXTRA_INTENT inside it.
        Intent chooser = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("ستایش مخصوص خداوندی"));
    }
}
