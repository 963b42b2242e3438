/*
 * Covers the note editor, the notes tab and the filter screen in the marks screen. The editor is
 * opened either by a long press on a mark row, caught by Marks.openStarted under request code
 * 4010, or directly with the Suraye and Note extras. The editor and the filter screen hand their
 * results to the marks screen through Marks.returnResult before the list is checked. Saved notes
 * are read back through NoteAye, so each check sees what was stored and not only what the screen
 * shows.
 */
package ir.drararia.SmartQuran2.mark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ir.drararia.SmartQuran2.AppHost;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.model.Bookmark;
import ir.drararia.SmartQuran2.model.NoteAye;
import ir.drararia.SmartQuran2.model.QuranAye;

/** Notes: the editor (NoteActivity), the notes tab and its filter screen (NoteFiltertActivity). */
@RunWith(RobolectricTestRunner.class)
public class MarkNoteTest {

    @Before
    public void device() throws Exception {
        // The host's Spinner calls its listener at once on setSelection; a device calls it after layout, which
        // the editor's sure box counts on. This host setting gives the device's way.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        AppHost.device();
        Marks.open(2).finish(); // the marks screen runs G.loadPrefrences: storage and databases
    }

    @After
    public void host() {
        // Cleared after each test so the setting does not carry over to other test classes run in
        // the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void noteWrittenInTheEditorIsListedAndEdited() throws Exception {
        // The bookmark gives the bookmark tab a row for the long press.
        Bookmark.addBookmark("002003");
        MarkActivity mark = Marks.open(2);

        // a long press on the row's icon opens the editor for that aye
        Marks.row(MarkBookmarkFragment.lstMarks, 0).findViewById(R.id.imgRowAye).performLongClick();
        NoteActivity editor = Marks.openStarted(mark, 4010);
        note(editor).setText("ایمان به غیب");
        Marks.click(editor.findViewById(R.id.btnOK));
        assertTrue(editor.isFinishing());
        // The editor's result is passed back to the marks screen before the notes tab is checked.
        Marks.returnResult(mark, editor);

        Marks.tab(mark, 1);
        ListView notes = MarkNoteFragment.lstMarks;
        assertEquals(1, notes.getAdapter().getCount());
        assertEquals("ایمان به غیب", Marks.rowText(Marks.row(notes, 0), R.id.txtRowNote));

        // the editor opens again with the note in it; the change replaces it
        Marks.row(notes, 0).findViewById(R.id.imgRowAye).performLongClick();
        editor = Marks.openStarted(mark, 4010);
        assertEquals("ایمان به غیب", note(editor).getText().toString());
        // Appending to the loaded text and saving leaves one row with the longer note, so saving
        // replaces the note and does not add a second one.
        note(editor).append(" و نماز");
        Marks.click(editor.findViewById(R.id.btnOK));
        Marks.returnResult(mark, editor);
        assertEquals("ایمان به غیب و نماز", Marks.rowText(Marks.row(notes, 0), R.id.txtRowNote));
    }

    @Test
    public void editorMovesTheNoteToAnotherAyeAndRefusesABadOne() throws Exception {
        NoteActivity editor = openEditor("002003");
        EditText aye = editor.findViewById(R.id.edtNavFromAye);
        // The hint shows the current aye number, 3 of 002003.
        assertEquals("3", aye.getHint().toString());

        // the sure has 286 ayat
        aye.setText("300");
        // 300 is past the 286 ayat, so OK keeps the editor open and empties the box.
        Marks.click(editor.findViewById(R.id.btnOK));
        assertFalse(editor.isFinishing());
        assertEquals("", aye.getText().toString());

        note(editor).setText("هدایت");
        aye.setText("5");
        Marks.click(editor.findViewById(R.id.btnOK));
        assertTrue(editor.isFinishing());
        // With aye 5 the note is stored under 002005.
        assertEquals("هدایت", NoteAye.loadNote("002005"));

        // choosing another sure starts at its first aye
        editor = openEditor("002003");
        Spinner sure = editor.findViewById(R.id.sipnNavFromSure);
        // Position 1 is the second sure, which matches 002003.
        assertEquals(1, sure.getSelectedItemPosition());
        sure.setSelection(0);
        // idle is needed because with the real spinner behaviour the selection listener runs only
        // after layout.
        AppHost.idle();
        note(editor).setText("حمد");
        Marks.click(editor.findViewById(R.id.btnOK));
        assertEquals("حمد", NoteAye.loadNote("001001"));
        // The note lands at 001001 and 002003 has none, so moving does not leave a copy behind.
        assertEquals("", NoteAye.loadNote("002003"));
    }

    @Test
    public void editorTakesAyeTextTranslationAndTafsirAndClears() throws Exception {
        NoteActivity editor = openEditor("001002");
        EditText note = note(editor);

        // Type 0 adds the aye's own text directly, with no other screen.
        addText(editor, 0);
        assertTrue(note.getText().toString().contains(QuranAye.getText(editor, "001002")));

        // the translation and tafsir screens only choose; the text comes from the chosen database on return
        addText(editor, 1);
        // Type 1 starts a screen for a result under request code 6050 on tab 1. A RESULT_CANCELED
        // return with no data still adds the translation.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(6050, started.requestCode);
        assertEquals(1, started.intent.getIntExtra("ACTIVE_TAB", -1));
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(note.getText().toString().contains("ستایش مخصوص خداوندی است"));

        addText(editor, 2);
        started = shadowOf(editor).getNextStartedActivityForResult();
        // Type 2 uses request code 6060 and tab 0.
        assertEquals(6060, started.requestCode);
        assertEquals(0, started.intent.getIntExtra("ACTIVE_TAB", -1));
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(note.getText().toString().contains("همه ستایش‌ها از آن خداست"));

        // clearing asks first
        Marks.click(editor.findViewById(R.id.imgClearNote));
        Marks.clickDialog(R.id.btnCancel);
        assertTrue(note.length() > 0);
        // Only the OK button in the question empties the note.
        Marks.click(editor.findViewById(R.id.imgClearNote));
        Marks.clickDialog(R.id.btnOK);
        assertEquals(0, note.length());
    }

    @Test
    public void notesAreSortedAndFilteredThroughTheFilterScreen() throws Exception {
        NoteAye.addNote("صبر و نماز", "002003");
        NoteAye.addNote("حمد", "001002");
        NoteAye.addNote("", "001005"); // an emptied note is not listed
        Marks.firstSortChoices("Note");
        MarkActivity mark = Marks.open(1);
        // shown() joins suraye ids with a trailing comma. The starting order puts 001002 first,
        // and the empty note is missing from the list.
        assertEquals("001002,002003,", shown());
        Marks.click(MarkNoteFragment.pSortOrder);
        assertEquals("002003,001002,", shown());

        Marks.click(MarkNoteFragment.pFilter);
        // The filter screen is started under request code 4090 and starts with an empty text.
        NoteFiltertActivity filter = Marks.openStarted(mark, 4090);
        EditText text = filter.findViewById(R.id.edtNoteFilter);
        assertEquals("", text.getText().toString());
        text.setText("صبر");
        Marks.click(filter.findViewById(R.id.btnOK));
        Marks.returnResult(mark, filter);
        // Only the note that contains the filter word stays.
        assertEquals("002003,", shown());

        // cancel keeps the filter; the screen opens with it
        Marks.click(MarkNoteFragment.pFilter);
        filter = Marks.openStarted(mark, 4090);
        assertEquals("صبر", ((EditText) filter.findViewById(R.id.edtNoteFilter)).getText().toString());
        Marks.click(filter.findViewById(R.id.btnCancel));
        Marks.returnResult(mark, filter);
        assertEquals("002003,", shown());

        // an empty filter shows every note again
        Marks.click(MarkNoteFragment.pFilter);
        filter = Marks.openStarted(mark, 4090);
        ((EditText) filter.findViewById(R.id.edtNoteFilter)).setText("");
        Marks.click(filter.findViewById(R.id.btnOK));
        Marks.returnResult(mark, filter);
        // Every note is back, still in the reversed order chosen earlier.
        assertEquals("002003,001002,", shown());
    }

    /** The editor as the page screen and the mark rows open it. */
    private static NoteActivity openEditor(String suraye) throws Exception {
        // The extras carry the aye and its stored note, which is an empty string when the aye has
        // none.
        return AppHost.open(new Intent(RuntimeEnvironment.getApplication(), NoteActivity.class)
                .putExtra("Suraye", suraye).putExtra("Note", NoteAye.loadNote(suraye)));
    }

    private static EditText note(Activity editor) {
        return editor.findViewById(R.id.edtNote);
    }

    /**
     * Opens the add-text menu and picks a row from its dialog list: 0 for aye text, 1 for
     * translation and 2 for tafsir, as the test uses them. idle lets the pick take effect.
     */
    private static void addText(NoteActivity editor, int type) {
        Marks.click(editor.findViewById(R.id.imgAddTextType));
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.lstDialog);
        types.performItemClick(null, type, type);
        AppHost.idle();
    }

    /**
     * Joins the listed notes' suraye ids in adapter order, each followed by a comma.
     */
    private static String shown() {
        ListView list = MarkNoteFragment.lstMarks;
        String rows = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows += ((NoteAye) list.getAdapter().getItem(i)).suraye + ",";
        return rows;
    }
}
