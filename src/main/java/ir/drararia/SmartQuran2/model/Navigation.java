/*
 * Finds a verse row in the SmartQuran Aye table by page, by sura and verse, by juz, by hizb or by
 * a_id, or steps to the neighbouring row. It packs that row's page, sura, verse, juz and a_id into
 * a Navigation. Every lookup skips rows whose a_aye is 0 and takes the first row in a_id order.
 * Range checks return null early, and null also means no row matched. Each call opens its own
 * QuranDatabase and closes it before returning.
 */
package ir.drararia.SmartQuran2.model;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ir.drararia.SmartQuran2.libs.QuranDatabase;

public class Navigation {
    public String suraye;
    public int sure;
    public int aye;
    public int juz;
    public int page;
    /**
     * Parameters come in the order page, sure, aye, juz, suraye, and callers store the a_id column
     * as suraye.
     */
    public Navigation(int page,int sure,int aye,int juz,String suraye){
        this.page=page;
        this.sure=sure;
        this.aye=aye;
        this.juz=juz;
        this.suraye=suraye;
    }

    public static Navigation setPage(Activity activity, int page){

        // Pages outside 1 to 604 return null without touching the database.
        if (page>604 || page<1)
            return null;
        QuranDatabase mydatabase = new QuranDatabase(activity, "SmartQuran");
        // The page number is built straight into the SQL; with order by a_id limit 1 the result is
        // the lowest a_id on that page.
        Cursor c = mydatabase.getReadableDatabase().rawQuery("SELECT * from  Aye where a_aye<>0 and a_page = " + page +" order by a_id limit 1", null);
        Navigation nav=null;
        if (c.getCount() > 0) {
            c.moveToFirst();
            nav=new Navigation(c.getInt(c.getColumnIndex("a_page")),c.getInt(c.getColumnIndex("s_id")),c.getInt(c.getColumnIndex("a_aye")),c.getInt(c.getColumnIndex("a_juz")),c.getString(c.getColumnIndex("a_id")));

        }
        c.close();
        mydatabase.closeDataBase();
        return nav;
    }
    public static Navigation setSuraye(Activity activity, String suraye){

        String strsuraye=suraye;
        // Only the text before the first hyphen is used as the a_id, so "abc-def" looks up "abc";
        // without a hyphen the whole string is used.
        if (suraye.contains("-"))
            strsuraye=suraye.split("-")[0];
        QuranDatabase mydatabase = new QuranDatabase(activity, "SmartQuran");
        Cursor c = mydatabase.getReadableDatabase().rawQuery("SELECT * from  Aye where a_aye<>0 and " +
                " a_id = '" + strsuraye +"'"+
                "  order by a_id limit 1", null);
        Navigation nav=null;
        if (c.getCount() > 0) {
            c.moveToFirst();
            nav=new Navigation(c.getInt(c.getColumnIndex("a_page")),c.getInt(c.getColumnIndex("s_id")),c.getInt(c.getColumnIndex("a_aye")),c.getInt(c.getColumnIndex("a_juz")),c.getString(c.getColumnIndex("a_id")));

        }
        c.close();
        mydatabase.closeDataBase();
        return nav;
    }
    public static Navigation setSureAye(Activity activity, int sure, int aye){

        QuranDatabase mydatabase = new QuranDatabase(activity, "SmartQuran");
        // Matches sura and verse exactly, so a verse number not present in that sura gives null.
        Cursor c = mydatabase.getReadableDatabase().rawQuery("SELECT * from  Aye where a_aye<>0 and " +
                " s_id = " + sure +
                " and a_aye=" + aye +
                "  order by a_id limit 1", null);
        Navigation nav=null;
        if (c.getCount() > 0) {
            c.moveToFirst();
            nav=new Navigation(c.getInt(c.getColumnIndex("a_page")),c.getInt(c.getColumnIndex("s_id")),c.getInt(c.getColumnIndex("a_aye")),c.getInt(c.getColumnIndex("a_juz")),c.getString(c.getColumnIndex("a_id")));

        }
        c.close();
        mydatabase.closeDataBase();
        return nav;
    }
    public static Navigation setJuz(Activity activity, int juz){

        // Juz numbers outside 1 to 30 return null.
        if (juz>30 || juz<1)
            return null;
        QuranDatabase mydatabase = new QuranDatabase(activity, "SmartQuran");
        Cursor c = mydatabase.getReadableDatabase().rawQuery("SELECT * from  Aye where a_aye<>0 and " +
                " a_juz = " + juz +
                "  order by a_id limit 1", null);
        Navigation nav=null;
        if (c.getCount() > 0) {
            c.moveToFirst();
            nav=new Navigation(c.getInt(c.getColumnIndex("a_page")),c.getInt(c.getColumnIndex("s_id")),c.getInt(c.getColumnIndex("a_aye")),c.getInt(c.getColumnIndex("a_juz")),c.getString(c.getColumnIndex("a_id")));

        }
        c.close();
        mydatabase.closeDataBase();
        return nav;
    }
    public static Navigation setHizb(Activity activity, int hizb){

        // Hizb numbers outside 1 to 240 return null.
        if (hizb>240 || hizb<1)
            return null;
        QuranDatabase mydatabase = new QuranDatabase(activity, "SmartQuran");
        Cursor c = mydatabase.getReadableDatabase().rawQuery("SELECT * from  Aye where a_aye<>0 and " +
                " a_hizb = " + hizb +
                "  order by a_id limit 1", null);
        Navigation nav=null;
        if (c.getCount() > 0) {
            c.moveToFirst();
            nav=new Navigation(c.getInt(c.getColumnIndex("a_page")),c.getInt(c.getColumnIndex("s_id")),c.getInt(c.getColumnIndex("a_aye")),c.getInt(c.getColumnIndex("a_juz")),c.getString(c.getColumnIndex("a_id")));

        }
        c.close();
        mydatabase.closeDataBase();
        return nav;
    }
    public static Navigation nextAye(Activity activity, String suraye){
        QuranDatabase mydatabase = new QuranDatabase(activity, "SmartQuran");
        SQLiteDatabase database=mydatabase.getReadableDatabase();
        // a_id is compared as quoted text, so the next row is the smallest a_id that sorts after
        // the given one; at the last row nothing matches and null is returned.
        String sql="select  * from Aye where a_aye<>0 and " +
                " a_id> '" +suraye +
                "' order by a_id  limit 1";
        Cursor c = database.rawQuery(sql, null);
        Navigation nav=null;
        if (c.getCount() > 0) {
            c.moveToFirst();
            nav=new Navigation(c.getInt(c.getColumnIndex("a_page")),c.getInt(c.getColumnIndex("s_id")),c.getInt(c.getColumnIndex("a_aye")),c.getInt(c.getColumnIndex("a_juz")),c.getString(c.getColumnIndex("a_id")));

        }
        c.close();
        mydatabase.closeDataBase();
        return nav;
    }

    public static Navigation prevAye(Activity activity, String suraye){


        QuranDatabase mydatabase = new QuranDatabase(activity, "SmartQuran");
        SQLiteDatabase database=mydatabase.getReadableDatabase();
        // Mirror of nextAye: descending order picks the largest a_id that sorts before the given
        // one, and the first row gives null.
        String sql="select  * from Aye where a_aye<>0 and " +
                " a_id< '" +suraye +
                "' order by a_id desc  limit 1";
        Cursor c = database.rawQuery(sql, null);
        Navigation nav=null;
        if (c.getCount() > 0) {
            c.moveToFirst();
            nav=new Navigation(c.getInt(c.getColumnIndex("a_page")),c.getInt(c.getColumnIndex("s_id")),c.getInt(c.getColumnIndex("a_aye")),c.getInt(c.getColumnIndex("a_juz")),c.getString(c.getColumnIndex("a_id")));

        }
        c.close();
        mydatabase.closeDataBase();
        return nav;
    }
}
