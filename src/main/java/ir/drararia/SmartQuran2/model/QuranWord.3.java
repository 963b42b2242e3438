package ir.drararia.SmartQuran2.model;

import android.database.Cursor;

import ir.drararia.SmartQuran2.libs.QuranDatabase;

import java.util.ArrayList;
import java.util.Arrays;

public class QuranWord{

    /**
     * Returns an empty list when no words match the page and sura.
     */
    public static ArrayList<QuranWord> getSureWords(int page_number, int sure_number) {
        String query;
        QuranDatabase db = new QuranDatabase(null, "SmartQuran");
        query = "Select Words_taha.*, Aye.a_aye  FROM Aye" +
                " INNER JOIN Words_taha ON Words_taha.a_id =Aye.a_id " +
                " where a_page="+page_number + " and Aye.s_id = " + sure_number;
        Cursor cursor = db.getReadableDatabase().rawQuery(query, null);
        ArrayList<QuranWord> qw_list = new ArrayList<>();
        if (cursor.getCount() >0) {
            while (cursor.moveToNext()) {
                QuranWord _words = new QuranWord(
                        cursor.getInt(cursor.getColumnIndex("w_id")),
                        cursor.getString(cursor.getColumnIndex("a_id")),
                        cursor.getString(cursor.getColumnIndex(QuranAye.getTextFiled())),
                        cursor.getInt(cursor.getColumnIndex("w_start")),
                        cursor.getInt(cursor.getColumnIndex("w_end")),
                        cursor.getString(cursor.getColumnIndex("w_meaningAR")),
                        cursor.getString(cursor.getColumnIndex("w_meaningFA")),
                        cursor.getInt(cursor.getColumnIndex("w_type")),
                        cursor.getInt(cursor.getColumnIndex("w_unicode")),
                        cursor.getInt(cursor.getColumnIndex("w_line")));
                qw_list.add(_words);
            }
        }
        cursor.close();
        db.closeDataBase();
        return qw_list;
    }
    /**
     * Returns one page line's characters joined by spaces, or an empty string when that line has
     * no words.
     */
    public static String getLineWords(int page_number, int line) {
        String query;
        QuranDatabase db = new QuranDatabase(null, "SmartQuran");
         String lines = "";
         query = "Select Words_taha.*, Aye.a_aye  FROM Aye" +
                    " INNER JOIN Words_taha ON Words_taha.a_id =Aye.a_id " +
                    " where a_page="+page_number + " and  Words_taha.w_line = "+line;
         Cursor cursor = db.getReadableDatabase().rawQuery(query, null);

         if(cursor.getCount() >0){
                while (cursor.moveToNext()){
                    StringBuilder word =new StringBuilder();
                    // Each word is stored as one character code in w_unicode; every word is
                    // followed by a space, so a non-empty result ends with one.
                    word.append(Character.toString ((char)cursor.getInt(cursor.getColumnIndex("w_unicode"))));
                    lines +=word.toString() + " ";
                }

         }
         cursor.close();
         db.closeDataBase();
         return lines;
    }
    public static String getPageWords( int pagenumber) {
        QuranDatabase db = new QuranDatabase(null, "SmartQuran");
        String page_text = "";
            String query = "Select Words_taha.*, Aye.a_aye  FROM Aye" +
                    " INNER JOIN Words_taha ON Words_taha.a_id =Aye.a_id " +
                    " where a_page="+pagenumber ;
            Cursor cursor = db.getReadableDatabase().rawQuery(query, null);
            if(cursor.getCount() >0){int line = 1;
                while (cursor.moveToNext()){
                    // a new line in the page starts a new text line
                    if(line!=cursor.getInt(cursor.getColumnIndex("w_line"))){page_text +="\n";}
                    page_text += (char)cursor.getInt(cursor.getColumnIndex("w_unicode"))+" ";
                    line = cursor.getInt(cursor.getColumnIndex("w_line"));
                }
            }
            cursor.close();
            db.closeDataBase();
       return page_text;
    }
    public static int getFirstValidLine(int pagenumber) {
        // Integer[] rather than int[] keeps Arrays.asList a list of Integer, so indexOf can match
        // the boxed page number; with an int[] the list would hold the array itself and never
        // match.
        Integer[] ayaTwolineInHead = { 77, 187, 208, 332, 342, 350, 367, 377, 415, 418, 446, 453, 499, 507, 526, 549, 556, 558,585, 587, 591, 595 };
        Integer[] ayaThreelineInHead = { 50, 128, 151, 177, 249, 262, 282, 305, 322, 411, 428, 477, 483, 496, 511, 518, 542, 553,560, 562, 572, 574, 582, 586, 590, 593, 597, 598, 601, 602, 603, 604 };

        // Pages 1 and 2 have fixed first lines, 4 and 5; listed pages return 2 or 3, and every
        // other page returns 1.
        if(pagenumber==1){
            return 4;
        }else if(pagenumber==2){
            return 5;
        }

        else if (Arrays.asList(ayaTwolineInHead).indexOf(pagenumber) >= 0 ) {
            return 2;
        } else if (Arrays.asList(ayaThreelineInHead).indexOf(pagenumber) >= 0)
            return 3;
        else
            return 1;
    }
}
