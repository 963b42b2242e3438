/*
 * Drives the download centre and its sura-list screen under Robolectric, with AppHost starting the
 * local server and building a device before every test. Each test opens an activity through
 * AppHost and finds a tab's view by its fragment class. It then clicks rows or buttons and waits
 * with AppHost.runUntil for the background download or delete to show its dialog message or toast.
 * Results are read back from the folders under SmartQuran on storage, through Utills, and from the
 * row texts the adapters redraw after AppHost.idle. The helpers at the end turn list rows into
 * plain strings, so one assertion can compare a whole row.
 */
package ir.drararia.SmartQuran2.download;

import static ir.drararia.SmartQuran2.SetSearchSteps.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ir.drararia.SmartQuran2.AppHost;
import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.MenuActivity;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.Utills;

/**
 * The download centre: its six tabs, a reciter's sure list (the free sure, the licence gate, download-all of a
 * tafsir voice), text translations and tafsirs, Osman-Taha pages, and the delete of downloaded files. The server
 * stand-in holds the sample ayat (al-Fatiha 1-7, al-Baqarah 1-5) of every reciter, the text databases and the pages.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private Application app;

    /**
     * The server is started before the device is built. The resulting Application is kept for
     * building intents and reading string resources in every test.
     */
    @Before
    public void device() throws Exception {
        AppHost.startServer();
        app = AppHost.device();
    }

    /** The menu's download button opens the centre on tartil; each tab lists what it offers; a reciter opens its suras. */
    @Test
    public void tabsListWhatCanBeDownloaded() throws Exception {
        Activity menu = AppHost.open(new Intent(app, MenuActivity.class));
        // The click only queues an intent. nextStarted waits up to 5000 ms for it, and
        // AppHost.open then launches it, so the centre is a started activity rather than one built
        // by hand.
        menu.findViewById(R.id.imgDownload).performClick();
        DownloadActivity centre = AppHost.open(AppHost.nextStarted(5000));
        // The pager opens on index 5, the tartil tab.
        assertEquals(5, ((ViewPager) centre.findViewById(R.id.viewpager)).getCurrentItem());

        // The list helpers look fragments up in the fragment manager rather than on the visible
        // page, so every attached tab's list can be read without swiping.
        ListView tartil = list(centre, DownloadTartilFragment.class, R.id.p1lstvu);
        assertEquals(Arrays.asList("قاری نمونه ۱ (ترتیل)", "قاری نمونه ۲ (تحقیق)", "قرائت كلمه به كلمه"), texts(tartil, R.id.txtRecitation));
        ListView voices = list(centre, DownloadTarjomeSoundFragment.class, R.id.p1lstvu);
        assertEquals(Arrays.asList("ترجمه گویای مكارم شیرازی", "ترجمه گویای انصاریان"), texts(voices, R.id.txtRecitation));
        assertEquals("تفسیر گویای نمونه", text(view(centre, DownloadTafsirSoundFragment.class), R.id.txtCurrentRecitation));
        assertEquals(Arrays.asList("ترجمه مکارم شیرازی", "ترجمه انصاریان"),
                texts(list(centre, DownloadTarjomeTextFragment.class, R.id.lstTafTar), R.id.txtTaftarRowTitle));
        assertEquals(Arrays.asList("تفسیر نمونه", "تفسیر المیزان"),
                texts(list(centre, DownloadTafsirTextFragment.class, R.id.lstTafTar), R.id.txtTaftarRowTitle));
        ListView pages = list(centre, DownloadOsmanTahaFragment.class, R.id.p1lstvu);
        // Osman-Taha rows reuse the sura row layout. The middle column counts pages instead of
        // ayat, and "-" in the last column means no file is present yet.
        assertEquals(Arrays.asList("فاتحه", "1", "-"), sureRow(pages.getChildAt(0)));
        assertEquals(Arrays.asList("بقره", "48", "-"), sureRow(pages.getChildAt(1)));

        tartil.getChildAt(0).performClick();
        // A tartil row click starts an intent carrying ReciterID. getIntExtra falls back to 0, so
        // a missing extra fails the equality instead of throwing.
        assertEquals(53, AppHost.nextStarted(5000).getIntExtra("ReciterID", 0));
        // The second voice row also leads to DownloadSureListActivity, with its own ReciterID.
        voices.getChildAt(1).performClick();
        Intent sureList = AppHost.nextStarted(5000);
        assertEquals(DownloadSureListActivity.class.getName(), sureList.getComponent().getClassName());
        assertEquals(203, sureList.getIntExtra("ReciterID", 0));
    }

    /** The search of the voice tabs unifies the Arabic yeh with the Persian one. */
    @Test
    public void voiceTabSearchFindsAReciter() throws Exception {
        DownloadActivity centre = AppHost.open(new Intent(app, DownloadActivity.class));
        View tab = view(centre, DownloadTarjomeSoundFragment.class);
        ((EditText) tab.findViewById(R.id.txtInputSearch)).setText("انصاري ");
        // idle lets the text watcher's filter run and the adapter rebuild its children before they
        // are read.
        AppHost.idle();
        assertEquals(Collections.singletonList("ترجمه گویای انصاریان"), texts(tab.findViewById(R.id.p1lstvu), R.id.txtRecitation));
    }

    /** A tartil reciter's row deletes all of its downloaded files after the yes/no question. */
    @Test
    public void tartilRowDeletesAReciterFiles() throws Exception {
        DownloadActivity centre = AppHost.open(new Intent(app, DownloadActivity.class));
        // Writing files straight into storage gives the reciter an earlier download. One byte each
        // is enough, since only the files' presence is counted.
        File folder = new File(Environment.getExternalStorageDirectory(), "SmartQuran/Reciter36");
        folder.mkdirs();
        for (String name : new String[]{"001001.mp3", "001002.mp3"})
            Files.write(new File(folder, name).toPath(), new byte[]{1});
        ListView rows = list(centre, DownloadTartilFragment.class, R.id.p1lstvu);
        // Row 1 is the second reciter, whose files are in Reciter36. The confirmation question
        // carries the count "2", matching the two files written above.
        rows.getChildAt(1).findViewById(R.id.imgDeleteFile).performClick();
        assertEquals(app.getString(R.string.پیام_اطمینان_حذف, "2", "قاری نمونه ۲ (تحقیق)"), message());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        // The delete finishes off the main thread, so the test polls for up to 5000 ms until the
        // folder is empty and a toast has appeared.
        assertTrue(AppHost.runUntil(() -> files("Reciter36").isEmpty() && ShadowToast.getLatestToast() != null, 5000));
        assertEquals(app.getString(R.string.با_موفقیت_حذف_شد), ShadowToast.getTextOfLatestToast());
    }

    /** A reciter's first sura is free: its ayat come from the server; a second tap says all are there. */
    @Test
    public void freeSuraOfAReciterIsDownloaded() throws Exception {
        // The sura list screen takes the reciter from the ReciterID extra.
        Activity sures = AppHost.open(new Intent(app, DownloadSureListActivity.class).putExtra("ReciterID", 53));
        assertEquals("قاری نمونه ۱ (ترتیل)", text(sures.getWindow().getDecorView(), R.id.txtCurrentRecitation));
        ListView rows = sures.findViewById(R.id.p1lstvu);
        // Before the download the row shows 7 ayat and "-" files.
        assertEquals(Arrays.asList("فاتحه", "7", "-"), sureRow(rows.getChildAt(0)));
        // performItemClick goes through the list's item-click listener, as a tap on a row does.
        // performClick on the child view would bypass that listener.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertTrue(AppHost.runUntil(() -> app.getString(R.string.دانلود_موفق).equals(message()), 10_000));
        // files() sorts the names, so this is aye order: one mp3 per aye, named by a three-digit
        // sura number followed by a three-digit aye number.
        assertEquals(Arrays.asList("001001.mp3", "001002.mp3", "001003.mp3", "001004.mp3", "001005.mp3", "001006.mp3",
                "001007.mp3"), files("Reciter53"));
        // After idle the adapter has redrawn: the row counts 7 files, and its name turns
        // colorAccent to mark a complete sura.
        AppHost.idle();
        assertEquals(Arrays.asList("فاتحه", "7", "7"), sureRow(rows.getChildAt(0)));
        assertEquals(ContextCompat.getColor(app, R.color.colorAccent),
                ((TextView) rows.getChildAt(0).findViewById(R.id.rowsureTxtVuName)).getCurrentTextColor());

        // A second tap on a complete sura downloads nothing and only reports that every file is
        // present.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        AppHost.idle();
        assertEquals(app.getString(R.string.کلیه_فایلها_هست), message());
    }

    /**
     * Unpaid, the suras after the first up to the 76th row and download-all of a reciter stay behind the licence;
     * the last juz (from an-Naba, row 77) is free again, and the server's answer that it lacks a file is shown.
     */
    @Test
    public void restOfAReciterStaysBehindTheLicence() throws Exception {
        Activity sures = AppHost.open(new Intent(app, DownloadSureListActivity.class).putExtra("ReciterID", 202));
        ListView rows = sures.findViewById(R.id.p1lstvu);
        // Row 1, al-Baqarah, is past the free first row for reciter 202. The licence message is
        // shown instead of a download.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        AppHost.idle();
        assertEquals(app.getString(R.string.محدودیت_دانلود), message());
        // Each dialog is dismissed before the next action, so the following check reads the dialog
        // that action opened.
        ShadowDialog.getLatestDialog().dismiss();
        sures.findViewById(R.id.imgDownloadAll).performClick();
        AppHost.idle();
        assertEquals(app.getString(R.string.محدودیت_دانلود), message());
        ShadowDialog.getLatestDialog().dismiss();

        // setSelection scrolls row 77 into view. getChildAt indexes only the visible children, so
        // the position is offset by the first visible one: with 70 first visible, row 77 is child
        // 7.
        rows.setSelection(77);
        AppHost.idle();
        View naba = rows.getChildAt(77 - rows.getFirstVisiblePosition());
        assertEquals("نبأ", text(naba, R.id.rowsureTxtVuName));
        rows.performItemClick(naba, 77, 77);
        // The server has no file for this sura. The shown message begins with its 404 status, and
        // nothing is written to the Translate202 folder.
        assertTrue(AppHost.runUntil(() -> message() != null, 10_000));
        assertTrue(message(), message().startsWith("404"));
        assertTrue(files("Translate202").isEmpty());
    }

    /** A tafsir voice is free: download-all fetches its files (one per aye range) and the rows count the ayat covered. */
    @Test
    public void tafsirVoiceIsDownloadedWhole() throws Exception {
        // For ID 900, download-all passes without the licence gate.
        Activity sures = AppHost.open(new Intent(app, DownloadSureListActivity.class).putExtra("ReciterID", 900));
        sures.findViewById(R.id.imgDownloadAll).performClick();
        assertTrue(AppHost.runUntil(() -> app.getString(R.string.دانلود_موفق).equals(message()), 10_000));
        // Each tafsir file covers a range of ayat. For example, 001001-007 spans al-Fatiha 1 to 7,
        // and 002001-005 lets the Baqarah row count 5 ayat covered by one file.
        assertEquals(Arrays.asList("001001-007.mp3", "002001-005.mp3"), files("Tafsir900"));
        AppHost.idle();
        ListView rows = sures.findViewById(R.id.p1lstvu);
        assertEquals(Arrays.asList("فاتحه", "7", "7"), sureRow(rows.getChildAt(0)));
        assertEquals(Arrays.asList("بقره", "286", "5"), sureRow(rows.getChildAt(1)));
    }

    /**
     * The tafsir voice tab downloads a sura past the free first row and al-Fatiha, says so when al-Fatiha is all
     * there, then deletes the other sura after the yes/no question.
     */
    @Test
    public void tafsirVoiceTabDownloadsAndDeletesASura() throws Exception {
        DownloadActivity centre = AppHost.open(new Intent(app, DownloadActivity.class));
        ListView rows = list(centre, DownloadTafsirSoundFragment.class, R.id.p1lstvu);
        // Row 1 downloads here, showing that the tafsir voice tab does not put the second sura
        // behind the licence.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertTrue(AppHost.runUntil(() -> app.getString(R.string.دانلود_موفق).equals(message()), 10_000));
        assertEquals(Collections.singletonList("002001-005.mp3"), files("Tafsir900"));
        ShadowDialog.getLatestDialog().dismiss();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertTrue(AppHost.runUntil(() -> app.getString(R.string.دانلود_موفق).equals(message()), 10_000));
        ShadowDialog.getLatestDialog().dismiss();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        AppHost.idle();
        assertEquals(app.getString(R.string.کلیه_فایلها_هست), message());
        // The Baqarah row still counts its 5 covered ayat after al-Fatiha's download and the
        // repeated tap.
        assertEquals(Arrays.asList("بقره", "286", "5"), sureRow(rows.getChildAt(1)));

        rows.getChildAt(1).findViewById(R.id.imgDeleteFile).performClick();
        // The question counts one file and names the sura together with the voice title.
        assertEquals(app.getString(R.string.پیام_اطمینان_حذف, "1", "سوره بقره - تفسیر گویای نمونه"), message());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        // Only the Baqarah file goes. Al-Fatiha's file stays, so the folder drops to exactly one
        // name.
        assertTrue(AppHost.runUntil(() -> files("Tafsir900").size() == 1 && ShadowToast.getLatestToast() != null, 5000));
        assertEquals(app.getString(R.string.با_موفقیت_حذف_شد), ShadowToast.getTextOfLatestToast());
        AppHost.idle();
        assertEquals(Arrays.asList("بقره", "286", "-"), sureRow(rows.getChildAt(1)));
    }

    /** A text translation is downloaded (zip, unpacked) and deleted again. */
    @Test
    public void textTranslationIsDownloadedAndDeleted() throws Exception {
        DownloadActivity centre = AppHost.open(new Intent(app, DownloadActivity.class));
        ListView rows = list(centre, DownloadTarjomeTextFragment.class, R.id.lstTafTar);
        // A book that is not on storage has nothing to confirm, so no dialog exists and
        // getLatestDialog returns null.
        rows.getChildAt(1).findViewById(R.id.imgTaftarDeleteFile).performClick();
        assertNull("a book not on the card has nothing to delete", ShadowDialog.getLatestDialog());
        rows.getChildAt(1).findViewById(R.id.imgTaftarDownloadRow).performClick();
        assertTrue(AppHost.runUntil(() -> app.getString(R.string.دانلود_موفق).equals(message()), 10_000));
        // The zip is unpacked into a db3 file in the Data folder, and the zip itself is removed.
        assertNotNull(data("fa_ansarian.db3"));
        assertNull(data("fa_ansarian.zip"));
        AppHost.idle();
        assertEquals(ContextCompat.getColor(app, R.color.colorAccent),
                ((TextView) rows.getChildAt(1).findViewById(R.id.txtTaftarRowTitle)).getCurrentTextColor());

        rows.getChildAt(1).findViewById(R.id.imgTaftarDeleteFile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        // Unlike the voice deletes, this check follows the OK click directly, without polling.
        assertNull(data("fa_ansarian.db3"));
    }

    /** The tafsir texts tab shows the bundled tafsir as present and downloads the other one. */
    @Test
    public void tafsirTextIsDownloaded() throws Exception {
        DownloadActivity centre = AppHost.open(new Intent(app, DownloadActivity.class));
        ListView rows = list(centre, DownloadTafsirTextFragment.class, R.id.lstTafTar);
        int accent = ContextCompat.getColor(app, R.color.colorAccent);
        // Row 0 is accent-coloured before any download, so the bundled tafsir is found present.
        assertEquals(accent, ((TextView) rows.getChildAt(0).findViewById(R.id.txtTaftarRowTitle)).getCurrentTextColor());
        // On this tab the title text itself starts the download.
        rows.getChildAt(1).findViewById(R.id.txtTaftarRowTitle).performClick();
        assertTrue(AppHost.runUntil(() -> app.getString(R.string.دانلود_موفق).equals(message()), 10_000));
        assertNotNull(data("tafsir_almizan.db3"));
        AppHost.idle();
        assertEquals(accent, ((TextView) rows.getChildAt(1).findViewById(R.id.txtTaftarRowTitle)).getCurrentTextColor());
    }

    /** The Osman-Taha tab downloads a sura's pages, says so when they are all there, and deletes them. */
    @Test
    public void osmanTahaPagesAreDownloadedAndDeleted() throws Exception {
        DownloadActivity centre = AppHost.open(new Intent(app, DownloadActivity.class));
        ListView rows = list(centre, DownloadOsmanTahaFragment.class, R.id.p1lstvu);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertTrue(AppHost.runUntil(() -> app.getString(R.string.دانلود_موفق).equals(message()), 10_000));
        // Al-Fatiha covers one page, saved as P1.OPG in the Page folder.
        assertEquals(Collections.singletonList("P1.OPG"), files("Page"));
        AppHost.idle();
        assertEquals(Arrays.asList("فاتحه", "1", "1"), sureRow(rows.getChildAt(0)));
        ShadowDialog.getLatestDialog().dismiss();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        AppHost.idle();
        assertEquals(app.getString(R.string.کلیه_فایلها_هست), message());

        rows.getChildAt(0).findViewById(R.id.imgDeleteFile).performClick();
        assertEquals(app.getString(R.string.پیام_اطمینان_حذف, "1", "سوره فاتحه"), message());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertTrue(AppHost.runUntil(() -> files("Page").isEmpty(), 5000));
    }

    /**
     * Compares classes exactly, so a subclass of the requested tab would not match. If no attached
     * fragment matches, it throws AssertionError, which names the missing tab.
     */
    private static View view(DownloadActivity centre, Class<? extends Fragment> tab) {
        for (Fragment fragment : centre.getSupportFragmentManager().getFragments())
            if (fragment.getClass() == tab)
                return fragment.getView();
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    private static ListView list(DownloadActivity centre, Class<? extends Fragment> tab, int id) {
        return view(centre, tab).findViewById(id);
    }

    /**
     * Reads only the children the ListView has built, so rows scrolled out of view are absent from
     * the result.
     */
    private static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(text(list.getChildAt(i), id));
        return texts;
    }

    /** A sure row: its name, its ayat (or pages) and the files present. */
    private static List<String> sureRow(View row) {
        // Returns name, ayat or page count, and files present, in that order, matching the row
        // literals used in the tests.
        return Arrays.asList(text(row, R.id.rowsureTxtVuName), text(row, R.id.rowsureTxtVuAye), text(row, R.id.rowsureTxtVuFile));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The files of a folder under SmartQuran on the storage, sorted. */
    private static List<String> files(String folder) {
        // Gathers names from every storage root in G.loaclSDCards. They are sorted so that
        // comparisons do not depend on the order of the directory listing.
        List<String> names = Utills.loadDirsFileList(G.loaclSDCards.getList(), "/SmartQuran/" + folder);
        Collections.sort(names);
        return names;
    }

    private static File data(String name) {
        // Looks for the name under SmartQuran/Data on any storage root. The tests treat null as
        // not present.
        return Utills.fileExist(G.loaclSDCards.getList(), "/SmartQuran/Data/", name);
    }
}
