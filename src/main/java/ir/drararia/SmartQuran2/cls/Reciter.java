/*
 * Loads reciters from the audio table. Each has three URL, quality and size slots, and the
 * Current* fields mirror the chosen slot. The chosen index is kept in G.preferences under
 * "R<id>_Sel". Load and getRecitersList read it to fill Current*. loadReciterInfos reads it again
 * and draws the bit-rate buttons, and a tap saves the new index and refreshes the size label.
 * Images come from the assets folder "reciter/". Every method relies on DatabaseHelper.myDataBase
 * and on G's context and preferences.
 */
package ir.drararia.SmartQuran2.cls;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.DatabaseHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class Reciter {
    public int id;
    public String Name;
    /**
     * Index 0..2 in these arrays is the bit-rate mode. The constructor replaces the arrays with
     * the ones passed in.
     */
    public String[] Urls = new String[3];
    public int[] Qualitys = new int[3];
    public int[] Sizes = new int[3];
    public String CurrentUrl;
    public int CurrentQuality;
    public int CurrentSize;
    public int BitRateMode;
    public int AyaWithBesm;
    public int type;
    public String img;
    public Bitmap bitmapImage;
    /**
     * Both loaders append "/" to the stored folder value.
     */
    public String folder;


    public Reciter(int id, String Name, String[] Urls, int[] Qualitys,int[] Sizes ,
                   String CurrentUrl,int CurrentQuality ,int CurrentSize ,int BitRateMode,int AyaWithBesm,int type,
                   String folder ,Bitmap bitmapImage){
        this.id = id;
        this.Name = Name;
        this.Urls = Urls;
        this.Qualitys = Qualitys;
        this.Sizes = Sizes;
        this.CurrentUrl = CurrentUrl;
        this.CurrentQuality = CurrentQuality;
        this.CurrentSize = CurrentSize;
        this.BitRateMode = BitRateMode;
        this.AyaWithBesm = AyaWithBesm;
        this.type = type;
        this.bitmapImage = bitmapImage;
        this.folder = folder ;
    }
    /**
     * Returns null when no row has this id. If several rows match, R is reassigned on each pass,
     * so the last one is returned.
     */
    public static Reciter Load(int id){
        Reciter R=null;
        String Sql = "SELECT * FROM [audio] where id=" + id;
        Cursor cur = DatabaseHelper.myDataBase.rawQuery(Sql, null);
        if(cur.getCount()>0){
            while(cur.moveToNext()){
                String[] mUrls={cur.getString(cur.getColumnIndex("url1")),cur.getString(cur.getColumnIndex("url2")),cur.getString(cur.getColumnIndex("url3"))};
                int[] mQualitys={cur.getInt(cur.getColumnIndex("quality1")),cur.getInt(cur.getColumnIndex("quality2")),cur.getInt(cur.getColumnIndex("quality3"))};
                int[] mSizes = {cur.getInt(cur.getColumnIndex("size1")),cur.getInt(cur.getColumnIndex("size2")),cur.getInt(cur.getColumnIndex("size3"))};
                // The saved index must be 0..2 to index the three arrays. With nothing saved, the
                // default 0 selects the first slot.
                int mBitRateMode = G.preferences.getInt("R"+id+"_Sel",0);
                String mCurrentUrl = mUrls[mBitRateMode];
                int mCurrentQuality = mQualitys[mBitRateMode];
                int mCurrentSize = mSizes[mBitRateMode];

                Reciter R0 = new Reciter(
                        cur.getInt(cur.getColumnIndex("id")),
                        cur.getString(cur.getColumnIndex("name"+G.Language)),
                        mUrls,
                        mQualitys,
                        mSizes,
                        mCurrentUrl,
                        mCurrentQuality,
                        mCurrentSize,
                        mBitRateMode,
                        cur.getInt(cur.getColumnIndex("Aya_with_Besm")),
                        cur.getInt(cur.getColumnIndex("type")),
                        cur.getString(cur.getColumnIndex("folder")) + "/",
                        GetReciterBitmap(cur.getString(cur.getColumnIndex("img")))
                );
                R=R0;
            }
        }
        cur.close();
        return R;
    }
    /**
     * Keeps all four Current fields in step with slot t, which must be 0..2.
     */
    private void setCurrent(int t){
        this.CurrentUrl = Urls[t];
        this.CurrentQuality = Qualitys[t];
        this.CurrentSize = Sizes[t];
        this.BitRateMode = t;
    }
    public static ArrayList<Reciter> getRecitersList() {
        ArrayList<Reciter> recitationsLists= new ArrayList<>();
        // Lists only type 1 rows, excluding id 24, sorted by the ord column.
        String Sql = "SELECT * FROM [audio]  where type=1 and id<>24 order by ord";
        Cursor cur = DatabaseHelper.myDataBase.rawQuery(Sql, null);
        if(cur.getCount()>0){
            while(cur.moveToNext()){
                String[] mUrls={cur.getString(cur.getColumnIndex("url1")),cur.getString(cur.getColumnIndex("url2")),cur.getString(cur.getColumnIndex("url3"))};
                int[] mQualitys={cur.getInt(cur.getColumnIndex("quality1")),cur.getInt(cur.getColumnIndex("quality2")),cur.getInt(cur.getColumnIndex("quality3"))};
                int[] mSizes = {cur.getInt(cur.getColumnIndex("size1")),cur.getInt(cur.getColumnIndex("size2")),cur.getInt(cur.getColumnIndex("size3"))};
                int mBitRateMode = G.preferences.getInt("R"+cur.getInt(cur.getColumnIndex("id"))+"_Sel",0);
                String mCurrentUrl = mUrls[mBitRateMode];
                int mCurrentQuality = mQualitys[mBitRateMode];
                int mCurrentSize = mSizes[mBitRateMode];

                 recitationsLists.add(new Reciter(
                        cur.getInt(cur.getColumnIndex("id")),
                        cur.getString(cur.getColumnIndex("name"+G.Language)),
                        mUrls,
                        mQualitys,
                        mSizes,
                        mCurrentUrl,
                        mCurrentQuality,
                        mCurrentSize,
                        mBitRateMode,
                        cur.getInt(cur.getColumnIndex("Aya_with_Besm")),
                        cur.getInt(cur.getColumnIndex("type")),
                        cur.getString(cur.getColumnIndex("folder")) + "/",
                        GetReciterBitmap(cur.getString(cur.getColumnIndex("img")))
                        ));
            }
        }
        cur.close();
        return recitationsLists;
    }
    /**
     * Expects three ImageViews, one per slot. A slot with a null URL hides its button and gets no
     * listener or tag, so only visible buttons react to taps.
     */
    public static void loadReciterInfos(final ImageView[] imgBtnBitRates, ImageView imgCurrentRecitation, TextView txtCurrentRecitation, TextView txtTotalSize, final Reciter mReciter){

        View.OnClickListener imgBtnBitrate = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag set below holds the button's slot index, unboxed back to an int.
                int sel = (int) v.getTag();
                for(int i=0;i<3;i++){
                    // Each visible button is redrawn by drawable name lookup: "btn_sel" plus its
                    // quality when selected, otherwise "btn" plus its quality. For example,
                    // quality 64 selected gives btn_sel64.
                    if(imgBtnBitRates[i].getVisibility()==View.VISIBLE){
                        if(sel==i)
                            imgBtnBitRates[i].setImageDrawable(
                                    G.context.getResources().getDrawable(
                                            G.context .getResources().getIdentifier( "drawable" + "/" + "btn_sel" + mReciter.Qualitys[i], "drawable", G.context.getPackageName()))   );
                        else
                            imgBtnBitRates[i].setImageDrawable(
                                    G.context.getResources().getDrawable(
                                            G.context .getResources().getIdentifier( "drawable" + "/" + "btn" + mReciter.Qualitys[i], "drawable", G.context.getPackageName()))   );
                    }
                }
                SharedPreferences.Editor pref = G.preferences.edit();
                pref.putInt("R"+mReciter.id+"_Sel",sel);
                // commit writes the choice before the Current fields change, so a later Load or
                // getRecitersList picks up the same slot.
                pref.commit();
                mReciter.setCurrent(sel);
                // A size of 0 clears the label. Otherwise the label is the prefix string, the
                // size, then the unit string.
                if(mReciter.CurrentSize==0)
                    txtTotalSize.setText("");
                else
                    txtTotalSize.setText(G.context.getString(R.string.حجم_تقریبی_کل_آیات)+ mReciter.CurrentSize + G.context.getString(R.string.مگابایت));
            }
        };


        // Re-reads the saved slot so the buttons and Current fields match what was stored earlier.
        int BitRateMode=G.preferences.getInt("R"+mReciter.id+"_Sel",0);
        mReciter.setCurrent(BitRateMode);
        for(int i=0;i<3;i++){
            if(mReciter.Urls[i]==null)
                imgBtnBitRates[i].setVisibility(View.INVISIBLE);
            else {
                imgBtnBitRates[i].setOnClickListener(imgBtnBitrate);
                imgBtnBitRates[i].setVisibility(View.VISIBLE);
                imgBtnBitRates[i].setTag(i);
                if(BitRateMode==i)
                    imgBtnBitRates[i].setImageDrawable(
                            G.context.getResources().getDrawable(
                                    G.context .getResources().getIdentifier( "drawable" + "/" + "btn_sel" + mReciter.Qualitys[i], "drawable", G.context.getPackageName()))   );
                else
                    imgBtnBitRates[i].setImageDrawable(
                            G.context.getResources().getDrawable(
                                    G.context .getResources().getIdentifier( "drawable" + "/" + "btn" + mReciter.Qualitys[i], "drawable", G.context.getPackageName()))   );
            }
        }
        if(mReciter.CurrentSize==0)
            txtTotalSize.setText("");
        else
            txtTotalSize.setText(G.context.getString(R.string.حجم_تقریبی_کل_آیات)+ mReciter.CurrentSize + G.context.getString(R.string.مگابایت));

        imgCurrentRecitation.setImageBitmap(mReciter.bitmapImage);
        txtCurrentRecitation.setText(mReciter.Name);
    }

    /**
     * Loads "reciter/<img>.png" from assets. The result can be null, and loadReciterInfos passes
     * it straight to setImageBitmap.
     */
    private static Bitmap GetReciterBitmap(String img) {
        InputStream is = null;
        try {
            is = G.context.getResources().getAssets().open("reciter/" + img + ".png");
        } catch (IOException e) {
            // a missing image leaves the stream null and yields no bitmap
        }
        Bitmap image = BitmapFactory.decodeStream(is);
        return image;
    }


}
