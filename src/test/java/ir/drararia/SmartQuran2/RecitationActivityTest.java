/*
 * Drives RecitationActivity with the first-run preferences from SetSearchSteps.device(), reopening
 * the screen in each test so no list or filter state carries over. Rows are found by the Reciter
 * kept in each row's tag, not by position, so the tests still hold when a search filter changes
 * what the list shows. Choices are checked in both preferences and G, files under G.DEFAULT_PATH,
 * and the download hand-off through the for-result request and its result.
 */
package ir.drararia.SmartQuran2;

import static ir.drararia.SmartQuran2.SetSearchSteps.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ir.drararia.SmartQuran2.download.DownloadSureListActivity;
import ir.drararia.SmartQuran2.model.Reciter;

/** The reciter and translator picker: its lists, filter, choice, sample, file deletion and download. */
@RunWith(RobolectricTestRunner.class)
public class RecitationActivityTest {
    private SharedPreferences prefs;

    @Before
    public void device() {
        prefs = SetSearchSteps.device();
    }

    /** As the audio settings page starts it: type 1 reciters, 2 translators; it runs G.loadPrefrences itself. */
    private static RecitationActivity open(int type) throws Exception {
        return AppHost.open(new Intent(RuntimeEnvironment.getApplication(), RecitationActivity.class).putExtra("type", type));
    }

    /** The shown row of a reciter. */
    private static View row(RecitationActivity picker, int id) {
        // Idles first so a filter or list change just made is laid out; only laid-out children are
        // searched, so a reciter scrolled off screen is reported as missing.
        AppHost.idle();
        ListView rows = picker.findViewById(R.id.lstvuRecitation);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((Reciter) rows.getChildAt(i).getTag()).id == id)
                return rows.getChildAt(i);
        throw new AssertionError("no row of " + id);
    }

    @Test
    public void translatorPickerFiltersAndChooses() throws Exception {
        // Type 1 lists three reciters and type 2 two translators, the same lists StartTest checks
        // (53, 36, 500 and 202, 203).
        assertEquals(3, ((ListView) open(1).findViewById(R.id.lstvuRecitation)).getCount());
        RecitationActivity picker = open(2);
        ListView rows = picker.findViewById(R.id.lstvuRecitation);
        assertEquals(2, rows.getCount());

        // typed on a Persian keyboard (ک)
        ((EditText) picker.findViewById(R.id.txtInputSearch)).setText("مکارم");
        AppHost.idle();
        assertEquals(1, rows.getCount());
        ((EditText) picker.findViewById(R.id.txtInputSearch)).setText("انصاریان");
        AppHost.idle();
        assertEquals(1, rows.getCount());
        // Cleared first, so the later assertion proves the click itself set the flag.
        Reciter.isChanged = false;
        // The preference starts at 202 from device(), so a saved 203 can only come from this
        // click; the picker also finishes itself on a choice.
        row(picker, 203).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(203, prefs.getInt("GoTarjomeID2", -1));
        assertEquals(203, G.CurrentGTranslate.id);
        assertTrue(Reciter.isChanged);
    }

    @Test
    public void samplePlaysAndStops() throws Exception {
        // the host plays the raw samples as shadows of 2 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        RecitationActivity picker = open(1);
        row(picker, 36).findViewById(R.id.imgPlaySample).performClick();
        assertTrue(RecitationAdaptor.mpSample.isPlaying());
        // The same button a second time stops the sample; mpSample is static in the adapter, so
        // both clicks act on one player.
        row(picker, 36).findViewById(R.id.imgPlaySample).performClick();
        assertFalse(RecitationAdaptor.mpSample.isPlaying());
    }

    @Test
    public void deletesTheFilesOfAReciter() throws Exception {
        RecitationActivity picker = open(1);
        // Reciter 36's folder under the storage root G chose; it starts empty.
        File folder = new File(G.DEFAULT_PATH + "/SmartQuran/Reciter36");
        assertTrue(folder.mkdirs());
        View delete = row(picker, 53).findViewById(R.id.imgDeleteFile);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Deleting for reciter 53 here opens no message dialog, so message() is null.
        assertNull(message());

        // Three empty files give the count the confirmation must show.
        for (String name : new String[]{"001001.mp3", "001002.mp3", "001003.mp3"})
            assertTrue(new File(folder, name).createNewFile());
        View reciter = row(picker, 36);
        reciter.findViewById(R.id.imgDeleteFile).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation text holds the file count, 3, and the reciter's Name taken from the
        // row's tag.
        assertTrue(message().contains("3"));
        assertTrue(message().contains(((Reciter) reciter.getTag()).Name));
        confirm.findViewById(R.id.btnOK).performClick();
        String deleted = picker.getString(R.string.با_موفقیت_حذف_شد);
        // The success toast is polled for up to five seconds rather than checked at once, so
        // deletion that completes later is still seen.
        assertTrue(AppHost.runUntil(() -> deleted.equals(ShadowToast.getTextOfLatestToast()), 5_000));
        // The folder itself stays; only its three files go.
        assertEquals(0, folder.list().length);
    }

    @Test
    public void downloadResultRecountsTheRowThatAsked() throws Exception {
        RecitationActivity picker = open(1);
        ((EditText) picker.findViewById(R.id.txtInputSearch)).setText("۲");
        row(picker, 36).findViewById(R.id.imgDownloadBatch).performClick();
        IntentForResult download = SetSearchSteps.started(picker);
        assertEquals(DownloadSureListActivity.class.getName(), download.intent.getComponent().getClassName());
        // The request names the reciter by the "ReciterID" extra.
        assertEquals(36, download.intent.getIntExtra("ReciterID", 0));

        File folder = new File(G.DEFAULT_PATH + "/SmartQuran/Reciter36");
        assertTrue(folder.mkdirs());
        // The files are made only after the request, so a count of 2 shows the row was recounted
        // on the result, not when it was built.
        assertTrue(new File(folder, "001001.mp3").createNewFile());
        assertTrue(new File(folder, "001002.mp3").createNewFile());
        // Hands the picker RESULT_OK for the same intent with no data, as the download screen
        // would on closing.
        shadowOf(picker).receiveResult(download.intent, Activity.RESULT_OK, null);
        assertEquals(2, ((Reciter) row(picker, 36).getTag()).existFileCount);
    }
}
