/*
 * Robolectric tests that drive SettingActivity through its own views, as a user would, and check
 * that each choice is written both to SharedPreferences and to G's static fields, and that
 * dependent panels show or hide. Before each test, device takes the preferences from
 * SetSearchSteps.device. Each test then opens the screen either from the menu or through open,
 * which picks a ViewPager page: 0 is the general page, 1 audio and 2 text. Download tests use the
 * server that AppHost.startServer starts and wait with AppHost.runUntil for the message the screen
 * shows. Activities the screen starts are taken with SetSearchSteps.started and answered through
 * the shadow's receiveResult.
 */
package ir.drararia.SmartQuran2.setting;

import static ir.drararia.SmartQuran2.SetSearchSteps.message;
import static ir.drararia.SmartQuran2.SetSearchSteps.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import ir.drararia.SmartQuran2.AppHost;
import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.RecitationActivity;
import ir.drararia.SmartQuran2.SetSearchSteps;
import ir.drararia.SmartQuran2.download.DownloadSureListActivity;
import ir.drararia.SmartQuran2.model.Reciter;

/** The settings screen: its text, audio and general pages, the page-font download and the reciter picker. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * The preferences the screen writes. Each assertion reads them with a default (-1, null or the
     * opposite boolean) that differs from the expected value, so a key that was never written
     * fails the check.
     */
    private SharedPreferences prefs;

    /**
     * Runs before every test, so prefs is taken again for each test from SetSearchSteps.device.
     */
    @Before
    public void device() {
        prefs = SetSearchSteps.device();
    }

    /** As MenuActivity and the mini settings start it: no extras; it runs G.loadPrefrences itself. */
    private static SettingActivity open(int page) throws Exception {
        SettingActivity settings = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        ((ViewPager) settings.findViewById(R.id.viewpager)).setCurrentItem(page);
        // Idling lets the work queued by the page switch run before the caller touches that page's
        // views.
        AppHost.idle();
        return settings;
    }

    @Test
    public void textPageWritesEachChoice() throws Exception {
        // Opened from the menu's settings icon, the screen starts on page 2, the text page, which
        // the next assertion pins.
        SettingActivity settings = SetSearchSteps.fromMenu(R.id.imgSettings);
        assertEquals(2, ((ViewPager) settings.findViewById(R.id.viewpager)).getCurrentItem());

        // The spinner position is stored and applied as it is: position 1 gives 1 in
        // QuranViewType2 and in G.QuranViewType.
        pick(settings.findViewById(R.id.spinQuranViewType), 1);
        assertEquals(1, prefs.getInt("QuranViewType2", -1));
        assertEquals(1, G.QuranViewType);

        // Translation type 0 also hides the pTafsirTarjomeSetting panel.
        pick(settings.findViewById(R.id.spinTranslateType), 0);
        assertEquals(0, prefs.getInt("DetailNoneAyePage", -1));
        assertEquals(0, G.DetailNoneAyePage);
        assertEquals(View.GONE, settings.findViewById(R.id.pTafsirTarjomeSetting).getVisibility());

        // Font position 2 is stored as FontName2ID 2 and hides the pOsmanTahaSetting panel.
        pick(settings.findViewById(R.id.spinFontName), 2);
        assertEquals(2, prefs.getInt("FontName2ID", -1));
        assertEquals(2, G.FontNameID);
        assertEquals(View.GONE, settings.findViewById(R.id.pOsmanTahaSetting).getVisibility());

        CheckBox marks = settings.findViewById(R.id.chkShowMarks);
        // The expected value is the opposite of the box's current state, so the check holds
        // whatever ShowMarks held before. The panMarksColor panel follows the new state.
        boolean shown = !marks.isChecked();
        marks.performClick();
        assertEquals(shown, prefs.getBoolean("ShowMarks", !shown));
        assertEquals(shown ? View.VISIBLE : View.GONE, settings.findViewById(R.id.panMarksColor).getVisibility());

        ((SeekBar) settings.findViewById(R.id.seekBarfont)).setProgress(20);
        // The seek bar's progress is stored unchanged: progress 20 gives fontSize 20.
        assertEquals(20, prefs.getInt("fontSize", -1));

        // The text colour button opens a dialog holding a ColorPicker; its OK button must save the
        // colour, apply it to G and close the dialog.
        settings.findViewById(R.id.btnSetTextColor).performClick();
        Dialog colors = ShadowDialog.getLatestDialog();
        ColorPicker picker = colors.findViewById(R.id.picker);
        picker.setColor(Color.BLUE);
        colors.findViewById(R.id.btnOK).performClick();
        // The expected colour is read back from the picker rather than taken as Color.BLUE, so the
        // check holds for whatever value the picker reports after setColor.
        assertEquals(picker.getColor(), prefs.getInt("TextColor", 0));
        assertEquals(picker.getColor(), G.TextColor);
        assertFalse(colors.isShowing());
    }

    @Test
    public void translationAndTafsirNeedTheirDatabase() throws Exception {
        // Neither database file exists yet, as the createNewFile checks below prove. Choosing
        // entry 1 therefore shows the download question, and the spinner falls back to position 0,
        // leaving 0 stored.
        SettingActivity settings = open(2);
        Spinner tarjome = settings.findViewById(R.id.spinMTarjome);
        pick(tarjome, 1);
        assertEquals(settings.getString(R.string.آیا_دانلود_شود), message());
        assertEquals(0, tarjome.getSelectedItemPosition());
        assertEquals(0, prefs.getInt("MTarjomeID2", -1));

        // The tafsir spinner follows the same rule as the translation spinner.
        Spinner tafsir = settings.findViewById(R.id.spinMTafsir);
        pick(tafsir, 1);
        assertEquals(0, tafsir.getSelectedItemPosition());
        assertEquals(0, prefs.getInt("MTafsirID2", -1));

        // once downloaded, the choice is kept
        assertTrue(new File(G.WRITABLE_PATH, "fa_ansarian.db3").createNewFile());
        // createNewFile returns true only for a file it newly made. An empty file is enough for
        // the choices below to be kept.
        assertTrue(new File(G.WRITABLE_PATH, "tafsir_almizan.db3").createNewFile());
        // With both files present, the same picks stick, and 1 is stored under MTarjomeID2 and
        // MTafsirID2.
        pick(tarjome, 1);
        pick(tafsir, 1);
        assertEquals(1, prefs.getInt("MTarjomeID2", -1));
        assertEquals(1, prefs.getInt("MTafsirID2", -1));
    }

    @Test
    public void pageFontsDownloadOnlyMissingPages() throws Exception {
        // Every page file the download asks for comes back with the length of
        // stubs/server/files/data/Page/P.OPG, as the length checks below show.
        AppHost.startServer();
        SettingActivity settings = open(2);
        // The page folder on the first card of G.loaclSDCards. mkdirs must create it, so it starts
        // empty.
        File pages = new File(G.loaclSDCards.getList()[0] + "/SmartQuran/Page/");
        assertTrue(pages.mkdirs());
        // Pages 3 to 604 are made as empty files, leaving only P1 and P2 missing out of 604.
        for (int n = 3; n <= 604; n++)
            new File(pages, "P" + n + ".OPG").createNewFile();

        View download = settings.findViewById(R.id.imgOsmanTahaDownload);
        assertTrue(download.isShown());
        // Only absent pages are fetched. P1 and P2 get the server file's length, while the empty
        // P3 stays at 0 bytes, so an existing file is skipped even when it is empty.
        download.performClick();
        String done = settings.getString(R.string.دانلود_موفق);
        // The downloads run off the main thread, so the test waits for the success message with a
        // limit of 30_000.
        assertTrue(AppHost.runUntil(() -> done.equals(message()), 30_000));
        long size = new File("stubs/server/files/data/Page/P.OPG").length();
        assertEquals(size, new File(pages, "P1.OPG").length());
        assertEquals(size, new File(pages, "P2.OPG").length());
        assertEquals(0, new File(pages, "P3.OPG").length());

        // offline: the error is told and nothing is fetched
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        // Closing the success dialog and deleting P1 leaves exactly one page to fetch, so any
        // fetch while offline would show up as a recreated P1.
        assertTrue(new File(pages, "P1.OPG").delete());
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        download.performClick();
        String offline = settings.getString(R.string.عدم_اتصال_به_اینترنت);
        assertTrue(AppHost.runUntil(() -> offline.equals(message()), 5_000));
        // P1 is still absent, so nothing was written after the offline message.
        assertFalse(new File(pages, "P1.OPG").exists());
    }

    @Test
    public void aPageFontDownloadedAfterChoosingACardLandsOnIt() throws Exception {
        AppHost.startServer();
        // The screen opens on page 0 so that the card can be chosen first; it then moves to page 2
        // for the download.
        SettingActivity settings = open(0);
        String own = settings.getExternalFilesDir(null).getAbsolutePath();
        // The app's own external files directory is picked by its position in
        // sdListWriteAbleSortedBySize.
        pick(settings.findViewById(R.id.spinSD), Arrays.asList(G.loaclSDCards.sdListWriteAbleSortedBySize).indexOf(own));
        // The first listed card's page folder is filled from P2 to P604, so only P1 is missing
        // there.
        File shared = new File(G.loaclSDCards.getList()[0] + "/SmartQuran/Page/");
        assertTrue(shared.mkdirs());
        for (int n = 2; n <= 604; n++)
            new File(shared, "P" + n + ".OPG").createNewFile();

        ((ViewPager) settings.findViewById(R.id.viewpager)).setCurrentItem(2);
        AppHost.idle();
        settings.findViewById(R.id.imgOsmanTahaDownload).performClick();
        String done = settings.getString(R.string.دانلود_موفق);
        assertTrue(AppHost.runUntil(() -> done.equals(message()), 30_000));
        // P1 lands under the chosen card's SmartQuran/Page folder and not in the first card's
        // folder. The download follows the card chosen on page 0.
        assertTrue(new File(own + "/SmartQuran/Page/P1.OPG").isFile());
        assertFalse(new File(shared, "P1.OPG").exists());
    }

    @Test
    public void audioPageWritesEachChoice() throws Exception {
        SettingActivity settings = open(1);
        // open(1) only switched the pager, so storing SettingActiveTab 1 comes from the page
        // switch itself.
        assertEquals(1, prefs.getInt("SettingActiveTab", -1));

        // Cleared first, so the assertion below proves that the pick set it.
        Reciter.isChanged = false;
        // index gives the position of the reciter with id 36 in G.reciterList. The id, not the
        // position, is what gets stored.
        pick(settings.findViewById(R.id.spinReciter), SetSearchSteps.index(G.reciterList, 36));
        assertEquals(36, prefs.getInt("ReciterID2", -1));
        assertEquals(36, G.CurrentReciter.id);
        assertTrue(Reciter.isChanged);

        // The Q2 bitrate button stores 1 under a key built from the current reciter's id, R36_Sel.
        settings.findViewById(R.id.imgBtnBitrateQ2).performClick();
        assertEquals(1, prefs.getInt("R36_Sel", -1));

        // Play mode 1 swaps the recitation panel for the translation panel.
        pick(settings.findViewById(R.id.spinPlayMode), 1);
        assertEquals(1, prefs.getInt("PlayModeID", -1));
        assertEquals(View.GONE, settings.findViewById(R.id.pRecitation).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.pTarjome).getVisibility());

        // the translation's batch download, asked by the page itself (request 108)
        settings.findViewById(R.id.imgDownloadBatchGTarjome).performClick();
        // The wait dialog is a static field of SettingActivity and stays up until the result of
        // the started DownloadSureListActivity comes back.
        assertTrue(SettingActivity.waitDialog.isShowing());
        IntentForResult download = SetSearchSteps.started(settings);
        assertEquals(DownloadSureListActivity.class.getName(), download.intent.getComponent().getClassName());
        // The extra named ReciterID carries the current translation's id here.
        assertEquals(G.CurrentGTranslate.id, download.intent.getIntExtra("ReciterID", 0));
        // Handing back RESULT_OK closes the wait dialog.
        shadowOf(settings).receiveResult(download.intent, Activity.RESULT_OK, null);
        assertFalse(SettingActivity.waitDialog.isShowing());

        // Repeat is stored as position + 1, so position 2 gives 3.
        pick(settings.findViewById(R.id.spinRepeat), 2);
        assertEquals(3, prefs.getInt("Repeat", -1));

        pick(settings.findViewById(R.id.spinSmartShortAction), 2);
        assertEquals(2, prefs.getInt("SmartShortActionID", -1));

        ((SeekBar) settings.findViewById(R.id.seekBarPlayerSpeed)).setProgress(15);
        // The raw progress 15 is stored, while the label shows the speed derived from it, 2.0X.
        assertEquals(15, prefs.getInt("PlaySpeed", -1));
        assertEquals("2.0X", ((TextView) settings.findViewById(R.id.txtSpeed)).getText().toString());
    }

    @Test
    public void reciterChosenThroughThePicker() throws Exception {
        SettingActivity settings = open(1);
        // The reciter icon shows the wait dialog and starts a picker for a result, with request
        // code 101 and type extra 1.
        settings.findViewById(R.id.imgReciter).performClick();
        assertTrue(SettingActivity.waitDialog.isShowing());
        IntentForResult request = SetSearchSteps.started(settings);
        assertEquals(101, request.requestCode);
        assertEquals(1, request.intent.getIntExtra("type", 0));

        // The test opens the started intent as an activity of its own so that it can drive the
        // picker itself.
        RecitationActivity picker = AppHost.open(request.intent);
        ListView rows = picker.findViewById(R.id.lstvuRecitation);
        // Only the rows laid out as children are searched. Each row's tag is its Reciter, and the
        // row whose id is 36 is clicked.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((Reciter) rows.getChildAt(i).getTag()).id == 36)
                rows.getChildAt(i).performClick();
        // The picker finishes after the click and has already written ReciterID2 and
        // G.CurrentReciter itself.
        assertTrue(picker.isFinishing());
        assertEquals(36, prefs.getInt("ReciterID2", -1));
        assertEquals(36, G.CurrentReciter.id);

        // The result comes back as RESULT_CANCELED with no data, yet the spinner must still show
        // G.CurrentReciter's name. The screen therefore refreshes from G, not from the result.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        AppHost.idle();
        assertFalse(SettingActivity.waitDialog.isShowing());
        assertEquals(G.CurrentReciter.Name, ((Spinner) settings.findViewById(R.id.spinReciter)).getSelectedItem());
    }

    @Test
    public void generalPageWritesEachChoiceAndCard() throws Exception {
        SettingActivity settings = open(0);
        CheckBox fullscreen = settings.findViewById(R.id.chkFullscreen);
        // The expected state is the opposite of the box's current one. The message checked next is
        // the same text as the language-change notice.
        boolean on = !fullscreen.isChecked();
        fullscreen.performClick();
        assertEquals(on, prefs.getBoolean("Fullscreen", !on));
        assertEquals(settings.getString(R.string.پیام_تغییر_زبان_برنامه), message());

        CheckBox flip = settings.findViewById(R.id.chkPlayFlip);
        boolean flipOn = !flip.isChecked();
        flip.performClick();
        assertEquals(flipOn, prefs.getBoolean("PlayFlip", !flipOn));

        // Orientation position 1 is stored and applied to G as it is.
        pick(settings.findViewById(R.id.spinOrientationTypes), 1);
        assertEquals(1, prefs.getInt("OrientationTypesID", -1));
        assertEquals(1, G.OrientationTypesID);

        // The second entry of the writable cards sorted by size, which spinner position 1 must
        // choose.
        String card = G.loaclSDCards.sdListWriteAbleSortedBySize[1];
        pick(settings.findViewById(R.id.spinSD), 1);
        assertEquals(card, prefs.getString("DefaultPath", null));
        assertEquals(card, G.DEFAULT_PATH);
        // Choosing a card also creates its SmartQuran folder.
        assertTrue(new File(card + "/SmartQuran").isDirectory());
        // Reloading the preferences must bring back the same path, which proves it was stored and
        // not only set in G.
        G.loadPrefrences(settings);
        assertEquals(card, G.DEFAULT_PATH);
        // refreshing the list keeps the chosen card
        settings.findViewById(R.id.imgRefreshSD).performClick();
        // Idling lets the refresh finish before the path is checked.
        AppHost.idle();
        assertEquals(card, G.DEFAULT_PATH);
        assertEquals(card, prefs.getString("DefaultPath", null));

        // "save to gallery" takes the .nomedia files away, and back
        File nomedia = new File(card + "/SmartQuran/.nomedia");
        CheckBox gallery = settings.findViewById(R.id.chkSaveToGallery);
        // setChecked(false) puts the box in a known state whatever saveToGallery held, and at that
        // point .nomedia exists.
        gallery.setChecked(false);
        assertTrue(nomedia.exists());
        // Checking the box by a click stores saveToGallery true and deletes .nomedia.
        gallery.performClick();
        assertTrue(prefs.getBoolean("saveToGallery", false));
        assertFalse(nomedia.exists());
    }
}
