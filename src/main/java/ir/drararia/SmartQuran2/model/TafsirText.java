/*
 * Fetches text rows for a set of verse keys from the database selected by
 * G.MTafsirNames[G.MTafsirID] and shows them in a ListView. load shows the progress bar only if
 * work runs past 500 ms. It runs loadAyat on a Needle background thread, then on the UI thread
 * installs a TextDetailAdaptor over textDetails and scrolls to the first requested verse. loadAyat
 * first calls fetchCompleteSurayat, which widens surAyat to the full key range of the matching
 * rows. It then queries the rows and builds TextDetail entries, adding a heading per new t_start
 * and, in page-translate mode, a row of verse text. The static helpers step to neighbouring keys,
 * search the text and move the list to a verse.
 */
package ir.drararia.SmartQuran2.model;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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

public class TafsirText {

    /**
     * Written only at the end of loadAyat and read by the UI-thread callback in load, after the
     * background work has finished.
     */
    private ArrayList<TextDetail> textDetails;
    public ArrayList<String> surAyat;
    private Activity activity;
    private ArrayList<QuranAye> matn;
    private ProgressBar prgTafsir;
    private int color;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the object must be
     * built on a thread that has one, normally the UI thread.
     */
    final Handler handler = new Handler();
    private ListView lstDetail;
    private boolean pageTranslate = false;

    public TafsirText(Activity activity, ListView lstdetail, ProgressBar prgTafsir, ArrayList<QuranAye> matn, ArrayList<String> surAyat, boolean pageTranslate, int color) {
        this.surAyat = surAyat;
        this.activity = activity;
        this.prgTafsir = prgTafsir;
        this.color = color;
        this.matn = matn;
        this.lstDetail = lstdetail;
        this.pageTranslate = pageTranslate;
    }

    /**
     * Verse keys are compared as strings, so this depends on fixed-width keys whose string order
     * matches verse order. Keys whose characters 4 to 6 are "000" are skipped. The method returns
     * the next greater t_start, or "" at the end.
     */
    public static String nextAye(Activity activity, String startayat) {
        QuranDatabase db = new QuranDatabase(activity, G.MTafsirNames[G.MTafsirID]);
        String _tafsir_db_name = db.getDatabaseName();
        SQLiteDatabase myDataBase = db.getReadableDatabase();
        Cursor c = myDataBase.rawQuery("select  t_start  , substr(t_start, 4,3) as aye from " + _tafsir_db_name +
                " where    aye<>'000' and t_start> '" + startayat + "' order by t_start   limit 1", null);
        String nextStart = "";
        if (c.getCount() > 0) {
            c.moveToFirst();
            nextStart = c.getString(0);
        }
        c.close();
        db.closeDataBase();
        return nextStart;
    }

    /**
     * Mirror of nextAye: the greatest t_start below the given key, still skipping "000" keys, or
     * "" when none exists.
     */
    public static String prevAye(Activity activity, String startayat) {
        QuranDatabase db;
        db = new QuranDatabase(activity, G.MTafsirNames[G.MTafsirID]);
        String _tafsir_db_name = db.getDatabaseName();
        SQLiteDatabase myDataBase = db.getReadableDatabase();
        Cursor c = myDataBase.rawQuery("select  t_start  , substr(t_start, 4,3) as aye from " + _tafsir_db_name +
                " where    aye<>'000' and t_start< '" + startayat + "' order by t_start  desc  limit 1", null);
        String nextstart = "";
        if (c.getCount() > 0) {
            c.moveToFirst();
            nextstart = c.getString(0);
        }
        c.close();
        db.closeDataBase();
        return nextstart;
    }

    public static ArrayList<String[]> search(Activity activity, String searchkey, boolean wholeword) {
        QuranDatabase db = new QuranDatabase(activity, G.MTafsirNames[G.MTafsirID]);
        String _tafsir_db_name = db.getDatabaseName();
        ArrayList<String[]> Ayas = new ArrayList<>();
        // The search key is bound as a parameter instead of being pasted into the SQL text
        String search = "t_text like ?";
        String[] searchArgs = {"%" + searchkey + "%"};
        if (wholeword) {
            search = "t_text like ? or t_text like ? or t_text like ?";
            searchArgs = new String[]{"% " + searchkey + " %", searchkey + " %", "% " + searchkey};
        }
        SQLiteDatabase myDataBase = db.getReadableDatabase();
        Cursor c = myDataBase.rawQuery("Select  t_start, t_text from " + _tafsir_db_name + "  where  " + search, searchArgs);
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                String[] aya = new String[2];
                aya[0] = c.getString(c.getColumnIndex("t_start"));
                aya[1] = Utills.ReplaceAdadLocal(c.getString(c.getColumnIndex("t_text"))).replace("#", "").replace("$", "").replace("\u25b2", "");
                Ayas.add(aya);
            }
        }
        c.close();
        db.closeDataBase();
        return Ayas;

    }

    /**
     * Collects one "start;end;index" entry for the first list row of each run of equal starts. It
     * expands each range to verse keys and selects the first row whose range contains aye. The
     * view is made visible only when no range matches, because a match returns early.
     */
    public static void seekTafsirPageMode(Activity activity, ListView lstDetail, String aye) {
        if (lstDetail == null || lstDetail.getAdapter() == null)
            return;
        TextDetailAdaptor adaptor = (TextDetailAdaptor) lstDetail.getAdapter();
        ArrayList<TextDetail> textDetails = adaptor.textDetails;
        ArrayList<String> starts = new ArrayList<String>();
        String preveStart = "";
        for (int i = 0; i < textDetails.size(); i++) {
            if (!preveStart.equals(textDetails.get(i).start)) {
                preveStart = textDetails.get(i).start;
                starts.add(textDetails.get(i).start + ";" + textDetails.get(i).end + ";" + i);
            }
        }
        for (int j = 0; j < starts.size(); j++) {
            ArrayList<String> surayat = QuranAye.getSurayeByRange(activity, starts.get(j).split(";")[0], starts.get(j).split(";")[1]);
            for (int k = 0; k < surayat.size(); ++k) {
                if (surayat.get(k).equals(aye)) {
                    lstDetail.setSelection(Integer.valueOf(starts.get(j).split(";")[2]));
                    return;
                }
            }

        }
        lstDetail.setVisibility(View.VISIBLE);
    }

    public void load() {
        // If the background work finishes within 500 ms, removeCallbacks cancels this post and the
        // bar never appears.
        Runnable pdRunnable = () -> prgTafsir.setVisibility(View.VISIBLE);
        handler.postDelayed(pdRunnable, 500);
        Needle.onBackgroundThread().execute(new UiRelatedTask<String>() {
            @Override
            protected String doWork() {
                // Passing false keeps the text rows out of the returned string. The result is not
                // used by the UI step.
                return loadAyat(false);
            }

            @Override
            protected void thenDoUiRelatedWork(String result) {
                handler.removeCallbacks(pdRunnable);
                prgTafsir.setVisibility(View.GONE);
                if (lstDetail != null) {
                    TextDetailAdaptor adaptor = new TextDetailAdaptor(activity, R.id.listViewMahsulat, textDetails, color);
                    lstDetail.setAdapter(adaptor);
                    // surAyat was widened by fetchCompleteSurayat during doWork, so this scrolls
                    // to the first key of the widened range.
                    seekTafsirPageMode(activity, lstDetail, surAyat.get(0));
                }
            }

        });
    }


    /**
     * Each key matches a row that starts at it or whose start-to-end range contains it. For
     * example, keys inside a row spanning A to C make surAyat become every key from A to C.
     * surAyat must be non-empty, or trimming the trailing "or" throws. When nothing matches, min
     * returns null and surAyat is left unchanged.
     */
    public void fetchCompleteSurayat() {
        QuranDatabase db = new QuranDatabase(activity, G.MTafsirNames[G.MTafsirID]);
        String _tafsir_db_name = db.getDatabaseName();
        String search = "";
        for (int i = 0; i < surAyat.size(); ++i) {
            search += " (t_start='" + surAyat.get(i) + "' or (t_start<='" + surAyat.get(i) + "' and t_end>='" + surAyat.get(i) + "'))  or";
        }
        // Drops the final "or" left by the loop; the spaces before it stay and keep the SQL valid.
        search = search.substring(0, search.length() - 2);
        SQLiteDatabase myDataBase = db.getReadableDatabase();
        String query = "select min(t_start) as min_start, max(t_end) as max_end from " + _tafsir_db_name + " where " + search;
        Cursor c = myDataBase.rawQuery(query, null);
        String t_min_start = "";
        String t_max_end = "";
        // An aggregate query always yields exactly one row, so moveToFirst needs no count check
        // here.
        c.moveToFirst();
        t_min_start = c.getString(0);
        t_max_end = c.getString(1);
        c.close();
        db.closeDataBase();
        if (t_min_start == null) {
            return;
        }
        if (t_max_end == null || t_max_end.equals("")) {
            t_max_end = t_min_start;
        }
        surAyat = QuranAye.getSurayeByRange(activity, t_min_start, t_max_end);
    }


    /**
     * When needCopyTafsir is true, each row's text plus a newline is added to the returned string.
     */
    public String loadAyat(boolean needCopyTafsir) {
        QuranDatabase db = new QuranDatabase(activity, G.MTafsirNames[G.MTafsirID]);
        String dbtafsir = db.getDatabaseName();
        fetchCompleteSurayat();
        String search = "";
        String Matn = "";
        ArrayList<TextDetail> detailList = new ArrayList<TextDetail>();
        // In page-translate mode the filter uses the keys of the supplied verse list instead of
        // the widened surAyat.
        if (pageTranslate) {
            for (int i = 0; i < matn.size(); ++i) {
                search += " (t_start='" + matn.get(i).suraye + "' or (t_start<='" + matn.get(i).suraye + "' and t_end>='" + matn.get(i).suraye + "'))  or";
            }
        } else {
            for (int i = 0; i < surAyat.size(); ++i) {
                search += " (t_start='" + surAyat.get(i) + "' or (t_start<='" + surAyat.get(i) + "' and t_end>='" + surAyat.get(i) + "'))  or";
            }
        }
        if (search.length() > 2)
            search = search.substring(0, search.length() - 2);
        // When the first key is verse 1, the row keyed with that sure and verse 0 is also fetched,
        // so a sure-level entry comes with the first verse.
        if (QuranAye.suraye2Aye(surAyat.get(0)) == 1) {
            search = search + "or (t_start='" + QuranAye.SureAye2suraye(QuranAye.suraye2Sure(surAyat.get(0)), 0) + "') ";
        }
        // CAST orders t_id numerically, so 10 follows 9 rather than 1.
        String query = "select * from " + dbtafsir + " where " + search + " order by CAST(t_id AS INTEGER)";
        SQLiteDatabase myDataBase = db.getReadableDatabase();
        Cursor c = myDataBase.rawQuery(query, null);
        if (c.getCount() > 0) {
            String checkstart = "";
            while (c.moveToNext()) {
                String t_start = c.getString(c.getColumnIndex("t_start"));
                String farsiTitle = "";
                String t_end = c.getString(c.getColumnIndex("t_end"));
                // A missing or empty end turns the row into a single-key range.
                if (t_end == null) {
                    t_end = t_start;
                }
                if (t_end.equals("")) {
                    t_end = t_start;
                }
                // Rows arrive in t_id order, so each run of equal t_start gets one heading (type
                // 100, part 1). Keys with verse part "000" get no heading.
                if (!t_start.equals(checkstart)) {
                    ArrayList<String> tafsirSurayat = QuranAye.getSurayeByRange(activity, t_start, t_end);
                    if (!t_start.substring(3, 6).equals("000")) {
                        detailList.add(new TextDetail(QuranAye.getSurayatTitle(activity, tafsirSurayat), 100, 1, t_start, t_end));
                    }
                    checkstart = t_start;
                    // The verse texts of the range are joined into one row of type 105. They are
                    // added to the returned string whatever needCopyTafsir is.
                    if (pageTranslate) {
                        farsiTitle = "";
                        for (int i = 0; i < tafsirSurayat.size(); ++i) {
                            farsiTitle += QuranAye.getText(activity, tafsirSurayat.get(i));
                        }
                        if (!farsiTitle.equals("")) {
                            detailList.add(new TextDetail(farsiTitle, 105, 0, t_start, t_end));
                        }
                        Matn += farsiTitle;
                    }
                }
                String txt = c.getString(c.getColumnIndex("t_text"));
                // Every fetched row becomes an entry with its own t_type and t_part, after any
                // heading for its range.
                detailList.add(new TextDetail(txt, c.getInt(c.getColumnIndex("t_type")), c.getInt(c.getColumnIndex("t_part")), t_start, t_end));
                if (needCopyTafsir)
                    Matn += txt + "\n";
            }

        }
        c.close();
        db.closeDataBase();
        textDetails = detailList;
        return Matn;
    }

}
