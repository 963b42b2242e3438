/*
 * Looks up a reading position in the SmartQuran database and caches it. set queries the Aye table
 * for the first numbered aya at or after the requested aya index, page, hizb or juz, and stores
 * that row's sura, aya-in-sura, page, hizb and juz. It then counts rows to get the overall aya
 * number. get and the sura getters only read these fields, so they report the last set call, or 1
 * everywhere before any call. Each method opens its own QuranDatabase and closes it before
 * returning.
 */
package dev.jalvirex.khatm.DataBase.Quran;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.libs.QuranDatabase;

/**
 * A position in the Quran, read from the Aye and Sure tables of the SmartQuran database. Types: 1
 * aya (1..6236, counted over all suras, headings left out), 3 page (1..604), 4 hizb (1..120, four
 * to a juz, so two of the Aye table's 240 quarters each), 5 juz (1..30). A position past the last
 * aya has get(1) one more than the number of ayat and shows the last aya.
 */
public class Quran {
    private final Context context;
    private int ayehNumber = 1;
    private int soorehNumber = 1;
    private int ayehOfSooreh = 1;
    private int page = 1;
    private int hizb = 1;
    private int juz = 1;

    /**
     * Any Context will do, a receiver's too.
     */
    public Quran(Context context) {
        this.context = context;
    }

    /**
     * Moves to the first aya of unit number of that type.
     */
    public void set(int number, int type) {
        QuranDatabase quranDatabase = new QuranDatabase(context, "SmartQuran");
        SQLiteDatabase database = quranDatabase.getReadableDatabase();
        // Every lookup here and the count below skip rows whose a_aye is 0, so all numbers refer
        // to the same set of rows.
        String columns = "SELECT a_id, s_id, a_aye, a_page, a_hizb, a_juz FROM Aye WHERE a_aye<>0";
        Cursor c;
        switch (type) {
            case 3:
                c = database.rawQuery(columns + " AND a_page>=? ORDER BY a_id LIMIT 1", new String[]{"" + number});
                break;
            case 4:
                // Hizb n starts at quarter 2n-1, e.g. hizb 3 looks for a_hizb 5 or above; >= moves
                // a number that has no rows on to the next unit.
                c = database.rawQuery(columns + " AND a_hizb>=? ORDER BY a_id LIMIT 1", new String[]{"" + (number * 2 - 1)});
                break;
            case 5:
                c = database.rawQuery(columns + " AND a_juz>=? ORDER BY a_id LIMIT 1", new String[]{"" + number});
                break;
            default:
                // OFFSET number-1 picks the number-th aya in a_id order, e.g. number 1 gives
                // offset 0, the first row.
                c = database.rawQuery(columns + " ORDER BY a_id LIMIT 1 OFFSET ?", new String[]{"" + (number - 1)});
        }
        // No row means the number lies beyond the last unit, so the last aya is read instead.
        boolean pastTheEnd = !c.moveToFirst();
        if (pastTheEnd) {
            c.close();
            c = database.rawQuery(columns + " ORDER BY a_id DESC LIMIT 1", null);
            c.moveToFirst();
        }
        String suraye = c.getString(0);
        soorehNumber = c.getInt(1);
        ayehOfSooreh = c.getInt(2);
        page = c.getInt(3);
        // Back from quarters to hizbs: quarters 5 and 6 both give (5+1)/2 = (6+1)/2 = 3.
        hizb = (c.getInt(4) + 1) / 2;
        juz = c.getInt(5);
        c.close();
        // Counting the numbered rows up to this a_id turns it into a 1-based index over all ayat.
        c = database.rawQuery("SELECT COUNT(*) FROM Aye WHERE a_aye<>0 AND a_id<=?", new String[]{suraye});
        c.moveToFirst();
        ayehNumber = c.getInt(0) + (pastTheEnd ? 1 : 0);
        c.close();
        quranDatabase.closeDataBase();
    }

    /**
     * Any type other than 3, 4 or 5, not only 1, returns the aya number.
     */
    public int get(int type) {
        switch (type) {
            case 3:
                return page;
            case 4:
                return hizb;
            case 5:
                return juz;
            default:
                return ayehNumber;
        }
    }

    public int getSoorehNumber() {
        return soorehNumber;
    }

    public int getAyehOfSooreh() {
        return ayehOfSooreh;
    }

    /**
     * The bare name, e.g. "ناس".
     */
    public String getSoorehName() {
        QuranDatabase quranDatabase = new QuranDatabase(context, "SmartQuran");
        Cursor c = quranDatabase.getReadableDatabase().rawQuery("SELECT s_name" + G.Language + " FROM Sure WHERE s_id=?", new String[]{"" + soorehNumber});
        // A sura with no Sure row gets an empty name.
        String name = c.moveToFirst() ? c.getString(0) : "";
        c.close();
        quranDatabase.closeDataBase();
        return name;
    }
}
