/*
 * Lists each a_id linked to any of a set of tags in TagList, once per a_id with its newest
 * tg_create value, ordered by date or by a_id. The id string follows the getTagedCVS form with a
 * trailing comma; an empty string gives where 1=2 and an empty list.
 */
package ir.drararia.SmartQuran2.model;

import android.database.Cursor;

import ir.drararia.SmartQuran2.libs.QuranDatabase;

import java.util.ArrayList;

public class TagAye {
    public String suraye;
    public String create;

    public TagAye(String suraye, String create) {
        this.suraye = suraye;
        this.create = create;
    }
    public static ArrayList<TagAye> getTagList(String tagIds,int type,int sort){
        String tagIdsWhere=(tagIds.length()>0)?" where tg_id in("+tagIds.substring(0,tagIds.length()-1)+") ":" where 1=2";
        ArrayList<TagAye> tagAyeList = new ArrayList<>();

        // type 1 orders by tagging date, otherwise by aye id; sort 0 is ascending
        String sortString = "";
        if(type==1){
            if(sort==0) sortString="tg_create";
            else sortString="tg_create DESC";
        }else{
            if(sort==0) sortString="a_id  ";
            else sortString=" a_id desc";
        }

        QuranDatabase db = new QuranDatabase(null, "SmartQuranData");
        // GROUP BY with Max(tg_create) merges the links of one a_id. For example, an a_id tagged 3
        // at time t1 and 7 at a later t2, with tagIds "3,7,", yields one entry carrying t2.
        String MyQuery = "SELECT  a_id, Max(tg_create) as tg_create FROM  TagList  "+tagIdsWhere+" GROUP BY a_id  ORDER BY  "+sortString;
        Cursor myCursor = db.getReadableDatabase().rawQuery(MyQuery, null);
        if (myCursor.getCount() > 0) {
            while (myCursor.moveToNext()) {
                TagAye t = new TagAye(
                        myCursor.getString(myCursor.getColumnIndex("a_id")),
                        myCursor.getString(myCursor.getColumnIndex("tg_create"))
                );
                tagAyeList.add(t);
            }
        }
        myCursor.close();
        db.closeDataBase();
        return tagAyeList;
    }
}
