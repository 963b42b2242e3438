/*
 * Tag rows from the Tag table of the "SmartQuranData" database, with static helpers that read and
 * write them and their links in TagList. Each link pairs a tg_id with an a_id string and a
 * tg_create time. Every helper opens its own QuranDatabase, runs its statements, then closes the
 * cursor and the database, so no connection is held between calls. getTagedCVS yields an id list
 * ending in a comma, which is the form findTagList and TagAye.getTagList expect. refreshAyeTag
 * reads that form back from an Intent to rewrite the links of one a_id, and getTagSpanable turns a
 * list of tags into coloured labels.
 */
package ir.drararia.SmartQuran2.model;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.libs.QuranDatabase;
import ir.drararia.SmartQuran2.libs.Utills;

import java.util.ArrayList;

public class Tag {
    public int tagId;
    public String title;
    /**
     * Packed colour as stored in tg_color; getTagSpanable uses it as the label background.
     */
    public int tagColor;
    /**
     * True when the tag is linked to the a_id a list was built for. getTagList(String) sets it by
     * comparison, getTagedList and getTag always pass true, and the other loaders pass false.
     */
    public  boolean selected;

    public Tag(int tagId, String title,int tagColor,boolean selected) {
        this.tagId = tagId;
        this.title = title;
        this.tagColor=tagColor;
        this.selected=selected;
    }
    /**
     * Appends each title with one space on each side and colours exactly that padded run; an empty
     * list gives an empty builder.
     */
    public static Spannable getTagSpanable(ArrayList<Tag> list){

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        for(int i=0;i<list.size();i++){
            int start = ssb.length();
            // The span covers the title plus its two padding spaces; for example, title "abc"
            // appended at length 10 spans 10 to 15.
            int end = ssb.length()+list.get(i).title.length()+2;
            ssb.append (" "+list.get(i).title+" ");
            ssb.setSpan(new BackgroundColorSpan(list.get(i).tagColor),start, end     , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Text is black when Utills.getContrastYIQ reports true for the background colour,
            // otherwise white.
            ssb.setSpan(new ForegroundColorSpan(Utills.getContrastYIQ(list.get(i).tagColor)? Color.BLACK: Color.WHITE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }
    /**
     * Returns the a_id of every TagList row linked to tagId, in database order, or an empty list
     * when there are none.
     */
    public static ArrayList<String> getTagedAyeList(int tagId){
        ArrayList<String> tagList = new ArrayList<>();

        QuranDatabase db = new QuranDatabase(null, "SmartQuranData");

        String MyQuery = "SELECT * FROM Tag INNER JOIN TagList ON TagList.tg_id =Tag.tg_id WHERE TagList.tg_id = " + tagId;
        Cursor myCursor = db.getReadableDatabase().rawQuery(MyQuery, null);
        if (myCursor.getCount() > 0) {
            while (myCursor.moveToNext()) {
                tagList.add(myCursor.getString(myCursor.getColumnIndex("a_id")));
            }
        }
        myCursor.close();
        db.closeDataBase();
        return tagList;
    }

    /**
     * Builds a marker string for one a_id: 'b' when a bookmark row exists, 'n' when a note with
     * non-empty n_text exists, and 't' when any tag link exists. UNION removes duplicate rows, so
     * each letter occurs at most once, and the query sets no order. Returns "" when G.ShowMarks is
     * false or nothing matches.
     */
    public static String getBTN(String Suraye){
        String TnB="";
        if(G.ShowMarks) {
            QuranDatabase db = new QuranDatabase(null, "SmartQuranData");
            String query="select 'b' as mark  from bookmark where a_id=? " +
                    "union select 'n' as mark  from note where n_text<>'' and a_id=? " +
                    "union select 't' as mark  from taglist where a_id=?";
            // The same a_id is bound once for each of the three placeholders.
            Cursor c = db.getReadableDatabase().rawQuery(query, new String[]{Suraye, Suraye, Suraye});
            if (c.getCount() > 0) while (c.moveToNext()) {
                TnB+= (c.getString(0));
            }
            c.close();
            db.closeDataBase();
        }
        return TnB;
    }
    /**
     * Returns the full Tag rows linked to one a_id, each marked selected.
     */
    public static ArrayList<Tag> getTagedList(String Suraye){
        ArrayList<Tag> tagList = new ArrayList<>();
        QuranDatabase db = new QuranDatabase(null, "SmartQuranData");

        String MyQuery = "SELECT * FROM Tag INNER JOIN TagList ON TagList.tg_id =Tag.tg_id WHERE TagList.a_id = ? ";
        Cursor myCursor = db.getReadableDatabase().rawQuery(MyQuery, new String[]{Suraye});
        if (myCursor.getCount() > 0) {
            while (myCursor.moveToNext()) {
                Tag soorat = new Tag(
                        myCursor.getInt(myCursor.getColumnIndex("tg_id")),
                        myCursor.getString(myCursor.getColumnIndex("tg_title")),
                        myCursor.getInt(myCursor.getColumnIndex("tg_color")),
                        true);
                tagList.add(soorat);
            }
        }
        myCursor.close();
        db.closeDataBase();
        return tagList;
    }
    /**
     * Returns the linked tg_id values joined with commas and ending in one; for example, ids 3 and
     * 7 give "3,7,". Returns "" when there are no links.
     */
    public static String getTagedCVS(String Suraye){
        String c="";
        QuranDatabase db = new QuranDatabase(null, "SmartQuranData");

        String MyQuery = "SELECT * FROM Tag INNER JOIN TagList ON TagList.tg_id =Tag.tg_id WHERE TagList.a_id = ? ";
        Cursor myCursor = db.getReadableDatabase().rawQuery(MyQuery, new String[]{Suraye});
        if (myCursor.getCount() > 0) {
            while (myCursor.moveToNext()) {
                c+=myCursor.getInt(myCursor.getColumnIndex("tg_id"))+",";
            }
        }
        myCursor.close();
        db.closeDataBase();
        return c;
    }

    /**
     * Returns every tag, none selected.
     */
    public static ArrayList<Tag> getTagList(){
        ArrayList<Tag> tagList = new ArrayList<>();
        QuranDatabase db = new QuranDatabase(null, "SmartQuranData");

        String MyQuery = "Select * from tag ";
        Cursor myCursor = db.getReadableDatabase().rawQuery(MyQuery, null);
        if (myCursor.getCount() > 0) {
            while (myCursor.moveToNext()) {
                Tag soorat = new Tag(
                        myCursor.getInt(myCursor.getColumnIndex("tg_id")),
                        myCursor.getString(myCursor.getColumnIndex("tg_title")),
                        myCursor.getInt(myCursor.getColumnIndex("tg_color")),
                        false);
                tagList.add(soorat);
            }
        }
        myCursor.close();
        db.closeDataBase();
        return tagList;
    }
    /**
     * Returns the tg_id of the first row whose title matches exactly, or -1 when none does.
     */
    public static int getTagId(String title){
        int tagId=-1;
        QuranDatabase db = new QuranDatabase(null, "SmartQuranData");

        String MyQuery = "Select tg_id from tag where tg_title=?";
        Cursor myCursor = db.getReadableDatabase().rawQuery(MyQuery, new String[]{title});
        if (myCursor.getCount() > 0) {
            myCursor.moveToFirst();
                tagId=myCursor.getInt(myCursor.getColumnIndex("tg_id"));
        }
        myCursor.close();
        db.closeDataBase();
        return tagId;
    }

    /**
     * Expects ids followed by one trailing separator, as getTagedCVS produces; the last character
     * is cut off, so "3,7," becomes in(3,7). An empty string becomes the always-false where 1=2,
     * which returns an empty list without a special case.
     */
    public static ArrayList<Tag> findTagList(String tagIds){
        String tagIdsWhere=(tagIds.length()>0)?" where Tag.tg_id in("+tagIds.substring(0,tagIds.length()-1)+") ":" where 1=2";

        ArrayList<Tag> tagList = new ArrayList<>();
        QuranDatabase db = new QuranDatabase(null, "SmartQuranData");
        String MyQuery = "Select * from tag "+ tagIdsWhere ;
        Cursor myCursor = db.getReadableDatabase().rawQuery(MyQuery, null);
        if (myCursor.getCount() > 0) {
            while (myCursor.moveToNext()) {
                Tag soorat = new Tag(
                        myCursor.getInt(myCursor.getColumnIndex("tg_id")),
                        myCursor.getString(myCursor.getColumnIndex("tg_title")),
                        myCursor.getInt(myCursor.getColumnIndex("tg_color")),
                        false);
                tagList.add(soorat);
            }
        }
        myCursor.close();
        db.closeDataBase();
        return tagList;
    }


    /**
     * Loads every tag unselected and closes that connection. It then marks selected each tag whose
     * tagId appears in getTagedList for SurAye, checking every pair in a nested loop.
     */
    public static ArrayList<Tag> getTagList(String SurAye){
        ArrayList<Tag> tagList = new ArrayList<>();
        QuranDatabase db = new QuranDatabase(null, "SmartQuranData");

        String MyQuery = "Select * from tag ";
        Cursor myCursor = db.getReadableDatabase().rawQuery(MyQuery, null);
        if (myCursor.getCount() > 0) {
            while (myCursor.moveToNext()) {
                Tag soorat = new Tag(
                        myCursor.getInt(myCursor.getColumnIndex("tg_id")),
                        myCursor.getString(myCursor.getColumnIndex("tg_title")),
                        myCursor.getInt(myCursor.getColumnIndex("tg_color")),
                        false);
                tagList.add(soorat);
            }
        }
        myCursor.close();
        db.closeDataBase();
        ArrayList<Tag> tagedList;
        tagedList = getTagedList(SurAye);
        for (int i=0;i<tagList.size();i++){
            for (int j=0;j<tagedList.size();j++) {
                if(tagedList.get(j).tagId==tagList.get(i).tagId) tagList.get(i).selected=true;
            }
        }
        return tagList;
    }

    /**
     * Returns null when no row has this tg_id; if several rows matched, the loop would keep the
     * last one.
     */
    public static Tag getTag(int tagId){
        Tag soorat=null;
        QuranDatabase db = new QuranDatabase(null, "SmartQuranData");
        String MyQuery = "Select  * from tag  where tg_id="+tagId;
        Cursor myCursor = db.getReadableDatabase().rawQuery(MyQuery, null);
        if (myCursor.getCount() > 0) {
            while (myCursor.moveToNext()) {
                soorat = new Tag(
                        myCursor.getInt(myCursor.getColumnIndex("tg_id")),
                        myCursor.getString(myCursor.getColumnIndex("tg_title")),
                        myCursor.getInt(myCursor.getColumnIndex("tg_color")),
                        true);
            }
        }
        myCursor.close();
        db.closeDataBase();
        return soorat;
    }

    /**
     * Inserts a tag, then finds its tg_id by looking the row up again with the same title and
     * colour, the colour stored as its decimal string. If more than one row matches both, the
     * first returned row gives the id.
     */
    public static int addTag(String tTitle,int Tcolor){
        int id=0;
        QuranDatabase db = new QuranDatabase(null, "SmartQuranData");
        String sq="INSERT INTO [Tag]([tg_title], [tg_color]) VALUES(?, ?)";
        db.getReadableDatabase().execSQL(sq, new Object[]{tTitle, String.valueOf(Tcolor)});
        Cursor c = db.getReadableDatabase().rawQuery("Select tg_id from tag  where tg_title=? and tg_Color=?", new String[]{tTitle, String.valueOf(Tcolor)});
        c.moveToFirst();
        id=c.getInt(0);
        c.close();
        db.closeDataBase();
        return id;
    }

    /**
     * Overwrites the title and colour of the row with this id; links in TagList are left as they
     * are.
     */
    public static void updateTag(int id,String tTitle,int Tcolor){
        QuranDatabase db = new QuranDatabase(null, "SmartQuranData");
        db.getReadableDatabase().execSQL("UPDATE [Tag] set tg_title=?, tg_color=? where tg_id= "+id, new Object[]{tTitle, String.valueOf(Tcolor)});
        db.closeDataBase();
    }

    /**
     * Deletes the tag and then every TagList link to it, so no link is left pointing at a removed
     * tag.
     */
    public static void removeTag(int id){
        QuranDatabase db = new QuranDatabase(null, "SmartQuranData");
        db.getReadableDatabase().execSQL("DELETE FROM [Tag] WHERE tg_id= "+id);
        db.getReadableDatabase().execSQL("DELETE FROM [TagList] WHERE tg_id="+id);
        db.closeDataBase();
    }

    /**
     * Clears every link in TagList; the tags themselves stay in the Tag table.
     */
    public static void removeAllTag(){
        QuranDatabase db = new QuranDatabase(null, "SmartQuranData");
        db.getReadableDatabase().execSQL("DELETE FROM [TagList] ");
        db.closeDataBase();
    }

    /**
     * Removes all tag links of one a_id; refreshAyeTag calls this before re-adding the chosen
     * tags.
     */
    public static void clearTagSuraye(String soorat){
        QuranDatabase db = new QuranDatabase(null, "SmartQuranData");
        db.getReadableDatabase().execSQL("DELETE FROM [TagList] WHERE a_id=?", new Object[]{soorat});
        db.closeDataBase();
    }

    /**
     * A null or empty SurAye is ignored. tg_create gets the current Utills.getNow() value as a
     * string, which TagAye.getTagList uses for ordering by date.
     */
    public static void addTagSuraye(String SurAye,int TagId){
        if(SurAye!=null && !SurAye.equals(""))
        {
            QuranDatabase db = new QuranDatabase(null, "SmartQuranData");
            // With insert or replace, a row that clashes with a uniqueness constraint on TagList
            // is replaced instead of failing.
            String sql = "insert or replace into  [TagList]([tg_id], [a_id], [tg_create]) VALUES(?, ?, ?)";
            db.getReadableDatabase().execSQL(sql, new Object[]{TagId, SurAye, String.valueOf(Utills.getNow())});
            db.closeDataBase();

        }
    }

    /**
     * Reads "TagsStr" (comma-separated tag ids) and "Suraye" from the result Intent's extras. When
     * "Suraye" is present, all its links are cleared and one link is added for each non-empty id,
     * so the stored set then matches TagsStr. Returns TagsStr, or "" when there is no Intent or no
     * extras.
     */
    public static String refreshAyeTag(Intent data){
        String TagsStr="";
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                TagsStr = extras.getString("TagsStr");
                // String.split drops trailing empty strings, so "3,7," yields {"3","7"}; an empty
                // TagsStr yields {""}, which the check below skips.
                String[] strSplit = TagsStr.split(",");
                if (extras.containsKey("Suraye")) {
                    String Suraye = extras.getString("Suraye");
                    clearTagSuraye(Suraye);
                    for (int i = 0; i < strSplit.length; i++) {
                        if(!strSplit[i].equals("")) addTagSuraye(Suraye, Integer.valueOf(strSplit[i]));
                    }
                }
            }
        }
        return TagsStr;
    }
}
