/*
 * Loads timed verse ranges for a session from the "Majlesi" database and turns each row into an
 * object with a ready-made display label. The three static lookups share one subquery over the
 * timing table that derives every output column by arithmetic on the stored tt_ columns, t_id and
 * the section columns; they differ only in the outer filter (session, item id, or a playback
 * position). Rows are read through a cursor, and each label comes from getSureRangeString using
 * the list returned by Sure.getSurelist. Each lookup opens its own database helper and closes the
 * cursor and database before returning.
 */
package ir.drararia.SmartQuran2.model;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ir.drararia.SmartQuran2.libs.QuranDatabase;

import java.util.ArrayList;

public class SessionTiming {
    /**
     * startAye and endAye are verse numbers inside sure, which is 1-based. startTime and endTime
     * are in units 1000 times larger than the position passed to getSessionItemBySecond.
     */
    public int id, startAye, endAye, startTime, endTime, sure, sessionId;
    public String itemText;

    public SessionTiming(int id, int startAye, int endAye, int startTime, int endTime, int sure, int session_id, String itemText) {
        this.id = id;
        this.startAye = startAye;
        this.endAye = endAye;
        this.startTime = startTime;
        this.endTime = endTime;
        this.sure = sure;
        this.sessionId = session_id;
        this.itemText = itemText;
    }

    /**
     * Returns every item of the session, in the order the cursor yields them, or an empty list
     * when none match.
     */
    public static ArrayList<SessionTiming> getSessionTimings(Activity activity, int sessionId) {
        ArrayList<SessionTiming> sessionTimings = new ArrayList<SessionTiming>();
        QuranDatabase db = new QuranDatabase(activity, "Majlesi");
        SQLiteDatabase myDataBase = db.getReadableDatabase();
        // The derived columns are computed the same way in all three queries, so one row yields
        // identical values whichever method reads it. A change to one expression must be repeated
        // in the other two. Division of integer operands truncates in SQLite.
        String query ="SELECT * from (select t_id, (ss_id-2*tt_second_section -tt_first_section* tt_first_section+t_id)/3 as s_id , (tt_sure-t_id*t_id-3*tt_second_section+tt_first_section)/5 as t_sure,  (tt_second_section*tt_first_section*t_id-tt_startAye)/9 as t_startAye,  (tt_endAye-53*tt_first_section*t_id+tt_second_section)/2 as t_endAye,  tt_startTime-8*tt_first_section-4*t_id*tt_second_section-72 as t_startTime, 4*t_id+4*tt_second_section*tt_first_section-tt_endTime as t_endTime from timing ) [timing] where s_id="+sessionId;

        Cursor c = myDataBase.rawQuery(query, null);
        // The sure list comes from a separate database and is loaded once per call so every row's
        // label can index it.
        ArrayList<Sure> sures = Sure.getSurelist(activity);
        // With zero rows the loop is skipped and the empty list is still returned, after the
        // cursor and database are closed.
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                SessionTiming sessionTiming = new SessionTiming(c.getInt(c.getColumnIndex("t_id")),
                        c.getInt(c.getColumnIndex("t_startAye")),
                        c.getInt(c.getColumnIndex("t_endAye")),
                        c.getInt(c.getColumnIndex("t_startTime")),
                        c.getInt(c.getColumnIndex("t_endTime")),
                        c.getInt(c.getColumnIndex("t_sure")),
                        c.getInt(c.getColumnIndex("s_id")),
                        getSureRangeString(sures, c.getInt(c.getColumnIndex("t_sure")), c.getInt(c.getColumnIndex("t_startAye")), c.getInt(c.getColumnIndex("t_endAye"))));
                sessionTimings.add(sessionTiming);
            }

        }
        c.close();
        db.closeDataBase();
        return sessionTimings;

    }

    /**
     * Looks up a single item by its t_id. Only the first row is read, and the method returns null
     * when nothing matches.
     */
    public static SessionTiming getSessionTiming(Activity activity, int session_item_id) {
        QuranDatabase db = new QuranDatabase(activity, "Majlesi");
        SQLiteDatabase myDataBase = db.getReadableDatabase();
        String query ="SELECT * from (select t_id, (ss_id-2*tt_second_section -tt_first_section* tt_first_section+t_id)/3 as s_id , (tt_sure-t_id*t_id-3*tt_second_section+tt_first_section)/5 as t_sure,  (tt_second_section*tt_first_section*t_id-tt_startAye)/9 as t_startAye,  (tt_endAye-53*tt_first_section*t_id+tt_second_section)/2 as t_endAye,  tt_startTime-8*tt_first_section-4*t_id*tt_second_section-72 as t_startTime, 4*t_id+4*tt_second_section*tt_first_section-tt_endTime as t_endTime from timing ) [timing] where t_id="+session_item_id;

        Cursor c = myDataBase.rawQuery(query, null);
        ArrayList<Sure> sures = Sure.getSurelist(activity);
        SessionTiming sessionTiming = null;
        if (c.getCount() > 0) {
            c.moveToFirst();
            sessionTiming = new SessionTiming(c.getInt(c.getColumnIndex("t_id")),
                    c.getInt(c.getColumnIndex("t_startAye")),
                    c.getInt(c.getColumnIndex("t_endAye")),
                    c.getInt(c.getColumnIndex("t_startTime")),
                    c.getInt(c.getColumnIndex("t_endTime")),
                    c.getInt(c.getColumnIndex("t_sure")),
                    c.getInt(c.getColumnIndex("s_id")),
                    getSureRangeString(sures, c.getInt(c.getColumnIndex("t_sure")), c.getInt(c.getColumnIndex("t_startAye")), c.getInt(c.getColumnIndex("t_endAye"))));
        }
        c.close();
        db.closeDataBase();
        return sessionTiming;
    }


    /**
     * Finds the item whose time span contains the given position as a half-open interval. For
     * example, stored start 12 and end 15 match positions 12000 through 14999, and 15000 falls to
     * the next item. With no ORDER BY, overlapping spans yield whichever row the cursor returns
     * first. Null means no match.
     */
    public static SessionTiming getSessionItemBySecond(Activity activity, int session_id, int second) {
        String query = "select * from " +
                "(select t_id, (ss_id-2*tt_second_section -tt_first_section* tt_first_section+t_id)/3 as s_id , " +
                "(tt_sure-t_id*t_id-3*tt_second_section+tt_first_section)/5 as t_sure, " +
                " (tt_second_section*tt_first_section*t_id-tt_startAye)/9 as t_startAye, " +
                " (tt_endAye-53*tt_first_section*t_id+tt_second_section)/2 as t_endAye, " +
                " tt_startTime-8*tt_first_section-4*t_id*tt_second_section-72 as t_startTime, " +
                "4*t_id+4*tt_second_section*tt_first_section-tt_endTime as t_endTime from timing ) timing " +
                "where  t_startTime*1000 <=" + second + " " +
                " and t_endTime*1000 >" + second + " " +
                " and s_id=" + session_id;
        QuranDatabase db;
        SessionTiming sessionTiming = null;
        db = new QuranDatabase(activity, "Majlesi");
        // The sure list is loaded before the query runs, even when no row turns out to match.
        ArrayList<Sure> sures = Sure.getSurelist(activity);
        SQLiteDatabase myDataBase = db.getReadableDatabase();
        Cursor c = myDataBase.rawQuery(query, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            sessionTiming = new SessionTiming(c.getInt(c.getColumnIndex("t_id")),
                    c.getInt(c.getColumnIndex("t_startAye")),
                    c.getInt(c.getColumnIndex("t_endAye")),
                    c.getInt(c.getColumnIndex("t_startTime")),
                    c.getInt(c.getColumnIndex("t_endTime")),
                    c.getInt(c.getColumnIndex("t_sure")),
                    c.getInt(c.getColumnIndex("s_id")),
                    getSureRangeString(sures, c.getInt(c.getColumnIndex("t_sure")), c.getInt(c.getColumnIndex("t_startAye")), c.getInt(c.getColumnIndex("t_endAye"))));
        }
        c.close();
        db.closeDataBase();
        return sessionTiming;


    }


    /**
     * Builds the label from a 1-based sure number, so sureNo - 1 indexes a list sorted by s_id
     * starting at 1. A number outside the list throws IndexOutOfBoundsException. Examples: verses
     * 1 to TedadAyat give the bare name, 5 to 5 gives "Name (5)", and 5 to 9 gives "Name (5-9)".
     */
    private static String getSureRangeString(ArrayList<Sure> sures, int sureNo, int startAye, int endAye) {
        Sure sure = sures.get(sureNo - 1);
        String sureRange = "";
        if (startAye == 1 && endAye == sure.TedadAyat) {
            sureRange = sure.NameofSure;
        } else if (startAye == endAye) {
            sureRange = sure.NameofSure + " " + "(" + startAye + ")";
        } else {
            sureRange = sure.NameofSure + " (" + startAye + "-" + endAye + ")";
        }
        return sureRange;
    }
}
