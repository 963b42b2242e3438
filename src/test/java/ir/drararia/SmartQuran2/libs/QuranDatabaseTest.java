/*
 * Reads the Quran database and the user database through the model classes after the menu activity
 * has started. It then checks that the startup version check rebuilds an outdated Quran database
 * while keeping bookmarks and recreating a dropped user table. Last, it checks that a downloaded
 * translation database is opened only while its file exists. Each test opens a fresh menu in
 * setUp, and that activity is the Context for every model call and QuranDatabase helper.
 */
package ir.drararia.SmartQuran2.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ir.drararia.SmartQuran2.AppHost;
import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.MenuActivity;
import ir.drararia.SmartQuran2.model.Bookmark;
import ir.drararia.SmartQuran2.model.QuranAye;
import ir.drararia.SmartQuran2.model.Sure;

/** The databases as G.loadPrefrences opens them (the menu runs it), read through the model classes. */
@RunWith(RobolectricTestRunner.class)
public class QuranDatabaseTest {
    private MenuActivity menu;

    @Before
    public void setUp() throws Exception {
        // Opening the menu is what runs loadPrefrences, so every test starts with both databases
        // built and opened.
        menu = AppHost.open(new Intent(AppHost.device(), MenuActivity.class));
    }

    @Test
    public void sampleRowsComeBackThroughTheModels() {
        ArrayList<Sure> suras = Sure.getSurelist(menu);
        // There are 114 sure rows. Row 0 has 7 ayat and row 1 has 286 and starts on page 2, which
        // is why page 2 below begins with 002000.
        assertEquals(114, suras.size());
        assertEquals("فاتحه", suras.get(0).NameofSure);
        assertEquals(7, suras.get(0).TedadAyat);
        assertEquals(286, suras.get(1).TedadAyat);
        assertEquals(2, suras.get(1).firstPage);

        // Aye ids are six digits, three for the sure and three for the aye, and a sure's rows
        // start at number 000. Page 1 holds 001000 to 001007, eight rows in all.
        assertEquals(List.of("001000", "001001", "001002", "001003", "001004", "001005", "001006", "001007"),
                surayat(QuranAye.getAyatByPage(menu, 1)));
        assertEquals(List.of("002000", "002001", "002002", "002003", "002004", "002005"),
                surayat(QuranAye.getAyatByPage(menu, 2)));
        // Only a phrase of the aye is checked, so the rest of the stored text may differ.
        assertTrue(QuranAye.getText(menu, "002003").contains("يُؤْمِنُونَ بِالْغَيْبِ"));
    }

    @Test
    public void versionCheckRebuildsSmartQuranAndKeepsUserData() {
        // The bookmark is written before loadPrefrences runs a second time, so the check proves
        // that repeating the startup setup leaves user data in place.
        Bookmark.addBookmark("002003");
        G.loadPrefrences(menu); // opened again, as the menu does after the splash
        assertTrue(Bookmark.checkBookmark("002003"));

        // An older install: a SmartQuran of the last version with rows lost, user data of the last version
        // that lacks a table.
        SQLiteDatabase quran = new QuranDatabase(menu, "SmartQuran").getReadableDatabase();
        // Setting the version one below the current constant makes the next loadPrefrences see an
        // outdated file. Emptying Sure shows whether the file is really rebuilt and not just
        // relabelled.
        quran.setVersion(G.DB_VER - 1);
        quran.execSQL("DELETE FROM Sure");
        SQLiteDatabase data = new QuranDatabase(menu, "SmartQuranData").getReadableDatabase();
        // The user database is also marked one version old and loses TagList, so the upgrade must
        // recreate the missing table without losing Bookmark rows.
        data.setVersion(G.DB_VER_DATA_USER - 1);
        data.execSQL("DROP TABLE TagList");

        // One call handles both databases: afterwards Sure is full again, both versions match
        // their constants, the bookmark is still there and TagList exists.
        G.loadPrefrences(menu);
        assertEquals(114, Sure.getSurelist(menu).size());
        assertEquals(G.DB_VER, new QuranDatabase(menu, "SmartQuran").getReadableDatabase().getVersion());
        // Reopened after the upgrade, so the version and table checks read the file as
        // loadPrefrences left it.
        data = new QuranDatabase(menu, "SmartQuranData").getReadableDatabase();
        assertEquals(G.DB_VER_DATA_USER, data.getVersion());
        assertTrue(Bookmark.checkBookmark("002003"));
        // sqlite_master lists every table, so a count of 1 for this name means TagList was created
        // again.
        Cursor tables = data.rawQuery("SELECT name FROM sqlite_master WHERE name = ?", new String[]{"TagList"});
        assertEquals(1, tables.getCount());
        tables.close();
    }

    @Test
    public void downloadedTextIsOpenedOnlyWhileItsFileIsThere() {
        // With no file yet, QuranDatabase gives null for this name and no empty database.
        assertNull(new QuranDatabase(menu, "fa_ansarian").getReadableDatabase());

        // The download unzips the translation into the databases' folder.
        File file = new File(G.WRITABLE_PATH, "fa_ansarian.db3");
        // Made with plain SQLiteDatabase so QuranDatabase plays no part in creating the file. The
        // table is named like the database and keyed by the six-digit aye id.
        SQLiteDatabase downloaded = SQLiteDatabase.openOrCreateDatabase(file, null);
        downloaded.execSQL("CREATE TABLE fa_ansarian (a_id TEXT, tr_text TEXT)");
        downloaded.execSQL("INSERT INTO fa_ansarian VALUES (?, ?)", new Object[]{"001001", "به نام خدا"});
        // Closed before QuranDatabase opens the same file, so the row is on disk.
        downloaded.close();
        SQLiteDatabase opened = new QuranDatabase(menu, "fa_ansarian").getReadableDatabase();
        assertNotNull(opened);
        Cursor row = opened.rawQuery("SELECT tr_text FROM fa_ansarian WHERE a_id = ?", new String[]{"001001"});
        assertTrue(row.moveToFirst());
        assertEquals("به نام خدا", row.getString(0));
        row.close();

        // Deleted by the user: no longer opened, and no file is made for it.
        assertTrue(file.delete());
        // After removal the same request gives null again. exists() being false shows that the
        // attempt did not create an empty file in its place.
        assertNull(new QuranDatabase(menu, "fa_ansarian").getReadableDatabase());
        assertFalse(file.exists());
    }

    /**
     * Reduces the aye list to its suraye ids in order, so a page's contents compare with one list
     * equality.
     */
    private static List<String> surayat(List<QuranAye> ayat) {
        List<String> ids = new ArrayList<>();
        for (QuranAye aye : ayat)
            ids.add(aye.suraye);
        return ids;
    }
}
