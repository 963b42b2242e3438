/*
 * Stores per-verse notes in the Note table of the SmartQuranData database, keyed by a_id with text
 * and creation time. Static helpers add or replace, read, list, delete and search notes. Each one
 * opens its own QuranDatabase and closes it before returning, and each NoteAye object carries one
 * row's a_id, text and creation time.
 */
package ir.drararia.SmartQuran2.model;

import android.database.Cursor;

import ir.drararia.SmartQuran2.libs.QuranDatabase;
import ir.drararia.SmartQuran2.libs.Utills;

import java.util.ArrayList;

public class NoteAye {
    public String suraye;
    public String note;
    public String create;

    public NoteAye(String suraye, String note, String create){
        this.suraye=suraye;
        this.note=note;
        this.create=create;
    }

    public static void addNote(String note, String suraye){
        QuranDatabase mydb = new QuranDatabase(null, "SmartQuranData");
        // INSERT or REPLACE swaps out an existing row when the new one clashes with a uniqueness
        // constraint, and the creation time is reset to Utills.getNow() on every call.
        mydb.getReadableDatabase().execSQL("INSERT or REPLACE  INTO  Note(a_id,n_text, n_create) VALUES(?, ?, ?)", new Object[]{suraye, note, Utills.getNow()});
        mydb.closeDataBase();
    }
    public static String loadNote(String suraye ){
        QuranDatabase mydatabase = new QuranDatabase(null, "SmartQuranData");
        Cursor c = mydatabase.getReadableDatabase().rawQuery("SELECT * FROM Note  WHERE a_id='" + suraye + "'", null);
        // Stays empty when no row matches; if several rows match, the last one read is returned.
        String note="";
        if (c.getCount()>0) {
            while (c.moveToNext()) {
                note = c.getString(c.getColumnIndex("n_text"));

            }
        }
        c.close();
        mydatabase.closeDataBase();
        return note;

    }
    public static ArrayList<String> loadNotedlist(){
        QuranDatabase mydatabase = new QuranDatabase(null, "SmartQuranData");
        // Returns the a_id of every row, including notes whose text is empty, which getNoteList
        // leaves out.
        Cursor c = mydatabase.getReadableDatabase().rawQuery("SELECT * FROM Note  " , null);
        ArrayList<String> als=new ArrayList<String>();
        if (c.getCount()>0) {
            while (c.moveToNext()) {
                String note = c.getString(c.getColumnIndex("a_id"));
                als.add(note);
            }
        }
        c.close();
        mydatabase.closeDataBase();
        return als;
    }
    public static void removeNote(String suraye){
        QuranDatabase mydatabase = new QuranDatabase(null, "SmartQuranData");
        mydatabase.getReadableDatabase().execSQL("DELETE FROM Note WHERE a_id='" + suraye + "'");
        mydatabase.closeDataBase();
    }
    public static void removeAllNotes(){
        QuranDatabase mydatabase = new QuranDatabase(null, "SmartQuranData");
        mydatabase.getReadableDatabase().execSQL("DELETE FROM Note ");
        mydatabase.closeDataBase();
    }
    /**
     * ordertype 1 sorts by creation time and any other value sorts by a_id. asc_desc 0 is
     * ascending and any other value is descending.
     */
    public static ArrayList<NoteAye> getNoteList(int ordertype, int asc_desc,String searchkey){
        ArrayList<NoteAye> alsnotes=new ArrayList<NoteAye>();
        String order;
        // Example: ordertype 1 with asc_desc 1 yields "n_create DESC", while ordertype 2 with
        // asc_desc 0 yields "a_id".
        if (ordertype==1)
            if (asc_desc==0)
                order="n_create";
            else
                order="n_create DESC";
        else
            if (asc_desc==0)
                order="a_id  ";
            else
                order=" a_id desc";
        QuranDatabase mydatabase = new QuranDatabase(null, "SmartQuranData");
        String SQL="";
        String[] args=null;
        // searchkey must not be null. An empty key leaves args null and adds no filter; any other
        // key is bound as a parameter wrapped in % so it matches anywhere in n_text.
        if (!searchkey.equals("")) {
            SQL=" and n_text like ? " ;
            args=new String[]{"%" + searchkey + "%"};
        }
        Cursor c = mydatabase.getReadableDatabase().rawQuery("SELECT * FROM Note WHERE n_text<>'' "+ SQL + " ORDER BY " + order, args);
        if (c.getCount()>0) {
            while (c.moveToNext()) {
                NoteAye note = new NoteAye(c.getString(c.getColumnIndex("a_id")),c.getString(c.getColumnIndex("n_text")),c.getString(c.getColumnIndex("n_create")));
                alsnotes.add(note);
            }
        }
        c.close();
        mydatabase.closeDataBase();
        return  alsnotes;
    }
}
