/*
 * Tests how a translation or tafsir is chosen. A long press on a reader tab starts TafTarActivity,
 * whose rows must be downloaded before a tap chooses them. The first test follows one translation
 * through download, choice, the return to the reader and deletion in DownloadActivity, checking
 * MTarjomeID2 and the detail pane at each step. The second test narrows the tafsir list with the
 * search box. Reader.device() runs before each test, so both ids start at 0.
 */
package ir.drararia.SmartQuran2.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import ir.drararia.SmartQuran2.AppHost;
import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.download.DownloadActivity;
import ir.drararia.SmartQuran2.download.DownloadTarjomeTextFragment;

/** Choosing a translation or tafsir: TafTarActivity and TaftarAdaptor's download. */
@RunWith(RobolectricTestRunner.class)
public class TafTarActivityTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        prefs = Reader.device();
    }

    @Test
    public void downloadsAndChoosesAnotherTranslation() throws Exception {
        PageActivity reader = Reader.open("001001");
        reader.findViewById(R.id.imgTabTarjome).performLongClick();
        // nextStarted waits up to 1000 ms for the intent the long press started; the same intent
        // is handed back later through receiveResult so the reader can match it to its request.
        Intent asked = AppHost.nextStarted(1000);
        TafTarActivity chooser = AppHost.open(asked);
        ListView list = chooser.findViewById(R.id.lstTafTar);
        // Two rows: position 0 is the translation in use, position 1 the one not yet on the card.
        assertEquals(2, list.getCount());

        // not on the card yet: it must be downloaded first
        list.performItemClick(null, 1, 1);
        assertEquals(chooser.getString(R.string.ترجمه_باید_دانلود_شود), Reader.message());
        assertFalse(chooser.isFinishing());

        // Starts the download from the download icon on row 1's own view.
        list.getChildAt(1).findViewById(R.id.imgTaftarDownloadRow).performClick();
        File db = new File(G.WRITABLE_PATH, "fa_ansarian.db3");
        // The download runs off the main thread, so the test polls until both the db3 exists and
        // the success dialog is the latest one; the missing zip afterwards shows the archive was
        // removed once unpacked.
        assertTrue(AppHost.runUntil(() -> db.exists() && Reader.message().equals(chooser.getString(R.string.دانلود_موفق)), 5000));
        assertFalse(new File(G.WRITABLE_PATH, "fa_ansarian.zip").exists());

        list.performItemClick(null, 1, 1);
        // Now that the file exists, the same tap chooses the row, saves id 1 and closes the
        // chooser.
        assertTrue(chooser.isFinishing());
        assertEquals(1, prefs.getInt("MTarjomeID2", 0));

        // back in the reader the pane reads the new translation
        shadowOf(reader).receiveResult(asked, Activity.RESULT_CANCELED, null);
        ListView detail = reader.findViewById(R.id.lstDetail);
        // Entry 1 of the pane's details is the one holding the translation text checked here.
        assertTrue(AppHost.runUntil(() -> detail.getAdapter() != null
                && ((TextDetailAdaptor) detail.getAdapter()).textDetails.get(1).text.contains("رحمتش بی"), 5000));

        // deleted in the download centre, the translation in use falls back to the shipped one
        DownloadActivity centre = AppHost.open(new Intent(reader, DownloadActivity.class));
        ListView texts = null;
        // texts stays null if no DownloadTarjomeTextFragment is attached, and the next line would
        // then fail.
        for (Fragment tab : centre.getSupportFragmentManager().getFragments())
            if (tab instanceof DownloadTarjomeTextFragment)
                texts = tab.getView().findViewById(R.id.lstTafTar);
        texts.getChildAt(1).findViewById(R.id.imgTaftarDeleteFile).performClick();
        // OK on the confirmation dialog is what deletes the file.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertFalse(db.exists());
        // The default of 1 means a 0 here proves the setting was written back, not just left
        // unset.
        assertEquals(0, prefs.getInt("MTarjomeID2", 1));
        // A freshly opened reader must show the translation shipped with the app again.
        ListView pane = Reader.open("001001").findViewById(R.id.lstDetail);
        assertTrue(AppHost.runUntil(() -> pane.getAdapter() != null
                && ((TextDetailAdaptor) pane.getAdapter()).textDetails.get(1).text.contains("بخشایشگر"), 5000));
    }

    @Test
    public void searchNarrowsTheListAndATapTakesTheRowShown() throws Exception {
        Reader.open("001001").findViewById(R.id.imgTabTafsir).performLongClick();
        TafTarActivity chooser = AppHost.open(AppHost.nextStarted(1000));
        ListView list = chooser.findViewById(R.id.lstTafTar);
        ((EditText) chooser.findViewById(R.id.txtInputSearch)).setText("المیزان");
        // Idling lets the list's filter publish its narrowed results before the count is read.
        AppHost.idle();
        assertEquals(1, list.getCount());
        // getView builds row 0 directly, so its title can be checked without waiting for a layout
        // pass.
        assertEquals("تفسیر المیزان", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtTaftarRowTitle)).getText().toString());

        // the row shown is the tafsir not yet downloaded
        list.performItemClick(null, 0, 0);
        assertEquals(chooser.getString(R.string.تفسیر_باید_دانلود_شود), Reader.message());
        assertFalse(chooser.isFinishing());
        // A row that needs downloading is not chosen, so the tafsir id stays 0.
        assertEquals(0, prefs.getInt("MTafsirID2", 0));
    }
}
