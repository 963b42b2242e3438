/*
 * Finds a reading position by querying the Quran table in the shared database and keeping the
 * first matching row in Soore, Aye order. Each factory filters on one key: page, sure and aye, or
 * juz. It returns null when the key is out of range or no row matches. Otherwise it fills the
 * object from that row's Page, Soore, AyeNumb and Juz columns.
 */
package ir.drararia.SmartQuran2.cls;

import android.database.Cursor;

import ir.drararia.SmartQuran2.libs.DatabaseHelper;

public class Navigation {
    public int page = 0;
    public int sure = 0;
    public int aye = 0;
    public int juz = 0;

    public Navigation(int page, int sure, int aye, int juz) {
        this.page = page;
        this.sure = sure;
        this.aye = aye;
        this.juz = juz;
    }

    public static Navigation setPage(int page) {
        // Pages outside 1..604 return null without a query.
        if (page > 604 || page < 1)
            return null;
        Navigation mNavigation = null;

        // "order by Soore,Aye limit 1" picks the page's first verse: the lowest Soore, then the
        // lowest Aye within it.
        Cursor cur = DatabaseHelper.myDataBase.rawQuery("SELECT * from  Quran where page = " + page + " order by Soore,Aye limit 1", null);
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            mNavigation = new Navigation(cur.getInt(cur.getColumnIndex("Page")), cur.getInt(cur.getColumnIndex("Soore")), cur.getInt(cur.getColumnIndex("AyeNumb")), cur.getInt(cur.getColumnIndex("Juz")));
        }
        return mNavigation;
    }

    /**
     * There is no range check here. A sure/aye pair with no row yields null.
     */
    public static Navigation setSureAye(int sure, int aye) {
        Navigation mNavigation = null;
        Cursor cur = DatabaseHelper.myDataBase.rawQuery("SELECT * from  Quran where Soore = " + sure + " and ayenumb=" + aye + "  order by Soore,Aye limit 1", null);
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            mNavigation = new Navigation(cur.getInt(cur.getColumnIndex("Page")), cur.getInt(cur.getColumnIndex("Soore")), cur.getInt(cur.getColumnIndex("AyeNumb")), cur.getInt(cur.getColumnIndex("Juz")));
        }
        return mNavigation;
    }

    public static Navigation setJuz(int juz) {
        // Values outside 1..30 return null before any query.
        if (juz > 30 || juz < 1)
            return null;
        Navigation mNavigation = null;
        Cursor cur = DatabaseHelper.myDataBase.rawQuery("SELECT * from  Quran where Juz = " + juz + "  order by Soore,Aye limit 1", null);
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            mNavigation = new Navigation(cur.getInt(cur.getColumnIndex("Page")), cur.getInt(cur.getColumnIndex("Soore")), cur.getInt(cur.getColumnIndex("AyeNumb")), cur.getInt(cur.getColumnIndex("Juz")));
        }
        return mNavigation;
    }
}
