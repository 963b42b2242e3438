/*
 * Holds one sure's display name, number string, first and last page, and verse count. getSurelist
 * builds every sure from the soore table in ascending number order. The name column is "name" plus
 * G.Language, so the language setting picks the stored name. An empty table yields an empty list.
 */
package ir.drararia.SmartQuran2.cls;

import android.database.Cursor;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.libs.DatabaseHelper;

import java.util.ArrayList;

public class Sure {
    public String NameofSure;
    public String NumbOfSure;
    public int firstPage;
    public int lastPage;
    public int TedadAyat;

    public Sure(String NameofSure, String NumbOfSure, int firstPage, int lastPage, int TedadAyat) {
        this.TedadAyat = TedadAyat;
        this.NameofSure = NameofSure;
        this.NumbOfSure = NumbOfSure;
        this.firstPage = firstPage;
        this.lastPage = lastPage;
    }

    public static ArrayList<Sure> getSurelist() {
        String SQLcommand = "select * from soore order by number asc";

        Cursor cur = DatabaseHelper.myDataBase.rawQuery(SQLcommand, null);

        ArrayList<Sure> surelist = new ArrayList<>();

        if (cur.getCount() > 0)
            while (cur.moveToNext()) {
                // number is read as a String because NumbOfSure is shown directly as row text.
                Sure s = new Sure(cur.getString(cur.getColumnIndex("name" + G.Language)),
                        cur.getString(cur.getColumnIndex("number")),
                        cur.getInt(cur.getColumnIndex("firstPage")),
                        cur.getInt(cur.getColumnIndex("lastPage")),
                        cur.getInt(cur.getColumnIndex("TedadAye")));

                surelist.add(s);
            }

        cur.close();


        return surelist;
    }
}
