/*
 * Stores reminder alarms in a local SQLite table, one row per time, weekday, niat and type.
 * Callers set the niat and type on an AlarmDB first, because each addTime writes those current
 * values into the new row. Times given as "HH:MM" strings become minutes since midnight before any
 * insert, lookup or delete. AlarmDB passes each call to the inner DataBase, which opens a
 * connection from its Helper, runs one statement or query, and closes the connection before
 * returning. Helper creates the table the first time the database is opened, under schema version
 * 1.
 */
package dev.jalvirex.khatm.DataBase.Alarm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.util.ArrayList;

public class AlarmDB {
    /**
     * The table name is also passed to Helper as the database file name.
     */
    public static final String TABLENAME = "alarmDB";
    public static final String C_TIME = "time";
    public static final String C_DAYOFWEEK = "day_of_week";
    public static final String C_NIAT = "niat";
    public static final String C_TYPE = "type";
    public static final int TYPE_QURAN = 1;
    public static final int TYPE_ZEKR = 2;
    /**
     * Values stored in day_of_week run from 0 to 6 in this order, and callers pass one of them as
     * dayOfWeek.
     */
    public static final int D_SHANBEH = 0;
    public static final int D_1SHANBEH = 1;
    public static final int D_2SHANBEH = 2;
    public static final int D_3SHANBEH = 3;
    public static final int D_4SHANBEH = 4;
    public static final int D_5SHANBEH = 5;
    public static final int D_JOME = 6;

    /**
     * Stays -1 unless setType is called, and that -1 is then written into new rows, because an
     * explicit value overrides the column default of 1.
     */
    private int type = -1;

    private String niat = "";
    private DataBase db;

    public AlarmDB(Context context) {
        db = new DataBase(context);
    }

    public void setNiat(String niat) {
        this.niat = niat;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Converts the string first, so "07:30" is stored as 450, while an unparsable string is stored
     * with time -1.
     */
    public void addTime(String time, int dayOfWeek) {
        addTime(timeToInt(time), dayOfWeek);
    }

    /**
     * Each row also takes the niat and type this object currently holds, so setNiat and setType
     * must be called before adding times for that niat. Any exception from the insert is shown as
     * a short Toast and is not passed to the caller.
     */
    public void addTime(int time, int dayOfWeek) {
        ContentValues values = new ContentValues(4);

        values.put(C_TIME, time);
        values.put(C_DAYOFWEEK, dayOfWeek);
        values.put(C_NIAT, niat);
        values.put(C_TYPE, type);
        try {
            db.insert(values);
        } catch (Exception e) {
            Toast.makeText(db.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Matches on time and day only, so a slot already used by any niat counts as taken.
     */
    public boolean hasTime(int time, int dayOfWeek) {
        return db.hasAlarm(time, dayOfWeek);
    }

    public boolean hasTime(String time, int dayOfWeek) {
        return db.hasAlarm(timeToInt(time), dayOfWeek);
    }

    /**
     * For example, hour 7 and minute 30 look up time 450, the same value timeToInt gives for
     * "07:30".
     */
    public boolean hasTime(int hour, int minute, int dayOfWeek) {
        return db.hasAlarm(hour, minute, dayOfWeek);
    }

    public void delete(String niat) {
        db.delete(niat);
    }

    /**
     * Removes every row at that time, for all niats and all weekdays.
     */
    public void delete(int time) {
        db.delete(time);
    }

    public void delete(String niat, int time, int dayOfWeek) {
        db.delete(niat, time, dayOfWeek);
    }

    public void delete(String niat, int time) {
        db.delete(niat, time);
    }

    //#region getter
    public ArrayList<ContentValues> getAlarm(int time) {
        return db.getAlarm(time);
    }

    public ArrayList<ContentValues> getAlarm(String time) {
        return getAlarm(timeToInt(time));
    }

    public ArrayList<String> getAll() {
        return db.getAll();
    }
    //#endregion


    // "HH:MM" -> minutes since midnight, -1 if unparsable
    private int timeToInt(String time) {
        // Reads two-digit fields at fixed positions: "07:30" gives 7 * 60 + 30 = 450, while "7:30"
        // fails when parsing "7:" and returns -1.
        try {
            int h = Integer.parseInt(time.substring(0, 2));
            int m = Integer.parseInt(time.substring(3, 5));
            return h * 60 + m;
        } catch (Exception e) {
        }
        return -1;
    }

    //#region <<DataBase>>
    protected class DataBase {
        protected Helper helper;
        protected Context context;
        protected SQLiteDatabase db;


        public DataBase(Context context) {
            helper = new Helper(context);
            this.context = context;
        }

        //#region <<Delete>>
        public void delete(String niat) {
            // Each method opens its own connection and closes it before returning, so the db field
            // holds a handle only for the length of one call.
            db = helper.getWritableDatabase();
            db.delete(TABLENAME, C_NIAT + "=?", new String[]{niat});
            db.close();
        }

        public void delete(int time) {
            db = helper.getWritableDatabase();
            // The time is quoted as text, but SQLite applies the column's integer affinity when
            // comparing, so '450' still matches a stored 450.
            db.delete(TABLENAME, C_TIME + "='" + time + "';", null);
            db.close();
        }

        public void delete(String niat, int time, int dayOfWeek) {
            db = helper.getWritableDatabase();
            db.delete(TABLENAME, C_TIME + "=" + time + " and " + C_NIAT + "=? and " + C_DAYOFWEEK + " = " + dayOfWeek, new String[]{niat});
            db.close();
        }

        public void delete(String niat, int time) {
            db = helper.getWritableDatabase();
            db.delete(TABLENAME, C_TIME + "=" + time + " and " + C_NIAT + "=?", new String[]{niat});
            db.close();
        }
        //#endregion


        public ArrayList<String> getAll() {
            db = helper.getReadableDatabase();
            Cursor cursor = db.query(TABLENAME, getColumns(), null, null, null,
                    null, null);

            ArrayList<String> list = new ArrayList<>();

            // Builds one readable line per row, and an empty table gives an empty list because the
            // first cursor position is already after the last row.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add("time = " + cursor.getInt(cursor.getColumnIndex(C_TIME))
                        + " dayOfWeek = " + cursor.getInt(cursor.getColumnIndex(C_DAYOFWEEK))
                        + " niat = " + cursor.getString(cursor.getColumnIndex(C_NIAT))
                        + " type = " + cursor.getInt(cursor.getColumnIndex(C_TYPE)));
                cursor.moveToNext();
            }
            db.close();
            return list;
        }

        //#region <<AddTime>>
        public void insert(ContentValues values) throws Exception {
            db = helper.getWritableDatabase();
            db.insert(TABLENAME, null, values);
            db.close();
        }

        //#endregion

        //#region <<Get>>
        public ContentValues getAlarm(String niat) {
            db = helper.getReadableDatabase();
            ContentValues values = new ContentValues();

            Cursor cursor = db.query(TABLENAME, getColumns(), C_NIAT + " = ?", new String[]{niat}, null, null, null);

            // Only the first matching row is read because the loop ends at break, and a niat with
            // no rows yields an empty ContentValues.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                values.put(C_TIME, cursor.getInt(cursor.getColumnIndex(C_TIME)));
                values.put(C_DAYOFWEEK, cursor.getInt(cursor.getColumnIndex(C_DAYOFWEEK)));
                values.put(C_NIAT, cursor.getString(cursor.getColumnIndex(C_NIAT)));
                values.put(C_TYPE, cursor.getInt(cursor.getColumnIndex(C_TYPE)));
                break;
            }
            db.close();
            return values;
        }

        public ArrayList<ContentValues> getAlarm(int time) {
            db = helper.getReadableDatabase();
            ArrayList<ContentValues> list = new ArrayList<>();
            // The bound string argument compares equal to the stored integer under the same
            // affinity rule.
            Cursor cursor = db.query(TABLENAME, getColumns(), C_TIME + " = ?", new String[]{time + ""}, null, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ContentValues values = new ContentValues();
                values.put(C_TIME, cursor.getInt(cursor.getColumnIndex(C_TIME)));
                values.put(C_DAYOFWEEK, cursor.getInt(cursor.getColumnIndex(C_DAYOFWEEK)));
                values.put(C_NIAT, cursor.getString(cursor.getColumnIndex(C_NIAT)));
                values.put(C_TYPE, cursor.getInt(cursor.getColumnIndex(C_TYPE)));

                list.add(values);
                cursor.moveToNext();
            }
            db.close();
            return list;
        }

        public int getType(String niat) {
            int id = -1;
            db = helper.getReadableDatabase();

            Cursor cursor = db.query(TABLENAME, getColumns(), C_NIAT + " = ?", new String[]{niat}, null, null, null);

            cursor.moveToFirst();
            // Gives the type of the first row for the niat, or -1 when the niat has no rows.
            if (!cursor.isAfterLast()) {
                id = cursor.getInt(cursor.getColumnIndex(C_TYPE));
            }
            db.close();
            return id;
        }

        //#endregion

        public boolean hasAlarm(int hour, int minute, int dayOfWeek) {
            return hasAlarm(hour * 60 + minute, dayOfWeek);
        }

        public boolean hasAlarm(int time, int dayOfWeek) {
            // Uses a local handle instead of the shared db field.
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor cursor = db.query(TABLENAME, new String[]{C_TIME, C_DAYOFWEEK}, C_TIME + " = ? and " + C_DAYOFWEEK + " = ?", new String[]{time + "", dayOfWeek + ""}, null, null, null);


            cursor.moveToFirst();
            Boolean b = !cursor.isAfterLast();
            db.close();
            return b;
        }


        public Context getContext() {
            return context;
        }


        //#region <<Helper>>
        protected class Helper extends SQLiteOpenHelper {
            public Helper(Context context) {
                // onCreate runs only when the database file does not exist yet, so with version 1
                // and an empty onUpgrade, schema changes in onCreate do not reach tables that
                // already exist on a device.
                super(context, TABLENAME, null, 1);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                String modelString = "CREATE TABLE " + TABLENAME + "(_id integer primary key autoincrement, "
                        + C_TIME + " Integer NOT NULL DEFAULT -1, "
                        + C_DAYOFWEEK + " Integer NOT NULL DEFAULT -1, "
                        + C_NIAT + " text NOT NULL DEFAULT 'null', "
                        + C_TYPE + " integer NOT NULL DEFAULT 1);";

                db.execSQL(modelString);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }//class Helper

        //#endregion

        public String[] getColumns() {
            // This order defines the indexes used by getColumn: 0 is time, 1 is day_of_week, 2 is
            // niat and 3 is type.
            return new String[]{C_TIME, C_DAYOFWEEK, C_NIAT, C_TYPE};
        }

        public String getColumn(int index) {
            return getColumns()[index];
        }
    }//class DataBase

    //#endregion
}
