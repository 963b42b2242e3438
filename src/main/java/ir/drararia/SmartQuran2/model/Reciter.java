/*
 * Reciter is one reciter's audio source: up to three download variants (URL, quality, size) plus
 * which variant is selected. The static methods manage the SQLite table [Reciter] behind it.
 * addReciter replaces the table's contents from ReciterAPI data, and Load and getRecitersList turn
 * rows back into Reciter objects. The selected variant lives in G.preferences under "R<id>_Sel".
 * Load and getRecitersList read that key, and the click handler in loadReciterInfos writes it. The
 * remaining methods compare a sure's expected audio file names with a list of names already on
 * disk.
 */
package ir.drararia.SmartQuran2.model;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.api.ReciterAPI;
import ir.drararia.SmartQuran2.libs.QuranDatabase;
import ir.drararia.SmartQuran2.libs.Utills;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class Reciter {
    public static boolean isChanged = false;
    public String Name;
    /**
     * Urls, Qualitys and Sizes are parallel three-slot arrays filled from columns r_url1..3,
     * r_quality1..3 and r_size1..3, so slot i of each describes the same variant.
     */
    public String[] Urls;
    public int[] Qualitys;
    public int[] Sizes;
    public String TotalTime;
    /**
     * Holds the index (0 to 2) of the selected slot; setCurrent keeps it in step with CurrentUrl,
     * CurrentQuality and CurrentSize.
     */
    public int BitRateMode;//0,1,2
    public String CurrentUrl;
    public int CurrentQuality;
    public int CurrentSize;
    public int id;
    public Bitmap bitmapImage;
    public String folder;
    public int AyaWithBesm;
    public int type;
    public int mode;
    /**
     * Set by the loaders from Utills.loadDirsFileCount over "/SmartQuran/" plus folder on every
     * entry of G.loaclSDCards.
     */
    public int existFileCount;

    /**
     * The arrays are stored by reference, not copied, so setCurrent reads whatever the caller's
     * arrays hold.
     */
    public Reciter(int id, String name, String totalTime, String[] urls, int[] qualitys, int[] sizes
            , String currentUrl, int currentQuality, int currentSize, int bitRateMode, int ayaWithBesm, int type, String folder, Bitmap bitmapImage, int existFileCount, int mode) {
        this.id = id;
        Name = name;
        TotalTime = totalTime;
        Urls = urls;
        Qualitys = qualitys;
        Sizes = sizes;
        CurrentUrl = currentUrl;
        CurrentQuality = currentQuality;
        CurrentSize = currentSize;
        BitRateMode = bitRateMode;
        AyaWithBesm = ayaWithBesm;
        this.type = type;
        this.bitmapImage = bitmapImage;
        this.folder = folder;
        this.existFileCount = existFileCount;
        this.mode = mode;
    }

    /**
     * Empties [Reciter] first, so after this call the table holds exactly the API's rows and
     * nothing from earlier syncs remains. The database helper is built with a null activity.
     */
    public static void addReciter(ir.drararia.SmartQuran2.api.ReciterAPI reciterAPIArrayList) {
        QuranDatabase database = new QuranDatabase(null, "SmartQuran");
        database.getReadableDatabase().execSQL("DELETE FROM [Reciter]");

        for (int i = 0; i < reciterAPIArrayList.getData().size(); i++) {
            ReciterAPI.data data = reciterAPIArrayList.getData().get(i);

            // The twenty placeholders bind by position, so the Object[] values must stay in the
            // same order as the column list; swapping two getters silently stores data in the
            // wrong columns.
            database.getReadableDatabase().execSQL("INSERT INTO [Reciter](r_id , r_img, r_folder,  r_nameAR, r_nameEN, r_nameFA, r_time, r_url1,  r_size1, r_quality1, r_url2,  r_size2, r_quality2, r_url3,  r_size3, r_quality3,r_withBesm,  r_type, r_ord, r_mode) VALUES (" +
                    "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?" +
                    ");", new Object[]{
                    data.getR_id(),
                    data.getR_img(),
                    data.getR_folder(),
                    data.getR_nameAR(),
                    data.getR_nameEN(),
                    data.getR_nameFA(),
                    data.getR_time(),
                    data.getR_url1(),
                    data.getR_size1(),
                    data.getR_quality1(),
                    data.getR_url2(),
                    data.getR_size2(),
                    data.getR_quality2(),
                    data.getR_url3(),
                    data.getR_size3(),
                    data.getR_quality3(),
                    data.getR_withBesm(),
                    data.getR_type(),
                    data.getR_ord(),
                    data.getR_mode()
            });
        }
        database.closeDataBase();
    }
    /**
     * If no row has the given id, the row with r_id 36 is loaded instead, and null is returned
     * only when that row is missing too. If several rows match, each one overwrites ret, so the
     * last row wins.
     */
    public static Reciter Load(Activity activity, int id) {
        QuranDatabase database = new QuranDatabase(activity, "SmartQuran");
        SQLiteDatabase db_ = database.getReadableDatabase();
        Cursor cursor = db_.rawQuery("SELECT * FROM [reciter] where r_id=" + id, null);
        if (cursor.getCount() == 0) {
            cursor = database.getReadableDatabase().rawQuery("SELECT * FROM [reciter] where r_id=" + 36, null);
        }
        Reciter ret = null;
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String[] urls = new String[3];
                urls[0] = cursor.getString(colindex(cursor, "r_url1"));
                urls[1] = cursor.getString(colindex(cursor, "r_url2"));
                urls[2] = cursor.getString(colindex(cursor, "r_url3"));

                int[] qualitys = new int[3];
                qualitys[0] = cursor.getInt(cursor.getColumnIndex("r_quality1"));
                qualitys[1] = cursor.getInt(cursor.getColumnIndex("r_quality2"));
                qualitys[2] = cursor.getInt(cursor.getColumnIndex("r_quality3"));

                int[] sizes = new int[3];
                sizes[0] = cursor.getInt(cursor.getColumnIndex("r_size1"));
                sizes[1] = cursor.getInt(cursor.getColumnIndex("r_size2"));
                sizes[2] = cursor.getInt(cursor.getColumnIndex("r_size3"));

                // The selection key is built from the requested id, not from the row actually
                // read, so after the fallback to 36 the stored choice of the original id is still
                // the one applied. For example, with "R5_Sel" = 2 the reciter gets urls[2] and
                // BitRateMode 2. A stored value outside 0 to 2 makes the array reads throw.
                int current = G.preferences.getInt("R" + id + "_Sel", 0);
                String currentUrl = urls[current];
                int currentQuality = qualitys[current];
                int currentSize = sizes[current];

                ret = new Reciter(
                        cursor.getInt(cursor.getColumnIndex("r_id")),
                        cursor.getString(colindex(cursor, "r_name" + G.Language)),
                        cursor.getString(colindex(cursor, "r_time")),
                        urls,
                        qualitys,
                        sizes,
                        currentUrl,
                        currentQuality,
                        currentSize,
                        current,
                        cursor.getInt(cursor.getColumnIndex("r_withBesm")),
                        cursor.getInt(cursor.getColumnIndex("r_type")),
                        cursor.getString(colindex(cursor, "r_folder")),
                        GetReciterBitmap(cursor.getString(colindex(cursor, "r_img"))),
                        Utills.loadDirsFileCount(G.loaclSDCards.getList(), "/SmartQuran/" + cursor.getString(colindex(cursor, "r_folder"))),
                        cursor.getInt(cursor.getColumnIndex("r_mode"))
                );
            }
        }

        cursor.close();
        database.closeDataBase();
        return ret;
    }

    /**
     * Returns -1 when the column is absent, as Cursor.getColumnIndex does.
     */
    public static int colindex(Cursor cursor, String column) {
        return cursor.getColumnIndex(column);
    }

    /**
     * Runs the same filter and ordering as getRecitersList, so position i here names the reciter
     * at position i there, which lets a name list and an object list be used side by side.
     */
    public static ArrayList<String> getRecitersNames(Activity activity, int type) {
        String where = "";
        // Type 1 also accepts rows of r_type 4; types 2 and 3 match exactly. The where text is
        // filled only for these three values.
        if (type == 1)
            where = " (r_type=1 or r_type=4) ";
        else if (type == 2)
            where = " (r_type=2) ";
        else if (type == 3)
            where = " (r_type=3) ";
        ArrayList<String> list = new ArrayList<>();
        QuranDatabase database = new QuranDatabase(activity, "SmartQuran");
        Cursor cursor = database.getReadableDatabase().rawQuery("SELECT * FROM [reciter]" +
                "  where " + where + "  order by r_ord", null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(colindex(cursor, "r_name" + G.Language));
                list.add(name);
            }
        }
        cursor.close();
        database.closeDataBase();
        return list;
    }

    /**
     * Each row costs an asset image decode and a directory file count, so the time grows with the
     * number of matching reciters.
     */
    public static ArrayList<Reciter> getRecitersList(Activity activity, int type) {
        String where = "";
        if (type == 1)
            where = " (r_type=1 or r_type=4) ";
        else if (type == 2)
            where = " (r_type=2) ";
        else if (type == 3)
            where = " (r_type=3) ";
        ArrayList<Reciter> list = new ArrayList<>();
        QuranDatabase database = new QuranDatabase(activity, "SmartQuran");
        Cursor cursor = database.getReadableDatabase().rawQuery("SELECT * FROM [reciter]" +
                "  where " + where + "  order by r_ord", null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String[] urls = new String[3];
                urls[0] = cursor.getString(colindex(cursor, "r_url1"));
                urls[1] = cursor.getString(colindex(cursor, "r_url2"));
                urls[2] = cursor.getString(colindex(cursor, "r_url3"));

                int[] qualitys = new int[3];
                qualitys[0] = cursor.getInt(cursor.getColumnIndex("r_quality1"));
                qualitys[1] = cursor.getInt(cursor.getColumnIndex("r_quality2"));
                qualitys[2] = cursor.getInt(cursor.getColumnIndex("r_quality3"));

                int[] sizes = new int[3];
                sizes[0] = cursor.getInt(cursor.getColumnIndex("r_size1"));
                sizes[1] = cursor.getInt(cursor.getColumnIndex("r_size2"));
                sizes[2] = cursor.getInt(cursor.getColumnIndex("r_size3"));

                // Unlike Load, this key uses each row's own r_id, so every reciter gets its own
                // stored variant choice.
                int current = G.preferences.getInt("R" + cursor.getInt(cursor.getColumnIndex("r_id")) + "_Sel", 0);
                String currentUrl = urls[current];
                int currentQuality = qualitys[current];
                int currentSize = sizes[current];

                list.add(new Reciter(
                        cursor.getInt(cursor.getColumnIndex("r_id")),
                        cursor.getString(colindex(cursor, "r_name" + G.Language)),
                        cursor.getString(colindex(cursor, "r_time")),
                        urls,
                        qualitys,
                        sizes,
                        currentUrl,
                        currentQuality,
                        currentSize,
                        current,
                        cursor.getInt(cursor.getColumnIndex("r_withBesm")),
                        cursor.getInt(cursor.getColumnIndex("r_type")),
                        cursor.getString(colindex(cursor, "r_folder")),
                        GetReciterBitmap(cursor.getString(colindex(cursor, "r_img"))),
                        Utills.loadDirsFileCount(G.loaclSDCards.getList(), "/SmartQuran/" + cursor.getString(colindex(cursor, "r_folder"))),
                        cursor.getInt(cursor.getColumnIndex("r_mode")))
                );
            }
        }
        cursor.close();
        database.closeDataBase();
        return list;
    }

    /**
     * Binds a reciter to whichever views are non-null: variant buttons, picture, name label,
     * spinner and size label. It first applies the stored selection to mReciter. Each button is
     * tagged with its slot index, so the shared click listener knows which variant was picked.
     */
    public static void loadReciterInfos(ImageView[] imgBtnBitRates, ImageView reciterImg, final TextView reciterName, AppCompatSpinner reciterSpinner, final TextView versionTotalSize, final Reciter mReciter) {

        View.OnClickListener imgBtnbitRateClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the slot index set by the setup loop, and only buttons that got the
                // listener also got a tag, so the cast always finds an int.
                int currenttag = (int) v.getTag();
                for (int i = 0; i < 3; i++) {
                    if (mReciter.Urls[i] == null) {
                        imgBtnBitRates[i].setVisibility(View.INVISIBLE);
                    } else {
                        imgBtnBitRates[i].setVisibility(View.VISIBLE);
                    }

                    if (imgBtnBitRates[i].getVisibility() == View.VISIBLE) {
                        if (currenttag == i) {
                            // Selection is shown through drawable names built from the slot's
                            // quality. For example, with Qualitys {32, 64, 128} and slot 1
                            // clicked, the buttons get btn32, btn_sel64 and btn128. A quality with
                            // no matching drawable gives identifier 0.
                            Drawable d = G.context.getResources().getDrawable(G.context.getResources().getIdentifier("drawable/btn_sel" + mReciter.Qualitys[i], "drawable", G.context.getPackageName()));
                            imgBtnBitRates[i].setImageDrawable(d);
                        } else {
                            Drawable d = G.context.getResources().getDrawable(G.context.getResources().getIdentifier("drawable/btn" + mReciter.Qualitys[i], "drawable", G.context.getPackageName()));
                            imgBtnBitRates[i].setImageDrawable(d);
                        }
                    }
                }

                // Saving the choice under "R<id>_Sel" makes the next Load or getRecitersList start
                // from this variant. apply() writes in the background, so the in-memory reciter is
                // updated separately below.
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putInt("R" + mReciter.id + "_Sel", currenttag);
                editor.apply();

                mReciter.setCurrent(currenttag);

                // A size of 0 means no size is known, so the label is cleared rather than showing
                // a zero size.
                if (mReciter.CurrentSize == 0) {
                    versionTotalSize.setText("");
                } else {
                    // The format string takes the size and the duration from
                    // Utills.HourMin2Hour(TotalTime), followed by the hours unit string.
                    versionTotalSize.setText(G.context.getString(R.string.حجم_تقریبی_کل_آیات, mReciter.CurrentSize + "", Utills.HourMin2Hour(mReciter.TotalTime) + " " + G.context.getString(R.string.ساعت)));
                }
            }
        };

        int mReciterQuality = G.preferences.getInt("R" + mReciter.id + "_Sel", 0);
        mReciter.setCurrent(mReciterQuality);
        if (imgBtnBitRates != null) {
            for (int i = 0; i < 3; i++) {
                if (mReciter.Urls[i] == null) {
                    imgBtnBitRates[i].setVisibility(View.INVISIBLE);
                } else {
                    // A slot with no URL gets no listener, so only real variants can be clicked.
                    imgBtnBitRates[i].setOnClickListener(imgBtnbitRateClick);
                    imgBtnBitRates[i].setVisibility(View.VISIBLE);
                    imgBtnBitRates[i].setTag(i);
                    if (mReciterQuality == i) {
                        Drawable d = G.context.getResources().getDrawable(G.context.getResources().getIdentifier("drawable/btn_sel" + mReciter.Qualitys[i], "drawable", G.context.getPackageName()));
                        imgBtnBitRates[i].setImageDrawable(d);
                    } else {
                        Drawable d = G.context.getResources().getDrawable(G.context.getResources().getIdentifier("drawable/btn" + mReciter.Qualitys[i], "drawable", G.context.getPackageName()));
                        imgBtnBitRates[i].setImageDrawable(d);
                    }
                }
            }

            // With only slot 0 present there is nothing to choose, so that last button is hidden
            // as well.
            if (mReciter.Urls[1] == null && mReciter.Urls[2] == null) {
                imgBtnBitRates[0].setVisibility(View.INVISIBLE);
            }
        }

        if (versionTotalSize != null) {
            if (mReciter.CurrentSize == 0) {
                versionTotalSize.setText("");
            } else {
                versionTotalSize.setText(G.context.getString(R.string.حجم_تقریبی_کل_آیات, mReciter.CurrentSize + "", Utills.HourMin2Hour(mReciter.TotalTime) + " " + G.context.getString(R.string.ساعت)));
            }
        }

        if (reciterImg != null)
            reciterImg.setImageBitmap(mReciter.bitmapImage);
        if (reciterName != null)
            reciterName.setText(mReciter.Name);
        if (reciterSpinner != null) {
            int postion = 0;
            // Matches the spinner item by its toString against the reciter's name. If nothing
            // matches, postion stays 0 and the first entry is selected.
            for (int i = 0; i < reciterSpinner.getAdapter().getCount(); i++) {
                String s = reciterSpinner.getAdapter().getItem(i).toString();
                if (mReciter.Name.equals(s)) {
                    postion = i;
                    break;
                }
            }
            reciterSpinner.setSelection(postion);
        }
    }

    /**
     * Loads "reciter/<name>.png" from the app assets. An IOException is swallowed, and ims stays
     * null before it is passed to decodeStream.
     */
    public static Bitmap GetReciterBitmap(String name) {
        InputStream ims = null;
        try {
            ims = G.context.getResources().getAssets().open("reciter/" + name + ".png");
        } catch (IOException ex) {
        }
        return BitmapFactory.decodeStream(ims);
    }

    /**
     * path is joined into the SQL as the table name, while id is bound as a parameter. Returns
     * gh_file from the first matching row, or "" when there is none.
     */
    public static String getTafsirFilename(Activity activity, String path, String id) {
        String ret = "";
        QuranDatabase database = new QuranDatabase(activity, "SmartQuran");
        Cursor cursor = database.getReadableDatabase().rawQuery("Select  gh_file from " + path + " where  a_id=?", new String[]{id});
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            ret = cursor.getString(0);
        }
        cursor.close();
        database.closeDataBase();
        return ret;
    }

    /**
     * Counts how many of the sure's expected audio files appear in fileList. Type 3 reciters take
     * their file names from the table named by reciter.folder. Other reciters use one file per
     * aye, named from the sure number and the aye number.
     */
    public static int getExistFileCount(Activity activity, ArrayList<String> fileList, Sure sure, Reciter reciter) {
        int ret = 0;
        if (reciter.type == 3) {
            QuranDatabase database = new QuranDatabase(activity, "SmartQuran");
            // No distinct is used here, so a gh_file shared by several ayat of the sure is counted
            // once per aye, unlike getNotExistFileList.
            Cursor cursor = database.getReadableDatabase().rawQuery("Select gh_file" +
                    " from " + reciter.folder + " t " +
                    " INNER JOIN Aye a ON t.a_id = a.a_id " +
                    " where  a.s_id=" + sure.NumbOfSure, null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String a = cursor.getString(0);
                    if (fileList.contains(a + ".mp3")) {
                        ret++;
                    }
                }
            }
            cursor.close();
            database.closeDataBase();
        } else {
            // The ayat run from 1 to TedadAyat inclusive. For a sure with 7 ayat, seven names are
            // checked and ret ends between 0 and 7.
            for (int aye = 1; aye <= sure.TedadAyat; aye++) {
                String filename = Utills.zerroPad3(Integer.valueOf(sure.NumbOfSure)) + Utills.zerroPad3(aye) + ".mp3";
                if (fileList.contains(filename)) {
                    ret++;
                }
            }
        }
        return ret;
    }

    /**
     * Returns the expected file names, with ".mp3", that are absent from fileList. A null sure
     * means every sure: the type 3 query then runs with no where clause, and other reciters walk
     * Sure.getSurelist.
     */
    public static ArrayList<String> getNotExistFileList(Activity activity, ArrayList<String> fileList, Sure sure, Reciter reciter) {
        ArrayList<String> ret = new ArrayList<>();
        String qury = "";
        if (sure == null) {
            qury = "";
        } else {
            qury = " where  a.s_id=" + sure.NumbOfSure;
        }
        if (reciter.type == 3) {
            QuranDatabase database = new QuranDatabase(activity, "SmartQuran");
            // distinct keeps a file that several ayat share from being listed more than once for
            // download.
            Cursor cursor = database.getReadableDatabase().rawQuery("Select  distinct gh_file " +
                    " from " + reciter.folder + " t" +
                    " INNER JOIN Aye a ON t.a_id = a.a_id " + qury, null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String a = cursor.getString(0) + ".mp3";
                    if (!fileList.contains(a)) {
                        ret.add(a);
                    }
                }
            }
            cursor.close();
            database.closeDataBase();
        } else {
            if (sure == null) {
                ArrayList<Sure> sures = Sure.getSurelist(activity);
                for (Sure s : sures) {
                    for (int i = 1; i <= s.TedadAyat; i++) {
                        String a = Utills.zerroPad3(Integer.valueOf(s.NumbOfSure)) + Utills.zerroPad3(i) + ".mp3";
                        if (!fileList.contains(a)) {
                            ret.add(a);
                        }
                    }
                }
            } else {
                for (int i = 1; i <= sure.TedadAyat; i++) {
                    String a = Utills.zerroPad3(Integer.valueOf(sure.NumbOfSure)) + Utills.zerroPad3(i) + ".mp3";
                    if (!fileList.contains(a)) {
                        ret.add(a);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * i must be 0, 1 or 2, since it indexes the three-slot arrays directly. All four selection
     * fields change together, so they always describe the same variant.
     */
    private void setCurrent(int i) {
        this.CurrentUrl = this.Urls[i];
        this.CurrentQuality = this.Qualitys[i];
        this.CurrentSize = this.Sizes[i];
        this.BitRateMode = i;
    }


}
