/*
 * Static helpers over the SmartQuranData database. The Bookmark table holds a_id strings and the
 * Page table holds page numbers, each with a creation time from Utills.getNow(). Every method
 * opens its own QuranDatabase, runs one query or a short series of statements, and closes it, so
 * calls need no setup or order. The a_id methods pass a null context, while the page methods pass
 * the calling Activity.
 */
package ir.drararia.SmartQuran2.model;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.libs.QuranDatabase;
import ir.drararia.SmartQuran2.libs.Utills;

import java.util.ArrayList;

public class Bookmark {
    public String suraye;
    public Integer page;
    public String create;

    public Bookmark(String Suraye, Integer Page, String Create) {
        this.page = Page;
        this.suraye = Suraye;
        this.create = Create;
    }

    static public void addBookmark(String sura) {
        QuranDatabase db = new QuranDatabase(null, "SmartQuranData");
        SQLiteDatabase sd = db.getReadableDatabase();
        // INSERT OR REPLACE overwrites a row that conflicts on a key, so when a_id is keyed,
        // adding an existing bookmark again renews its b_create time instead of failing.
        sd.execSQL("INSERT or REPLACE  INTO  Bookmark(a_id, b_create) VALUES(?, '" + Utills.getNow() + "')",
                new Object[]{String.valueOf(sura)});
        db.closeDataBase();
    }

    static public boolean checkBookmark(String sura) {
        QuranDatabase db = new QuranDatabase(null, "SmartQuranData");
        SQLiteDatabase sd = db.getReadableDatabase();
        Cursor c = sd.rawQuery("SELECT * FROM Bookmark  WHERE a_id=?", new String[]{String.valueOf(sura)});
        // Any matching row counts as bookmarked.
        boolean b = c.getCount() > 0;
        c.close();
        db.closeDataBase();
        return b;
    }

    static public void removeBookmark(String sura) {
        QuranDatabase db = new QuranDatabase(null, "SmartQuranData");
        SQLiteDatabase sd = db.getReadableDatabase();
        sd.execSQL("DELETE FROM Bookmark WHERE a_id=?", new Object[]{String.valueOf(sura)});
        db.closeDataBase();
    }

    static public void removeAllBookmarks() {
        QuranDatabase db = new QuranDatabase(null, "SmartQuranData");
        SQLiteDatabase sd = db.getReadableDatabase();
        // Clears page bookmarks as well as a_id bookmarks.
        sd.execSQL("DELETE FROM Page ");
        sd.execSQL("DELETE FROM Bookmark ");
        db.closeDataBase();
    }


    static public ArrayList<String> getBookmarkList() {
        QuranDatabase db = new QuranDatabase(null, "SmartQuranData");
        ArrayList<String> alBookmark = new ArrayList<String>();
        SQLiteDatabase sd = db.getReadableDatabase();
        Cursor c = sd.rawQuery("Select * FROM  Bookmark", null);
        // Returns an empty list when the table has no rows.
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                alBookmark.add(c.getString(c.getColumnIndex("a_id")));
            }
        }
        c.close();
        db.closeDataBase();
        return alBookmark;
    }

    /**
     * OType 1 sorts by creation time. Any other value sorts by a_id then p_id, but descending puts
     * p_id first. OASC 0 means ascending; anything else means descending.
     */
    static public ArrayList<Bookmark> getBookmarkList(int OType, int OASC) {
        QuranDatabase db = new QuranDatabase(null, "SmartQuranData");
        ArrayList<Bookmark> alBookmark = new ArrayList<Bookmark>();
        SQLiteDatabase sd = db.getReadableDatabase();
        String order = "";
        if (OType == 1)
            order = OASC == 0 ? "b_create" : "b_create DESC";
        else
            order = OASC == 0 ? "a_id , p_id " : " p_id desc, a_id desc";
        // UNION takes its column names from the first SELECT, so page rows expose p_create under
        // b_create, and each half fills the other's id with null; UNION also drops duplicate rows.
        Cursor c = sd.rawQuery("Select * FROM (SELECT a_id, null as p_id, b_create FROM Bookmark \n" +
                "Union \n" +
                "SELECT null as a_id, p_id , p_create FROM Page) a " +
                "ORDER BY " + order, null);

        // When a last-read position is stored, an entry for G.LastReadSuraye with page 605 and an
        // empty create is put first, ahead of the sorted rows, so the ORDER BY never moves it.
        if (!G.preferences.getString("LastReadSuraye", "").equals(""))
            alBookmark.add(new Bookmark(G.LastReadSuraye, 605, ""));


        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                // Rows from the Bookmark table have a null p_id and rows from the Page table have
                // a null a_id, so suraye is null for page rows.
                alBookmark.add(new Bookmark(c.getString(c.getColumnIndex("a_id")),
                        c.getInt(c.getColumnIndex("p_id")),
                        c.getString(c.getColumnIndex("b_create"))));
            }
        }
        c.close();
        db.closeDataBase();
        return alBookmark;
    }

    static public void addPageBookmark(Activity act, int pageId) {
        QuranDatabase db = new QuranDatabase(act, "SmartQuranData");
        SQLiteDatabase sd = db.getReadableDatabase();
        // Re-adding a page replaces the row on a key conflict and renews p_create, just like
        // addBookmark.
        sd.execSQL("INSERT or REPLACE  INTO  Page(p_id, p_create) VALUES('" + pageId + "', '" + Utills.getNow() + "')");
        db.closeDataBase();
    }

    static public boolean checkPageBookmark(Activity act, int pageId) {
        QuranDatabase db = new QuranDatabase(act, "SmartQuranData");
        SQLiteDatabase sd = db.getReadableDatabase();
        // Matches p_id against the page number written as a quoted string.
        Cursor c = sd.rawQuery("SELECT * FROM Page  WHERE p_id='" + pageId + "'", null);
        boolean res = c.getCount() > 0;
        c.close();
        db.closeDataBase();
        return res;
    }

    static public void removePageBookmark(Activity act, int pageId) {
        QuranDatabase db = new QuranDatabase(act, "SmartQuranData");
        SQLiteDatabase sd = db.getReadableDatabase();
        sd.execSQL("DELETE FROM Page WHERE p_id='" + pageId + "'");
        db.closeDataBase();
    }
}
