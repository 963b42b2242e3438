/*
 * Loads translation text for a set of a_id values from the database named
 * G.MTarjomeNames[G.MTarjomeID], turns each row into a TextDetail and shows the list in a ListView
 * through TextDetailAdaptor. load runs loadAyat on a background thread, which fills the
 * textDetails field. It then builds the adapter on the UI thread and calls seekTarjomePageMode to
 * highlight the selected a_id and scroll to it. A progress bar appears only if loading takes more
 * than 500 ms. search is a separate static lookup of rows whose text contains a word.
 */
package ir.drararia.SmartQuran2.model;

import android.app.Activity;
import android.database.Cursor;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.QuranDatabase;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.page.TextDetailAdaptor;

import java.util.ArrayList;

import needle.Needle;
import needle.UiRelatedTask;

public class TranslateText {
    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the
     * constructing thread, and the delayed progress runnable runs there.
     */
    private final Handler handler = new Handler();
    private ArrayList<TextDetail> textDetails;
    private ListView lstDetail;
    private Activity activity;
    private ProgressBar prgTafsir;
    private ArrayList<String> surayat;
    private int color;
    /**
     * In page mode, all ayat in matn are loaded and those in surayat are highlighted; otherwise
     * only surayat are loaded.
     */
    private boolean pageTranslate;
    private ArrayList<QuranAye> matn;

    public TranslateText(Activity activity, ListView lstDetail, ProgressBar prgTafsir, ArrayList<QuranAye> matn, ArrayList<String> surayat, boolean pagemode, int tarjome_color){
        this.surayat = surayat;
        this.activity = activity;
        this.prgTafsir = prgTafsir;
        color = tarjome_color;
        this.matn=matn;
        this.lstDetail = lstDetail;
        pageTranslate=pagemode;
    }
    /**
     * Returns {a_id, text} pairs whose tr_text contains word; the table has the same name as the
     * database. With wholeWord, the word must appear between spaces, at the start followed by a
     * space, or at the end after a space. Digits in the returned text go through
     * Utills.ReplaceAdadLocal.
     */
    public static ArrayList<String[]> search( Activity activity,String word, boolean wholeWord) {
        String sSql,sSure,sAya;
        QuranDatabase db = new QuranDatabase(activity, G.MTarjomeNames[G.MTarjomeID]);
        String tableName=db.getDatabaseName();
        ArrayList<String[]> ARet=new ArrayList<>();
        String where= "tr_text like ?";
        String[] whereArgs = new String[]{"%" + word + "%"};
        if(wholeWord){
            where = "tr_text like ? or tr_text like ? or tr_text like ?";
            whereArgs = new String[]{"% " + word + " %", word + " %", "% " + word};
        }
        sSql = "Select  a_id, tr_text from " + tableName + "  where  " + where ;
        Cursor cTafasir = db.getReadableDatabase().rawQuery(sSql, whereArgs);
        if (cTafasir.getCount() > 0) {
            while (cTafasir.moveToNext()) {
                sSure=cTafasir.getString(cTafasir.getColumnIndex("a_id"));
                sAya=Utills.ReplaceAdadLocal(cTafasir.getString(cTafasir.getColumnIndex("tr_text")));
                ARet.add(new String[]{sSure,sAya});
            }
        }
        cTafasir.close();
        db.closeDataBase();
        return  ARet;
    }


    /**
     * Resets every row except type 1 rows to type 0. In page mode it then sets type 4 on rows
     * whose start equals selSuraye and scrolls to the last such row; otherwise it scrolls to
     * position 0. Does nothing without an adapter, and the adapter must be a TextDetailAdaptor.
     */
    public static  void seekTarjomePageMode(Activity activity,ListView LstTarj,String selSuraye, boolean pageTranslate) {
        if (LstTarj != null && LstTarj.getAdapter() != null) {
            TextDetailAdaptor t = (TextDetailAdaptor) LstTarj.getAdapter();
            ArrayList<TextDetail> textDetails = t.textDetails;
            int ayePos=0;
            for (int i = 0; i < textDetails.size(); i++) {
                if(textDetails.get(i).type!=1)textDetails.get(i).type = 0;
                if (pageTranslate&&(selSuraye.equals(textDetails.get(i).start))) {
                    ayePos = i;
                    textDetails.get(i).type = 4;
                }
            }
            t.textDetails = textDetails;
            // Setting the same adapter again makes the list redraw with the changed types.
            LstTarj.setAdapter(t);
            LstTarj.setSelection(ayePos);
            LstTarj.setVisibility(View.VISIBLE);
        }
    }

    public void load(){
        Runnable pdRunnable = () -> prgTafsir.setVisibility(View.VISIBLE);
        // The bar is shown only if work is still running after 500 ms; removeCallbacks cancels it
        // when the result arrives first.
        handler.postDelayed(pdRunnable, 500);
        Needle.onBackgroundThread().execute(new UiRelatedTask<String>() {
            @Override
            protected String doWork() {
                return  loadAyat();

            }

            @Override
            protected  void thenDoUiRelatedWork(String result) {
                handler.removeCallbacks(pdRunnable);
                prgTafsir.setVisibility(View.GONE);
                if (lstDetail != null) {
                    TextDetailAdaptor adapter = new TextDetailAdaptor(activity, R.id.listViewMahsulat, textDetails,color);
                    lstDetail.setAdapter(adapter);
                    // surayat.get(0) needs surayat to hold at least one entry.
                    seekTarjomePageMode(activity,lstDetail,surayat.get(0),pageTranslate);
                }
            }
        });
    }
    /**
     * Builds an OR chain with one placeholder per a_id and queries the translation table. It
     * builds one TextDetail per row in database order, since no order is requested. Returns all
     * texts joined with newlines and stores the list in textDetails for the UI step.
     */
    public String loadAyat(){
        String retStr="";
        QuranDatabase db = new QuranDatabase(activity, G.MTarjomeNames[G.MTarjomeID]);
        String tableName= db.getDatabaseName();
        String sSql,where="";
        ArrayList<TextDetail> textDetails=new ArrayList<>();
        ArrayList<String> whereArgs=new ArrayList<>();
        if(pageTranslate){
            for (int i=0;i<matn.size();i++) {
                where +=" a_id=?  or";
                whereArgs.add(matn.get(i).suraye);
            }
        }
        else{
            for (int i=0;i<surayat.size();i++) {
                where +=" a_id=?  or";
                whereArgs.add(surayat.get(i));
            }
        }
        where = where.substring(0, where.length() - 2);
        sSql = "select * from " + tableName+ " where "+where;
        Cursor cTafasir = db.getReadableDatabase().rawQuery(sSql, whereArgs.toArray(new String[0]));
        if (cTafasir.getCount() > 0) {
            while (cTafasir.moveToNext()) {
                String aye=cTafasir.getString(cTafasir.getColumnIndex("a_id"));
                String text;
                // A suraye2Aye result of 0 marks a sura-name row (type 1), which is kept without a
                // number.
                if (QuranAye.suraye2Aye(aye) == 0) {
                    text = cTafasir.getString(cTafasir.getColumnIndex("tr_text"));
                    textDetails.add(new TextDetail(text, 1,0,aye,aye));
                } else {
                    // The ayah number goes in front as "(n) " in page mode and at the end as "(n)"
                    // otherwise.
                    if(pageTranslate) text = Utills.ReplaceAdadLocal("(" + QuranAye.suraye2Aye(aye) + ") ")+ cTafasir.getString(cTafasir.getColumnIndex("tr_text"));
                    else text = cTafasir.getString(cTafasir.getColumnIndex("tr_text")) + Utills.ReplaceAdadLocal("(" + QuranAye.suraye2Aye(aye) + ")");
                    if(pageTranslate&&surayat.contains(aye)) textDetails.add(new TextDetail(text, 4,0,aye,aye));
                    else textDetails.add(new TextDetail(text, 0,0,aye,aye));
                }
                retStr += text+"\n";
            }
        }
        cTafasir.close();
        db.closeDataBase();
        this.textDetails=textDetails;
        return retStr;
    }
}
