/*
 * Holds one sure's metadata and reads it from the Sure table of the "SmartQuran" database. The
 * name column is picked at runtime by appending G.Language to "s_name". getSurelist returns every
 * row in ascending s_id order, and SessionTiming depends on that order when it indexes the list by
 * sure number minus one. getSure returns one row or null. Each method opens and closes its own
 * database helper.
 */
package ir.drararia.SmartQuran2.model;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.libs.QuranDatabase;

import java.util.ArrayList;

public class Sure {
    public String NameofSure;
    /**
     * Holds the s_id column read as text, not the list position.
     */
    public String NumbOfSure;
    public int firstPage;
    public int lastPage;
    /**
     * Verse count from s_tedadAye. SessionTiming compares it with a range end to decide whether a
     * range covers the whole sure.
     */
    public int TedadAyat;
    public int location;

    public Sure(String NameofSure,
                String NumbOfSure,
                int firstPage,
                int lastPage,
                int Tedadayat, int location) {
        // The parameter differs from the field in case only, so the field can be assigned without
        // "this.".
        TedadAyat = Tedadayat;
        this.NameofSure = NameofSure;
        this.NumbOfSure = NumbOfSure;
        this.firstPage = firstPage;
        this.lastPage = lastPage;
        this.location = location;
    }

    public static ArrayList<Sure> getSurelist(Activity activity) {
        QuranDatabase db = new QuranDatabase(activity, "SmartQuran");

        SQLiteDatabase myDataBase = db.getReadableDatabase();
        // The ascending s_id order makes list index i hold sure i + 1, provided the ids run from 1
        // without gaps.
        Cursor c = myDataBase.rawQuery("select * from Sure order by s_id asc", null);
        ArrayList<Sure> surelist = new ArrayList<Sure>();
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                // G.Language must be a suffix for which an "s_name" column exists. Otherwise
                // getColumnIndex returns -1 and getString on that index fails.
                Sure sure = new Sure(c.getString(c.getColumnIndex("s_name" + G.Language)), c.getString(c.getColumnIndex("s_id")), c.getInt(c.getColumnIndex("s_firstPage")),
                        c.getInt(c.getColumnIndex("s_lastPage")), c.getInt(c.getColumnIndex("s_tedadAye")), c.getInt(c.getColumnIndex("s_location")));
                surelist.add(sure);
            }
        }
        c.close();
        db.closeDataBase();
        return surelist;
    }

    /**
     * sure_number is matched against s_id directly. The method returns null when no row has that
     * id.
     */
    public static Sure getSure(Activity activity, int sure_number) {
        QuranDatabase db = new QuranDatabase(activity, "SmartQuran");
        SQLiteDatabase myDataBase = db.getReadableDatabase();
        Cursor c = myDataBase.rawQuery("select * from Sure where s_id=" + sure_number, null);
        Sure sure = null;
        if (c.getCount() > 0) {
            c.moveToFirst();
            sure = new Sure(c.getString(c.getColumnIndex("s_name" + G.Language)),
                    c.getString(c.getColumnIndex("s_id")), c.getInt(c.getColumnIndex("s_firstPage")),
                    c.getInt(c.getColumnIndex("s_lastPage")),
                    c.getInt(c.getColumnIndex("s_tedadAye")),
                    c.getInt(c.getColumnIndex("s_location")));
        }
        c.close();
        db.closeDataBase();
        return sure;

    }

    /**
     * Static table of single-character strings, one per entry. The code points rise by one per
     * entry except for a single jump after the 38th entry. Nothing in this class reads it.
     */
    public static String[] SureUnicode = {"\uFB8C",
            "\uFB8D",
            "\uFB8E",
            "\uFB8F",
            "\uFB90",
            "\uFB91",
            "\uFB92",
            "\uFB93",
            "\uFB94",
            "\uFB95",
            "\uFB96",
            "\uFB97",
            "\uFB98",
            "\uFB99",
            "\uFB9A",
            "\uFB9B",
            "\uFB9C",
            "\uFB9D",
            "\uFB9E",
            "\uFB9F",
            "\uFBA0",
            "\uFBA1",
            "\uFBA2",
            "\uFBA3",
            "\uFBA4",
            "\uFBA5",
            "\uFBA6",
            "\uFBA7",
            "\uFBA8",
            "\uFBA9",
            "\uFBAA",
            "\uFBAB",
            "\uFBAC",
            "\uFBAD",
            "\uFBAE",
            "\uFBAF",
            "\uFBB0",
            "\uFBB1",
            "\uFBD3",
            "\uFBD4",
            "\uFBD5",
            "\uFBD6",
            "\uFBD7",
            "\uFBD8",
            "\uFBD9",
            "\uFBDA",
            "\uFBDB",
            "\uFBDC",
            "\uFBDD",
            "\uFBDE",
            "\uFBDF",
            "\uFBE0",
            "\uFBE1",
            "\uFBE2",
            "\uFBE3",
            "\uFBE4",
            "\uFBE5",
            "\uFBE6",
            "\uFBE7",
            "\uFBE8",
            "\uFBE9",
            "\uFBEA",
            "\uFBEB",
            "\uFBEC",
            "\uFBED",
            "\uFBEE",
            "\uFBEF",
            "\uFBF0",
            "\uFBF1",
            "\uFBF2",
            "\uFBF3",
            "\uFBF4",
            "\uFBF5",
            "\uFBF6",
            "\uFBF7",
            "\uFBF8",
            "\uFBF9",
            "\uFBFA",
            "\uFBFB",
            "\uFBFC",
            "\uFBFD",
            "\uFBFE",
            "\uFBFF",
            "\uFC00",
            "\uFC01",
            "\uFC02",
            "\uFC03",
            "\uFC04",
            "\uFC05",
            "\uFC06",
            "\uFC07",
            "\uFC08",
            "\uFC09",
            "\uFC0A",
            "\uFC0B",
            "\uFC0C",
            "\uFC0D",
            "\uFC0E",
            "\uFC0F",
            "\uFC10",
            "\uFC11",
            "\uFC12",
            "\uFC13",
            "\uFC14",
            "\uFC15",
            "\uFC16",
            "\uFC17",
            "\uFC18",
            "\uFC19",
            "\uFC1A",
            "\uFC1B",
            "\uFC1C",
            "\uFC1D",
            "\uFC1E",
            "\uFC1F"};


}
