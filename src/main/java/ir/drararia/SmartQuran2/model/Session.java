/*
 * Loads recorded sessions (one audio file per session, with its reciter and favorite flag) from
 * the "Majlesi" database and turns a session's timing items into a styled, clickable list. The
 * static finders share one core: an inline subselect over the timing table, joined to session,
 * reciter and favorite, grouped to one row per session, with each cursor row mapped through the
 * constructor. Instance methods load a session's timings lazily, join their texts into one
 * comma-separated line and cache a Spannable with color and QuranWord spans per item. Methods that
 * take no Activity argument use the static activity field, so it must be set before they run.
 */
package ir.drararia.SmartQuran2.model;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.QuranDatabase;

import java.util.ArrayList;

/**
 * Each instance mirrors one session row joined with its reciter; the two cache fields are filled
 * on first use and nothing here clears them.
 */
public class Session {
    /**
     * Context for getSureList, both getNotExistFileList methods, addFavorite and clearFavorite;
     * nothing in this class assigns it, so callers must set it before using those methods.
     */
    public static Activity activity = null;

    public int sessionId;
    public int reciterId;
    public int duration;
    public int size;
    public int quality;
    /**
     * True when a favorite row exists for this session at load time; addFavorite and clearFavorite
     * keep it in step with their own writes.
     */
    public boolean favorite;

    public String sessionFile;
    public String reciterName;
    public String reciterPic;

    /**
     * Cache for getSessionListSpan; once set it is returned as-is, so a later call with a
     * different sure still gets the first call's highlighting.
     */
    public Spannable sessionListString = null;

    /**
     * Filled on first call to getSessionTimings; getSessionListString reads it through that
     * method.
     */
    private ArrayList<SessionTiming> sessionTimings = null;


    public Session(int sessionId, String sessionFile, int reciterId, String reciterName, String reciterPic,
                   int duration, int size, int quality, boolean favorite) {
        this.sessionId = sessionId;
        this.sessionFile = sessionFile;
        this.reciterId = reciterId;
        this.reciterName = reciterName;
        this.reciterPic = reciterPic;
        this.quality = quality;
        this.size = size;
        this.duration = duration;
        this.favorite = favorite;
    }


    /**
     * Returns every session that has a favorite row: the where clause keeps only rows where the
     * LEFT JOIN matched, so fav_id equals s_id and favorite is true for each result. GROUP BY
     * collapses a session's many timing rows into one; since Min(t.t_id) is the lone aggregate,
     * SQLite takes the bare t_sure from the lowest-id timing row, and that value drives the sort.
     */
    public static ArrayList<Session> getSessionListFavorite(Activity activity) {
        ArrayList<Session> sessionList = new ArrayList<>();

        QuranDatabase db = new QuranDatabase(activity, "Majlesi");
        // The timing table stores its columns encoded; the subselect decodes them into t_* columns.
        String qu = " SELECT t.t_sure, Min(t.t_id), t.s_id as s_id, s_file, s.r_id as r_id, s_size, s_duration, s_quality, r_name, r_pic, fav_id \n" +
                "        FROM (select t_id, (ss_id-2*tt_second_section -tt_first_section* tt_first_section+t_id)/3 as s_id , (tt_sure-t_id*t_id-3*tt_second_section+tt_first_section)/5 as t_sure,  (tt_second_section*tt_first_section*t_id-tt_startAye)/9 as t_startAye, " +
                " (tt_endAye-53*tt_first_section*t_id+tt_second_section)/2 as t_endAye,  tt_startTime-8*tt_first_section-4*t_id*tt_second_section-72 as t_startTime, " +
                " 4*t_id+4*tt_second_section*tt_first_section-tt_endTime as t_endTime  from timing ) t" +
                "        INNER JOIN session s ON t.s_id = s.s_id" +
                "        INNER JOIN reciter r ON s.r_id = r.r_id" +
                "       LEFT JOIN  favorite ON favorite.fav_id = s.s_id " +
                " where fav_id is not null" +
                "        GROUP BY t.s_id, s.s_file, s.r_id, s.s_size, s.s_duration, s.s_quality, r.r_name, r.r_pic" +
                "        ORDER BY t.t_sure, t.t_startAye";
        Cursor cursor = db.getReadableDatabase().rawQuery(qu, null);

        Session session;
        // The count check only guards the loop; an empty result yields an empty list, never null.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // favorite is true exactly when the joined fav_id equals this session's id, which
                // the join condition gives whenever a favorite row exists.
                session = new Session(cursor.getInt(cursor.getColumnIndex("s_id")), cursor.getString(cursor.getColumnIndex("s_file")),
                        cursor.getInt(cursor.getColumnIndex("r_id")), cursor.getString(cursor.getColumnIndex("r_name")),
                        cursor.getString(cursor.getColumnIndex("r_pic")), cursor.getInt(cursor.getColumnIndex("s_duration")),
                        cursor.getInt(cursor.getColumnIndex("s_size")), cursor.getInt(cursor.getColumnIndex("s_quality")),
                        cursor.getInt(cursor.getColumnIndex("fav_id")) == cursor.getInt(cursor.getColumnIndex("s_id")));

                sessionList.add(session);
            }
        }

        // The list is built fully from the cursor before the cursor and then the database helper
        // are closed.
        cursor.close();
        db.closeDataBase();

        return sessionList;
    }

    /**
     * Same query shape as the favorites list but filtered on the reciter; sessions without a
     * favorite row still appear because the favorite join is LEFT, and their favorite flag comes
     * from the same equality test.
     */
    public static ArrayList<Session> getSessionListByReciter(Activity activity, int reciterId) {
        ArrayList<Session> sessionList = new ArrayList<Session>();

        // The id is spliced into the SQL as a number, so reciterId 7 gives " where s.r_id = 7";
        // the filter runs before grouping.
        String where = " where s.r_id = " + reciterId;
        QuranDatabase db = new QuranDatabase(activity, "Majlesi");
        String qu = " SELECT t.t_sure as t_sure, Min(t.t_id) as t_id, t.s_id as s_id , s.s_file as s_file , s.r_id as r_id, s_size,s_duration ," +
                "       s_quality, r_name, r_pic, fav_id" +
                "         FROM (select t_id, (ss_id-2*tt_second_section -tt_first_section* tt_first_section+t_id)/3 as s_id , (tt_sure-t_id*t_id-3*tt_second_section+tt_first_section)/5 as t_sure,   (tt_second_section*tt_first_section*t_id-tt_startAye)/9 as t_startAye,  (tt_endAye-53*tt_first_section*t_id+tt_second_section)/2 as t_endAye,   tt_startTime-8*tt_first_section-4*t_id*tt_second_section-72 as t_startTime,  4*t_id+4*tt_second_section*tt_first_section-tt_endTime as t_endTime   from timing ) t" +
                "         INNER JOIN main.session s ON t.s_id = s.s_id" +
                "         INNER JOIN main.reciter r ON s.r_id = r.r_id" +
                "        LEFT JOIN  favorite ON favorite.fav_id = s.s_id " + where +
                "        GROUP BY t.s_id, s.s_file, s.r_id, s.s_size, s.s_duration, s.s_quality, r.r_name, r.r_pic" +
                "         ORDER BY t.t_sure, t.t_startAye";

        Cursor cursor = db.getReadableDatabase().rawQuery(qu, null);

        Session session;

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                session = new Session(cursor.getInt(cursor.getColumnIndex("s_id")), cursor.getString(cursor.getColumnIndex("s_file")),
                        cursor.getInt(cursor.getColumnIndex("r_id")), cursor.getString(cursor.getColumnIndex("r_name")),
                        cursor.getString(cursor.getColumnIndex("r_pic")), cursor.getInt(cursor.getColumnIndex("s_duration")),
                        cursor.getInt(cursor.getColumnIndex("s_size")), cursor.getInt(cursor.getColumnIndex("s_quality")),
                        cursor.getInt(cursor.getColumnIndex("fav_id")) == cursor.getInt(cursor.getColumnIndex("s_id")));

                sessionList.add(session);
            }
        }


        cursor.close();
        db.closeDataBase();

        return sessionList;
    }

    /**
     * Finds sessions whose timings cover one verse. QuranAye splits the suraye string into sure
     * and aye; the inner tf query picks session ids of timing rows in that sure whose verse range
     * includes the aye, then the outer query rejoins the full timing set so grouping and ordering
     * see all of a session's timings, not only the matching one.
     */
    public static ArrayList<Session> getSessionListBySuraye(Activity activity, String suraye) {
        int sure = QuranAye.suraye2Sure(suraye);
        int aye = QuranAye.suraye2Aye(suraye);

        ArrayList<Session> sessionList = new ArrayList<>();

        // With sure 2 and aye 255 this reads " where t_sure = 2 and 255 >= t_startAye and 255 <=
        // t_endAye", so a timing spanning verses 250 to 260 matches; both ends are inclusive.
        String where = " where t_sure = " + sure + " and " + aye +
                " >= t_startAye and " + aye + " <= t_endAye";

        QuranDatabase db = new QuranDatabase(activity, "Majlesi");
        // tf can hold a session several times when several of its timings match, and the join with
        // t multiplies rows further; the GROUP BY folds them back into one row per session.
        String qu = "  SELECT * FROM (" +
                "SELECT t.t_sure, Min(t.t_id), t.s_id, s.s_file, s.r_id, s.s_size, s.s_duration, s.s_quality, r.r_name, r.r_pic, fav_id" +
                " FROM (SELECT s_id, t_sure FROM (select t_id, (ss_id-2*tt_second_section -tt_first_section* tt_first_section+t_id)/3 as s_id , " +
                "(tt_sure-t_id*t_id-3*tt_second_section+tt_first_section)/5 as t_sure,  (tt_second_section*tt_first_section*t_id-tt_startAye)/9 " +
                "as t_startAye,  (tt_endAye-53*tt_first_section*t_id+tt_second_section)/2 as t_endAye,  tt_startTime-8*tt_first_section-" +
                "4*t_id*tt_second_section-72 as t_startTime, 4*t_id+4*tt_second_section*tt_first_section-tt_endTime as " +
                "t_endTime from timing ) timing " + where + ") tf  " +
                " INNER JOIN session s ON tf.s_id = s.s_id  " +
                " INNER JOIN (select t_id, (ss_id-2*tt_second_section -tt_first_section* tt_first_section+t_id)/3 as s_id , " +
                "(tt_sure-t_id*t_id-3*tt_second_section+tt_first_section)/5 as t_sure,  (tt_second_section*tt_first_section*t_id-" +
                "tt_startAye)/9 as t_startAye,  (tt_endAye-53*tt_first_section*t_id+tt_second_section)/2 as t_endAye,  " +
                "tt_startTime-8*tt_first_section-4*t_id*tt_second_section-72 as t_startTime, " +
                "4*t_id+4*tt_second_section*tt_first_section-tt_endTime as t_endTime from timing ) t ON s.s_id = t.s_id  " +
                " INNER JOIN reciter r ON s.r_id = r.r_id       " +
                "     LEFT JOIN  favorite ON favorite.fav_id = s.s_id      " +
                "         GROUP BY t.s_id, s.s_file, s.r_id, s.s_size, s.s_duration, s.s_quality, r.r_name, r.r_pic      " +
                "         ORDER BY t.t_sure, t.t_startAye ) s";
        Cursor cursor = db.getReadableDatabase().rawQuery(qu, null);

        Session session;
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                session = new Session(cursor.getInt(cursor.getColumnIndex("s_id")), cursor.getString(cursor.getColumnIndex("s_file")),
                        cursor.getInt(cursor.getColumnIndex("r_id")), cursor.getString(cursor.getColumnIndex("r_name")),
                        cursor.getString(cursor.getColumnIndex("r_pic")), cursor.getInt(cursor.getColumnIndex("s_duration")),
                        cursor.getInt(cursor.getColumnIndex("s_size")), cursor.getInt(cursor.getColumnIndex("s_quality")),
                        cursor.getInt(cursor.getColumnIndex("fav_id")) == cursor.getInt(cursor.getColumnIndex("s_id")));

                sessionList.add(session);
            }
        }

        cursor.close();
        db.closeDataBase();

        return sessionList;
    }

    /**
     * Like the verse lookup but matches any timing in the given sure whatever its verse range; a
     * session with several items in that sure still comes back once, and its sort key is taken
     * from all its timings.
     */
    public static ArrayList<Session> getSessionListBySure(Activity activity, int sure) {
        ArrayList<Session> sessionList = new ArrayList<>();

        // This filter sits on the inner subselect that feeds tf, so it selects sessions, not the
        // timing rows used for grouping.
        String where = " where t_sure = " + sure;

        QuranDatabase db = new QuranDatabase(activity, "Majlesi");
        String qu = "  SELECT * FROM (" +
                "SELECT t.t_sure, Min(t.t_id), t.s_id, s.s_file, s.r_id, s.s_size, s.s_duration, s.s_quality, r.r_name, r.r_pic, fav_id" +
                " FROM (SELECT s_id, t_sure FROM (select t_id," +
                "                 (ss_id-2*tt_second_section -tt_first_section* tt_first_section+t_id)/3 as s_id ," +
                "                 (tt_sure-t_id*t_id-3*tt_second_section+tt_first_section)/5 as t_sure," +
                "                  (tt_second_section*tt_first_section*t_id-tt_startAye)/9 as t_startAye," +
                "                 (tt_endAye-53*tt_first_section*t_id+tt_second_section)/2 as t_endAye," +
                "                  tt_startTime-8*tt_first_section-4*t_id*tt_second_section-72 as t_startTime," +
                "                 4*t_id+4*tt_second_section*tt_first_section-tt_endTime as t_endTime" +
                "                 from timing) " + where + ") tf  " +
                " INNER JOIN session s ON tf.s_id = s.s_id  " +
                " INNER JOIN (select t_id," +
                "                 (ss_id-2*tt_second_section -tt_first_section* tt_first_section+t_id)/3 as s_id ," +
                "                 (tt_sure-t_id*t_id-3*tt_second_section+tt_first_section)/5 as t_sure," +
                "                  (tt_second_section*tt_first_section*t_id-tt_startAye)/9 as t_startAye," +
                "                 (tt_endAye-53*tt_first_section*t_id+tt_second_section)/2 as t_endAye," +
                "                  tt_startTime-8*tt_first_section-4*t_id*tt_second_section-72 as t_startTime," +
                "                 4*t_id+4*tt_second_section*tt_first_section-tt_endTime as t_endTime" +
                "                 from timing) t ON s.s_id = t.s_id  " +
                " INNER JOIN reciter r ON s.r_id = r.r_id       " +
                "     LEFT JOIN  favorite ON favorite.fav_id = s.s_id      " +
                "         GROUP BY t.s_id, s.s_file, s.r_id, s.s_size, s.s_duration, s.s_quality, r.r_name, r.r_pic      " +
                "         ORDER BY t.t_sure, t.t_startAye ) s";
        Cursor cursor = db.getReadableDatabase().rawQuery(qu, null);

        Session session;
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                session = new Session(cursor.getInt(cursor.getColumnIndex("s_id")), cursor.getString(cursor.getColumnIndex("s_file")),
                        cursor.getInt(cursor.getColumnIndex("r_id")), cursor.getString(cursor.getColumnIndex("r_name")),
                        cursor.getString(cursor.getColumnIndex("r_pic")), cursor.getInt(cursor.getColumnIndex("s_duration")),
                        cursor.getInt(cursor.getColumnIndex("s_size")), cursor.getInt(cursor.getColumnIndex("s_quality")),
                        cursor.getInt(cursor.getColumnIndex("fav_id")) == cursor.getInt(cursor.getColumnIndex("s_id")));

                sessionList.add(session);
            }
        }
        cursor.close();
        db.closeDataBase();

        return sessionList;
    }

    /**
     * Answers whether any timing row covers the verse, using the same inclusive range test as
     * getSessionListBySuraye but with no joins, so only the timing table is consulted.
     */
    public static boolean isMajlesiExist(Activity activity, String suraye) {
        int sure = QuranAye.suraye2Sure(suraye);
        int aye = QuranAye.suraye2Aye(suraye);

        String where = " where t_sure = " + sure + " and " + aye + " >= t_startAye and " + aye + " <= t_endAye";
        QuranDatabase db = new QuranDatabase(activity, "Majlesi");
        String qu = "select t_id," +
                " (ss_id-2*tt_second_section -tt_first_section* tt_first_section+t_id)/3 as s_id ," +
                " (tt_sure-t_id*t_id-3*tt_second_section+tt_first_section)/5 as t_sure," +
                " (tt_second_section*tt_first_section*t_id-tt_startAye)/9 as t_startAye," +
                " (tt_endAye-53*tt_first_section*t_id+tt_second_section)/2 as t_endAye," +
                " tt_startTime-8*tt_first_section-4*t_id*tt_second_section-72 as t_startTime," +
                " 4*t_id+4*tt_second_section*tt_first_section-tt_endTime as t_endTime" +
                " from timing " + where;
        Cursor cursor = db.getReadableDatabase().rawQuery(qu, null);
        // Only the row count matters; no column is read.
        boolean isExist = cursor.getCount() > 0;
        cursor.close();
        db.closeDataBase();
        return isExist;
    }

    /**
     * Looks up the session that owns the timing with the given t_id; the argument is a timing id,
     * not a session id. The filter targets the inner subselect aliased timing. Returns null when
     * no timing has that id; if several rows came back, the loop would keep the last.
     */
    public static Session getSession(Activity activity, int id) {
        String where = " where  [timing].t_id=" + id;

        Session session = null;

        QuranDatabase db = new QuranDatabase(activity, "Majlesi");
        String qu = "  SELECT * FROM   " +
                " (SELECT t.t_sure, Min(t.t_id), t.s_id, s.s_file, s.r_id, s.s_size, s.s_duration, s.s_quality, r.r_name, r.r_pic, fav_id" +
                " FROM   (SELECT s_id, t_sure FROM (select t_id," +
                " (ss_id-2*tt_second_section -tt_first_section* tt_first_section+t_id)/3 as s_id ," +
                " (tt_sure-t_id*t_id-3*tt_second_section+tt_first_section)/5 as t_sure," +
                "  (tt_second_section*tt_first_section*t_id-tt_startAye)/9 as t_startAye," +
                "  (tt_endAye-53*tt_first_section*t_id+tt_second_section)/2 as t_endAye," +
                "  tt_startTime-8*tt_first_section-4*t_id*tt_second_section-72 as t_startTime," +
                " 4*t_id+4*tt_second_section*tt_first_section-tt_endTime as t_endTime" +
                " from timing ) timing  " + where + ") tf     " +
                " INNER JOIN session s ON tf.s_id = s.s_id     " +
                " INNER JOIN (select t_id, (ss_id-2*tt_second_section -tt_first_section* tt_first_section+t_id)/3 as s_id , " +
                "(tt_sure-t_id*t_id-3*tt_second_section+tt_first_section)/5 as t_sure,  (tt_second_section*tt_first_section*t_id-tt_startAye)/9 " +
                "as t_startAye,  (tt_endAye-53*tt_first_section*t_id+tt_second_section)/2 as t_endAye," +
                "  tt_startTime-8*tt_first_section-4*t_id*tt_second_section-72 as t_startTime, " +
                "4*t_id+4*tt_second_section*tt_first_section-tt_endTime as t_endTime from timing) t ON s.s_id = t.s_id     " +
                " INNER JOIN reciter r ON s.r_id = r.r_id       " +
                "        LEFT JOIN  favorite ON favorite.fav_id = s.s_id       " +
                "            GROUP BY t.s_id, s.s_file, s.r_id, s.s_size, s.s_duration, s.s_quality, r.r_name, r.r_pic  " +
                "  ORDER BY t.t_sure, t.t_startAye ) s";
        Cursor cursor = db.getReadableDatabase().rawQuery(qu, null);


        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                session = new Session(cursor.getInt(cursor.getColumnIndex("s_id")), cursor.getString(cursor.getColumnIndex("s_file")),
                        cursor.getInt(cursor.getColumnIndex("r_id")), cursor.getString(cursor.getColumnIndex("r_name")),
                        cursor.getString(cursor.getColumnIndex("r_pic")), cursor.getInt(cursor.getColumnIndex("s_duration")),
                        cursor.getInt(cursor.getColumnIndex("s_size")), cursor.getInt(cursor.getColumnIndex("s_quality")),
                        cursor.getInt(cursor.getColumnIndex("fav_id")) == cursor.getInt(cursor.getColumnIndex("s_id")));
            }
        }

        cursor.close();
        db.closeDataBase();

        return session;
    }

    /**
     * Builds one Sure per distinct decoded sure number in the timing table, in ascending order,
     * passing the static activity both to the database helper and to Sure.getSure.
     */
    public static ArrayList<Sure> getSureList() {
        ArrayList<Sure> sureList = new ArrayList<>();

        QuranDatabase db = new QuranDatabase(activity, "Majlesi");
        String qu = "SELECT DISTINCT t_sure, count(t_sure) as cnt FROM (select t_id," +
                " (ss_id-2*tt_second_section -tt_first_section* tt_first_section+t_id)/3 as s_id ," +
                " (tt_sure-t_id*t_id-3*tt_second_section+tt_first_section)/5 as t_sure," +
                " (tt_second_section*tt_first_section*t_id-tt_startAye)/9 as t_startAye," +
                " (tt_endAye-53*tt_first_section*t_id+tt_second_section)/2 as t_endAye," +
                " tt_startTime-8*tt_first_section-4*t_id*tt_second_section-72 as t_startTime," +
                " 4*t_id+4*tt_second_section*tt_first_section-tt_endTime as t_endTime" +
                " from timing) timing GROUP BY t_sure " +
                " ORDER BY t_sure ";

        Cursor cursor = db.getReadableDatabase().rawQuery(qu, null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // Each row triggers its own Sure.getSure call, one per sure that has timings.
                sureList.add(Sure.getSure(activity, cursor.getInt(cursor.getColumnIndex("t_sure"))));
            }
        }

        cursor.close();

        return sureList;
    }

    /**
     * Returns the session files that are not in fileList; reciterId -1 drops the filter and checks
     * every session. Each s_file gets ".mp3" appended before the check, so s_file abc is looked up
     * as abc.mp3, and ArrayList.contains needs an exact, case-sensitive equals match.
     */
    public static ArrayList<String> getNotExistFileListByReciter(ArrayList<String> fileList, int reciterId) {
        ArrayList<String> notExist = new ArrayList<>();

        String where = "";
        if (reciterId != -1)
            where = " where r_id=" + reciterId;

        String qu = "Select  s_file from session  " + where;
        QuranDatabase db = new QuranDatabase(activity, "Majlesi");
        Cursor cursor = db.getReadableDatabase().rawQuery(qu, null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // Column 0 is s_file, the only column this query selects.
                String filename = cursor.getString(0) + ".mp3";
                if (!fileList.contains(filename))
                    notExist.add(filename);
            }
        }

        cursor.close();

        return notExist;
    }

    /**
     * Same file check for the sessions of one sure, or all sessions when sure is -1. The where
     * clause filters timing rows before grouping, so a session qualifies when any of its timings
     * lies in that sure, and the grouping makes each session's file appear at most once.
     */
    public static ArrayList<String> getNotExistFileListBySure(ArrayList<String> fileList, int sure) {
        ArrayList<String> notExist = new ArrayList<>();

        String where = "";

        if (sure != -1)
            where = " where t_sure=" + sure;

        String qu = "        SELECT t.t_sure, Min(t.t_id), t.s_id, s.s_file, s.r_id, s.s_size, s.s_duration, s.s_quality, r.r_name, r.r_pic, fav_id" +
                "         FROM (select t_id, (ss_id-2*tt_second_section -tt_first_section* tt_first_section+t_id)/3 as s_id , (tt_sure-t_id*t_id-3*tt_second_section+tt_first_section)/5 as t_sure,  (tt_second_section*tt_first_section*t_id-tt_startAye)/9 as t_startAye,  (tt_endAye-53*tt_first_section*t_id+tt_second_section)/2 as t_endAye,  tt_startTime-8*tt_first_section-4*t_id*tt_second_section-72 as t_startTime, 4*t_id+4*tt_second_section*tt_first_section-tt_endTime as t_endTime from timing ) t" +
                "         INNER JOIN session s ON t.s_id = s.s_id" +
                "         INNER JOIN reciter r ON s.r_id = r.r_id" +
                "        LEFT JOIN  favorite ON favorite.fav_id = s.s_id " + where +
                "        GROUP BY t.s_id, s.s_file, s.r_id, s.s_size, s.s_duration, s.s_quality, r.r_name, r.r_pic" +
                "         ORDER BY t.t_sure, t.t_startAye";

        QuranDatabase db = new QuranDatabase(activity, "Majlesi");
        Cursor cursor = db.getReadableDatabase().rawQuery(qu, null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // Unlike the reciter variant, the column is found by name because this query
                // returns many columns.
                String filename = cursor.getString(cursor.getColumnIndex("s_file")) + ".mp3";
                if (!fileList.contains(filename))
                    notExist.add(filename);
            }
        }

        cursor.close();

        return notExist;
    }

    /**
     * Joins each timing's itemText with an Arabic comma (U+060C) and a space, then cuts the
     * trailing pair: items A and B build "A، B، " and the cut leaves "A، B". It expects at least
     * one timing; with none the string is empty and substring(0, -2) throws
     * StringIndexOutOfBoundsException.
     */
    public String getSessionListString() {
        ArrayList<SessionTiming> sessionTimings = getSessionTimings();
        String listSpan = "";

        for (int i = 0; i < sessionTimings.size(); i++) {
            listSpan = listSpan + sessionTimings.get(i).itemText + "\u060c" + " ";
        }
        listSpan = listSpan.substring(0, listSpan.length() - 2);
        return listSpan;
    }

    /**
     * Builds the session list once as a Spannable where every item carries a QuranWord span
     * holding its timing id, text, sure and verse range, plus color: bold colorPrimary for items
     * in the given sure, colorPrimaryDark otherwise. Later calls return the cached result whatever
     * sure is passed.
     */
    public Spannable getSessionListSpan(Activity activity, int sure) {

        if (sessionListString == null) {
            // Piece i of the split is paired with timing i from this list, which holds while this
            // list and the one behind getSessionListString share their order and no itemText
            // contains U+060C.
            ArrayList<SessionTiming> sessionTimings = SessionTiming.getSessionTimings(activity, sessionId);

            String listSpan = getSessionListString();

            Spannable spannable = new SpannableString(listSpan);

            // Splitting on the comma alone leaves each following space at the start of the next
            // piece: "A، B" gives "A" and " B".
            String[] splitText = listSpan.split("\u060c");

            int prevIndex = 0, index = 0;

            for (int i = 0; i < splitText.length; i++) {
                // Each piece but the last gets +1 for the comma the split removed, so ranges tile
                // the string with no gaps. Tracing "A، B" (length 4): piece 0 gives [0,2) covering
                // "A،" and piece 1 gives [2,4) covering " B", ending exactly at the string length.
                index += (i == splitText.length - 1) ? splitText[i].length() : splitText[i].length() + 1;

                QuranWord itemSpan = new QuranWord(sessionTimings.get(i).id, "", splitText[i], prevIndex, index, "", "", sessionTimings.get(i).sure, sessionTimings.get(i).startAye, sessionTimings.get(i).endAye);
                itemSpan.start = prevIndex;
                itemSpan.end = index;

                // Highlighting compares the timing's sure, not the piece text.
                if (sure == sessionTimings.get(i).sure) {
                    spannable.setSpan(new StyleSpan(Typeface.BOLD), prevIndex, index, 0);
                    spannable.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.colorPrimary)), prevIndex, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else
                    spannable.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.colorPrimaryDark)), prevIndex, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The QuranWord is itself a span, so it can be read back from the Spannable with
                // getSpans over the item's range.
                spannable.setSpan(itemSpan, prevIndex, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                prevIndex = index;
            }
            // Stored only after every piece is styled, so the cache never holds a half-built list.
            sessionListString = spannable;
        }
        return sessionListString;
    }

    /**
     * Sets the in-memory flag first, then stores the session id in the Favorite table with INSERT
     * OR REPLACE, which replaces a conflicting row instead of failing; uses the static activity
     * field.
     */
    public void addFavorite() {
        this.favorite = true;
        QuranDatabase db = new QuranDatabase(activity, "Majlesi");
        String qu = "INSERT or replace INTO Favorite (fav_id) VALUES(" + sessionId + ")";
        db.getReadableDatabase().execSQL(qu);
    }

    /**
     * Clears the flag and deletes this session's Favorite row; when no row exists the delete
     * changes nothing.
     */
    public void clearFavorite() {
        this.favorite = false;
        QuranDatabase db = new QuranDatabase(activity, "Majlesi");
        String qu = "Delete from Favorite where fav_id = " + sessionId;
        db.getReadableDatabase().execSQL(qu);
    }

    /**
     * Loads the timings once per instance, passing no Activity; later calls return the same list
     * object, so changes made by a caller are seen by getSessionListString.
     */
    public ArrayList<SessionTiming> getSessionTimings() {
        if (sessionTimings == null) {
            sessionTimings = SessionTiming.getSessionTimings(null, sessionId);
        }
        return sessionTimings;
    }
}
