/*
 * Describes a reciter by id, name, picture path, sample file and session count. Static helpers
 * load such records from the Majlesi database and decode picture assets.
 */
package ir.drararia.SmartQuran2.model;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.libs.QuranDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MajlesiReciter {
    public int id;
    public String name;
    public String pic;
    public String samplefile;
    public int count;
    /**
     * Must be assigned before getMajlesiReciterList runs, since it is passed to QuranDatabase
     * there.
     */
    public static Activity activity;

    public MajlesiReciter(int id, String name, String pic,String samplefile,int count){
        this.id=id;
        this.name=name;
        this.pic=pic;
        this.samplefile=samplefile;
        this.count=count;
    }
    public static Bitmap GetMadahBitmap(String imgfile){

        // An IOException from opening the asset is caught and dropped, so decoding then runs with
        // ims still null.
        InputStream ims=null;
        try {
            ims = G.context.getResources().getAssets().open(imgfile);
        }
        catch (IOException ex){

        }
        Bitmap Icon = BitmapFactory.decodeStream(ims);
        return Icon;
    }
    public static ArrayList<MajlesiReciter> getMajlesiReciterList(){
        ArrayList<MajlesiReciter> ls=new ArrayList<>();
        QuranDatabase db=new QuranDatabase(activity,"Majlesi");
        SQLiteDatabase database=db.getReadableDatabase();
        // The inner join keeps only reciters with at least one session; cnt counts each reciter's
        // session rows, giving one result row per reciter ordered by id.
        String query="SELECT distinct  r_name, reciter.r_id as r_id, r_pic, count (reciter.r_id) as cnt  FROM  session  INNER JOIN reciter ON reciter.r_id = session.r_id group by reciter.r_id order by reciter.r_id";
        Cursor c=database.rawQuery(query,null);
        if (c.getCount()>0){
            while (c.moveToNext()){
                int r_id=c.getInt(c.getColumnIndex("r_id"));
                String r_name=c.getString(c.getColumnIndex("r_name"));
                String r_pic=c.getString(c.getColumnIndex("r_pic"));
                int cnt=c.getInt(c.getColumnIndex("cnt"));
                // The picture path is passed as both pic and samplefile.
                ls.add(new MajlesiReciter(r_id,r_name,r_pic,r_pic,cnt));
            }
        }
        c.close();
        return ls;
    }



}
