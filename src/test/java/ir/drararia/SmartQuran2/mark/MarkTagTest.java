/*
 * Exercises tags across three screens: TagCreateActivity makes or edits a tag, TagSelectActivity
 * ticks tags for an aye or for a filter, and the tag tab of the marks screen lists tagged ayat.
 * Screens are chained the way the app chains them. A tap records a start-for-result,
 * Marks.openStarted checks its request code and opens it, and Marks.returnResult hands the child's
 * result back to its parent. State is checked both in the model (Tag, TagAye) and in rows the
 * adapters draw, through tagRow and shown.
 */
package ir.drararia.SmartQuran2.mark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.drararia.SmartQuran2.AppHost;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.CircleButton;
import ir.drararia.SmartQuran2.model.NoteAye;
import ir.drararia.SmartQuran2.model.Tag;
import ir.drararia.SmartQuran2.model.TagAye;

/** Tags: made and edited in TagCreateActivity, picked in TagSelectActivity, listed in the tag tab. */
@RunWith(RobolectricTestRunner.class)
public class MarkTagTest {

    @Before
    public void device() throws Exception {
        AppHost.device();
        Marks.open(2).finish(); // the marks screen runs G.loadPrefrences: storage and databases
    }

    @Test
    public void tagIsMadeAndGivenToAnAyeFromItsRow() throws Exception {
        // The note gives the notes tab (tab 1) a row, and that row's bottom sheet offers tagging.
        NoteAye.addNote("یادداشت", "002003");
        MarkActivity mark = Marks.open(1);

        // A tap on the note row opens its sheet, and itemTagAye starts the picker with request
        // code 4020.
        Marks.click(Marks.row(MarkNoteFragment.lstMarks, 0));
        Marks.pickSheetItem(R.id.itemTagAye);
        TagSelectActivity select = Marks.openStarted(mark, 4020);
        // No tag exists yet, so the picker shows its empty view.
        assertEquals(View.VISIBLE, select.findViewById(R.id.txtEmptyTag).getVisibility());

        // The footer starts TagCreateActivity with request code 750 to make a new tag, while the
        // edit icon further down uses 650.
        Marks.click(select.findViewById(R.id.txtAddFooter));
        TagCreateActivity create = Marks.openStarted(select, 750);
        ((EditText) create.findViewById(R.id.edtTagTitle)).setText("صبر");
        // The test expects colour button cbtC3 to store 0xFF43A047 as the tag colour.
        Marks.click(create.findViewById(R.id.cbtC3));
        Marks.click(create.findViewById(R.id.btnOK));
        assertTrue(create.isFinishing());
        // Only after the result comes back does the picker show the new tag, and it arrives
        // already ticked.
        Marks.returnResult(select, create);

        Tag made = Tag.getTagList().get(0);
        assertEquals("صبر", made.title);
        assertEquals(0xFF43A047, made.tagColor);
        assertTrue(select.tagAdptr.tags.get(0).selected);

        Marks.click(select.findViewById(R.id.btnOK));
        Marks.returnResult(mark, select);
        // An aye's tag ids come back as a comma-terminated list, so a single tag gives its id
        // followed by a comma.
        assertEquals(made.tagId + ",", Tag.getTagedCVS("002003"));
        // The note row shows the tag title with a space on each side.
        assertEquals(" صبر ", Marks.rowText(Marks.row(MarkNoteFragment.lstMarks, 0), R.id.txtRowTag));
        mark.finish();

        // the tag tab lists the aye; untick it in the same way and the aye loses the tag
        mark = Marks.open(0);
        // Tab 0 is the tag tab, and its list items are TagAye objects carrying the aye code in
        // suraye.
        assertEquals("002003", ((TagAye) MarkTagFragment.lstMarks.getAdapter().getItem(0)).suraye);
        Marks.click(Marks.row(MarkTagFragment.lstMarks, 0));
        Marks.pickSheetItem(R.id.itemTagAye);
        select = Marks.openStarted(mark, 4020);
        // Clicking cbTagColor toggles the tick. Unticking the only tag and pressing OK leaves the
        // aye with an empty list and the tag tab with its empty view.
        Marks.click(tagRow(select, 0).findViewById(R.id.cbTagColor));
        Marks.click(select.findViewById(R.id.btnOK));
        Marks.returnResult(mark, select);
        assertEquals("", Tag.getTagedCVS("002003"));
        assertEquals(View.VISIBLE, MarkTagFragment.empty.getVisibility());
    }

    @Test
    public void tagIsRenamedRecolouredAndDeleted() throws Exception {
        // Three tags with only the first linked to an aye, so deleting an unused tag can be
        // compared with deleting one in use.
        int patience = Tag.addTag("صبر", 0xFF43A047);
        Tag.addTag("شکر", 0xFFFB8C00);
        Tag.addTag("توبه", 0xFF8E24AA);
        Tag.addTagSuraye("002003", patience);
        // The picker is opened for a different aye with no tags (TagsStr empty), so nothing starts
        // ticked.
        TagSelectActivity select = openSelect("001002", "");

        // The edit icon starts TagCreateActivity with request code 650 and fills in the tag's
        // current title.
        Marks.click(tagRow(select, 0).findViewById(R.id.imgEditTag));
        TagCreateActivity edit = Marks.openStarted(select, 650);
        EditText title = edit.findViewById(R.id.edtTagTitle);
        assertEquals("صبر", title.getText().toString());
        // another tag's title is refused, an empty one is pointed out
        title.setText("شکر");
        Marks.click(edit.findViewById(R.id.btnOK));
        assertFalse(edit.isFinishing());
        title.setText("");
        Marks.click(edit.findViewById(R.id.btnOK));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.txtTagError).getVisibility());
        // After the rename and cbtC5, the stored colour is compared with the button's own getColor
        // rather than a literal.
        title.setText("صبر و شکیبایی");
        Marks.click(edit.findViewById(R.id.cbtC5));
        Marks.click(edit.findViewById(R.id.btnOK));
        assertTrue(edit.isFinishing());
        Marks.returnResult(select, edit);
        assertEquals("صبر و شکیبایی", Tag.getTag(patience).title);
        assertEquals(((CircleButton) edit.findViewById(R.id.cbtC5)).getColor(), Tag.getTag(patience).tagColor);
        assertEquals("صبر و شکیبایی", Marks.rowText(tagRow(select, 0), R.id.txtTagTitle));

        // a new colour under its own title is accepted
        Marks.click(tagRow(select, 0).findViewById(R.id.imgEditTag));
        edit = Marks.openStarted(select, 650);
        // Keeping the tag's own title does not count as a clash with itself, so a colour-only
        // change finishes the screen.
        Marks.click(edit.findViewById(R.id.cbtC0));
        Marks.click(edit.findViewById(R.id.btnOK));
        assertTrue(edit.isFinishing());
        // This is checked before returnResult, so the edit screen has written the change to the
        // model by the time it finishes.
        assertEquals(0xFFE53935, Tag.getTag(patience).tagColor);
        Marks.returnResult(select, edit);

        // an unused tag goes at once and the other ticks stay
        Marks.click(tagRow(select, 2).findViewById(R.id.cbTagColor));
        Marks.click(tagRow(select, 1).findViewById(R.id.imgRemoveTag));
        assertEquals(2, Tag.getTagList().size());
        assertEquals("توبه", select.tagAdptr.tags.get(1).title);
        assertTrue(select.tagAdptr.tags.get(1).selected);

        // a tag in use asks first, then goes with its links
        Marks.click(tagRow(select, 0).findViewById(R.id.imgRemoveTag));
        Marks.clickDialog(R.id.btnCancel);
        assertEquals(2, Tag.getTagList().size());
        Marks.click(tagRow(select, 0).findViewById(R.id.imgRemoveTag));
        Marks.clickDialog(R.id.btnOK);
        assertEquals(1, Tag.getTagList().size());
        assertEquals("", Tag.getTagedCVS("002003"));
        // With the first tag gone, the ticked tag has moved to index 0.
        assertTrue(select.tagAdptr.tags.get(0).selected);
    }

    @Test
    public void tagTabListsTheAyatOfTheChosenTags() throws Exception {
        int patience = Tag.addTag("صبر", 0xFF43A047);
        int thanks = Tag.addTag("شکر", 0xFFFB8C00);
        Tag.addTagSuraye("002003", patience);
        Tag.addTagSuraye("001002", patience);
        Tag.addTagSuraye("001005", thanks);
        // Sorting is fixed to position ascending, because the fragment may otherwise take a choice
        // left in its static field by an earlier test.
        Marks.firstSortChoices("Tag");
        MarkActivity mark = Marks.open(0);
        // By position ascending the rows are 001002, 001005 and 002003, and shown ends each code
        // with a comma.
        assertEquals("001002,001005,002003,", shown());
        // Tapping pSortOrder reverses the order.
        Marks.click(MarkTagFragment.pSortOrder);
        assertEquals("002003,001005,001002,", shown());

        // pFilter opens the same picker with request code 4060. In filter mode the add footer is
        // hidden and every tag starts ticked.
        Marks.click(MarkTagFragment.pFilter);
        TagSelectActivity select = Marks.openStarted(mark, 4060);
        assertEquals(View.GONE, select.findViewById(R.id.txtAddFooter).getVisibility());
        assertTrue(select.tagAdptr.tags.get(0).selected && select.tagAdptr.tags.get(1).selected);
        // a filter needs at least one tag
        Marks.click(tagRow(select, 0).findViewById(R.id.cbTagColor));
        Marks.click(tagRow(select, 1).findViewById(R.id.cbTagColor));
        Marks.click(select.findViewById(R.id.btnOK));
        assertFalse(select.isFinishing());
        // Ticking row 0 again keeps only the first tag, so 001005, which only the second tag
        // links, drops out of the list.
        Marks.click(tagRow(select, 0).findViewById(R.id.cbTagColor));
        Marks.click(select.findViewById(R.id.btnOK));
        Marks.returnResult(mark, select);
        assertEquals("002003,001002,", shown());

        // a tag edited from the filter screen comes back in its list
        Marks.click(MarkTagFragment.pFilter);
        select = Marks.openStarted(mark, 4060);
        // Renaming the second tag from the filter picker updates its row, and the aye's link to
        // that tag id is unchanged.
        Marks.click(tagRow(select, 1).findViewById(R.id.imgEditTag));
        TagCreateActivity edit = Marks.openStarted(select, 650);
        ((EditText) edit.findViewById(R.id.edtTagTitle)).setText("سپاس");
        Marks.click(edit.findViewById(R.id.btnOK));
        Marks.returnResult(select, edit);
        assertEquals("سپاس", Marks.rowText(tagRow(select, 1), R.id.txtTagTitle));
        assertEquals(thanks + ",", Tag.getTagedCVS("001005"));
    }

    /** The tag picker as the page screen opens it for an aye. */
    private static TagSelectActivity openSelect(String suraye, String tagsStr) throws Exception {
        // Suraye names the aye being tagged, and TagsStr carries the ids it already has.
        return AppHost.open(new Intent(RuntimeEnvironment.getApplication(), TagSelectActivity.class)
                .putExtra("Suraye", suraye).putExtra("TagsStr", tagsStr));
    }

    private static View tagRow(TagSelectActivity select, int i) {
        ListView list = select.findViewById(R.id.lstTagList);
        // A null convertView makes the adapter build a fresh row with its listeners, so clicks on
        // the row's children reach the adapter even though the row is not attached to the list.
        return select.tagAdptr.getView(i, null, list);
    }

    private static String shown() {
        ListView list = MarkTagFragment.lstMarks;
        // Joins the aye codes in display order, each followed by a comma, for example
        // 001002,001005,002003,.
        String rows = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows += ((TagAye) list.getAdapter().getItem(i)).suraye + ",";
        return rows;
    }
}
