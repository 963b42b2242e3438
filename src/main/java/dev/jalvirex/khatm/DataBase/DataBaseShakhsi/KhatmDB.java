/*
 * Keeps one khatm record in memory, keyed by its niat, and moves it between fields, an SQLite
 * table, a Bundle and SharedPreferences. setKhatm fills the fields from the row whose niat column
 * matches, commit writes them back by updating that row or inserting a new one, and
 * getData/setData copy the same fields to and from a Bundle. The inner DataBase class builds every
 * query from the array returned by getColumns, so which field maps to which column depends on that
 * array's order. The set handled by setGheraatList and getGheraatList is kept apart, in
 * SharedPreferences under the niat as key, so niat must be set before it is read or written.
 */
package dev.jalvirex.khatm.DataBase.DataBaseShakhsi;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import dev.jalvirex.khatm.DataBase.Alarm.AlarmDB;

import ir.drararia.SmartQuran2.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class KhatmDB {
    /**
     * Name of the SharedPreferences file that holds, per niat, the string written by
     * setGheraatList.
     */
    protected final String PREFNAME="khatmSP";
    protected String niat,eventYadAvari,path;
    private String startDate;
    /**
     * Five time strings, stored in columns time0 to time4 in this order.
     */
    protected String[] times;
    /**
     * Seven day flags, stored in columns day0 to day6 as 1 or 0 and read back as true when the
     * stored integer is above zero.
     */
    protected boolean days[];
    /**
     * numberOfAlarm is stored in the repeat column (index 15 of getColumns); total and number go
     * to the columns of the same names.
     */
    protected int numberOfAlarm,total,number;

    protected DataBase db;

    protected SharedPreferences prefs;
    protected Context context;

    /**
     * Starts with empty strings, all days false and zero alarms, so getData and commit have
     * non-null values before setKhatm or the setters run; total and number start at Java's default
     * 0.
     */
    public KhatmDB(Context c){
        context=c;
        times=new String[5];
        days=new boolean[7];
        niat=eventYadAvari=path=startDate="";
        for(int i=0;i<times.length;i++)
            times[i]="";
        for(int i=0;i<days.length;i++)
            days[i]=false;
        numberOfAlarm=0;
        db=new DataBase(context);
        prefs=context.getSharedPreferences(PREFNAME,Context.MODE_PRIVATE);
    }

    public boolean[] getDays() {
        return days;
    }

    public int getNumberOfAlarm() {
        return numberOfAlarm;
    }

    public String getEventYadAvari() {
        return eventYadAvari;
    }

    public String getNiat() {
        return niat;
    }

    public String getPath() {
        return path;
    }

    public String[] getTimes() {
        return times;
    }

    public int getTotal() {
        return total;
    }

    public int getNumber() {
        return number;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * Keeps the caller's array itself, so later changes to it show up here, and setKhatm writes
     * its day values into whichever array is held at that time.
     */
    public void setDays(boolean[] days) {
        this.days = days;
    }

    public void setNiat(String niat) {
        this.niat = niat;
    }

    public void setEventYadAvari(String eventYadAvari) {
        this.eventYadAvari = eventYadAvari;
    }

    public void setNumberOfAlarm(int numberOfAlarm) {
        this.numberOfAlarm = numberOfAlarm;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Keeps the caller's array as well; setKhatm fills indexes 0 to 4, so the array needs at least
     * five slots.
     */
    public void setTimes(String[] times) {
        this.times = times;
    }

    /**
     * Stores the absolute value and lowers number to it when number is larger: with number 30,
     * setTotal(-20) leaves total 20 and number 20. The comparison runs after Math.abs, so it is
     * against the positive value.
     */
    public void setTotal(int total) {
        total=Math.abs(total);
        if(number>total)
            number=total;
        this.total = total;
    }

    /**
     * Does not compare against total; only setTotal clamps number.
     */
    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * Writes each element followed by '_', so {a, b} becomes "a_b_" in the set's iteration order,
     * and stores it under the current niat, replacing any earlier string for that niat.
     */
    public void setGheraatList(Set<String> set) {
        StringBuilder sb=new StringBuilder();
        for(String s:set)
        {
            sb.append(s).append("_");
        }
        // apply saves in the background, but the SharedPreferences object returns the new value to
        // getGheraatList immediately.
        prefs.edit().putString(niat,sb.toString()).apply();
    }

    public Set<String> getGheraatList(){
        // Splits the stored string on '_'. A niat with nothing saved yields "", which splits to
        // one empty element that the next line removes, so the result is an empty set; for "a_b_"
        // split already drops the trailing empty piece.
        Set<String> set=new HashSet<>(Arrays.asList(prefs.getString(niat,"").split("_")));
        set.remove("");
        return set;
    }

    public ArrayList<String> getAllKhatms() {
        return db.getNames();
    }

    public String getType(String niat) {
        return db.getType(niat);
    }

    /**
     * Copies the row for niat into the fields by position in getColumns: 0 to niat, 1 to 5 to
     * times, 6 event, 7 path, 8 to 14 days, 15 (repeat) to numberOfAlarm, 19 startDate, 23 total
     * and 24 number. Columns 16 to 18, 20 and 21 are left to KhatmQuranDB, and 22 is not read. A
     * row for niat is expected to exist, as existKhatm reports.
     */
    public void setKhatm(String niat){
        String[] columns=db.getColumns();
        ContentValues values =db.getKhatm(niat);
//        set base variable
        this.niat=values.getAsString(columns[0]);
        this.times[0]=values.getAsString(columns[1]);
        this.times[1]=values.getAsString(columns[2]);
        this.times[2]=values.getAsString(columns[3]);
        this.times[3]=values.getAsString(columns[4]);
        this.times[4]=values.getAsString(columns[5]);
        this.eventYadAvari=values.getAsString(columns[6]);
        this.path=values.getAsString(columns[7]);
        // getKhatm has already turned the stored integers into booleans, so getAsBoolean reads
        // them directly.
        this.days[0]=values.getAsBoolean(columns[8]);
        this.days[1]=values.getAsBoolean(columns[9]);
        this.days[2]=values.getAsBoolean(columns[10]);
        this.days[3]=values.getAsBoolean(columns[11]);
        this.days[4]=values.getAsBoolean(columns[12]);
        this.days[5]=values.getAsBoolean(columns[13]);
        this.days[6]=values.getAsBoolean(columns[14]);
        this.numberOfAlarm=values.getAsInteger(columns[15]);
        this.startDate=values.getAsString(columns[19]);
        this.total=values.getAsInteger(columns[23]);
        this.number=values.getAsInteger(columns[24]);
    }

    /**
     * Writes the base fields at the same positions setKhatm reads. type, period, period_value,
     * end_date, according and zekr are not in these values, so a new row gets their table defaults
     * and an update leaves them unchanged.
     */
    public void commit() throws Exception {
        String[] columns=db.getColumns();
        ContentValues values =new ContentValues(16);
        values.put(columns[0],niat);
        values.put(columns[1],times[0]);
        values.put(columns[2],times[1]);
        values.put(columns[3],times[2]);
        values.put(columns[4],times[3]);
        values.put(columns[5],times[4]);
        values.put(columns[6],eventYadAvari);
        values.put(columns[7],path);
        values.put(columns[8],days[0]);
        values.put(columns[9],days[1]);
        values.put(columns[10],days[2]);
        values.put(columns[11],days[3]);
        values.put(columns[12],days[4]);
        values.put(columns[13],days[5]);
        values.put(columns[14],days[6]);
        values.put(columns[15],numberOfAlarm);
        values.put(columns[19],startDate);
        values.put(columns[23],total);
        values.put(columns[24],number);
//        insert in database if is new otherwise update database
        if(db.hasKhatm(niat)) {
            db.update(niat, values);
        }
        else {
            db.insert(values);
        }
    }

    /**
     * Puts every field under a key equal to its field name; setData reads the same keys back, so
     * both must change together.
     */
    public Bundle getData(){
        Bundle bundle=new Bundle();
        bundle.putString("niat",niat);
        bundle.putStringArray("times",times);
        bundle.putString("eventYadAvari",eventYadAvari);
        bundle.putString("path",path);
        bundle.putString("startDate",startDate);
        bundle.putBooleanArray("days",days);
        bundle.putInt("numberOfAlarm",numberOfAlarm);
        bundle.putInt("total",total);
        bundle.putInt("number",number);
        return bundle;
    }

    /**
     * Clears everything held under niat: the SharedPreferences entry, the table row, then
     * AlarmDB.delete with the same niat.
     */
    public void delete(String niat) {
        prefs.edit().remove(niat).apply();
        db.delete(niat);
        new AlarmDB(context).delete(niat);
    }

    /**
     * Replaces every field from the Bundle; a missing key gives null for strings and arrays and 0
     * for ints.
     */
    public void setData(Bundle bundle){
        niat=bundle.getString("niat");
        times=bundle.getStringArray("times");
        eventYadAvari=bundle.getString("eventYadAvari");
        path=bundle.getString("path");
        days=bundle.getBooleanArray("days");
        startDate=bundle.getString("startDate");
        numberOfAlarm=bundle.getInt("numberOfAlarm");
        total=bundle.getInt("total");
        number=bundle.getInt("number");
    }

    public boolean existKhatm(String niat) {
        return db.hasKhatm(niat);
    }

    /**
     * Wraps the khatmDB table. Column names appear only through the C_ constants and the
     * getColumns array, whose positions the outer classes use as fixed indexes.
     */
    protected class DataBase{
        private static final String
                TABLENAME="khatmDB",C_NIAT="niat",C_TYPE="type",C_REPEAT="repeat",
                C_TIME0="time0", C_TIME1="time1", C_TIME2="time2",C_TIME3="time3",C_TIME4="time4",
                C_EVENT="event",C_PATH="path",C_PERIOD="period",C_PERIODVALUE ="period_value",C_STARTDATE="start_date",C_ENDDATE="end_date",
                C_ACCORDING="according",C_DAY0="day0",C_DAY1="day1",C_DAY2="day2",C_DAY3="day3",C_DAY4="day4",C_DAY5="day5",C_DAY6="day6",
                C_ZEKR="zekr";
        private static final String
                C_TOTAL="total",C_NUMBER="number";

        /**
         * Set by the methods that open the database and closed before they return; hasKhatm and
         * hasError use their own local handle instead.
         */
        protected SQLiteDatabase db;
        protected Helper helper;
        protected Context context;
        public DataBase(Context c) {
            helper=new Helper(c);
            context=c;
        }

        public void delete(String niat) {
            db=helper.getWritableDatabase();
            // Removes every row whose niat matches; when none matches nothing changes.
            db.delete(TABLENAME,C_NIAT+" = ?",new String[]{niat});
            db.close();
        }

        public void insert(ContentValues values) throws Exception {
            // Runs before anything is written, so a null or duplicate niat throws and no row is
            // added.
            hasError(values);
            db=helper.getWritableDatabase();
            db.insert(TABLENAME,null, values);
            db.close();
        }

        /**
         * Returns every column of the first row matching niat, with day columns converted to
         * booleans; when no row matches it returns an empty ContentValues.
         */
        public ContentValues getKhatm(String niat) {
            db=helper.getReadableDatabase();
            ContentValues values;
            Cursor result=db.query(TABLENAME,getColumns()
                    ,C_NIAT+" = ?",new String[]{niat},null,null,null);
            // On an empty result moveToFirst leaves the cursor after the last row, which the
            // isAfterLast check below detects.
            result.moveToFirst();
            values =new ContentValues();
            if(!result.isAfterLast()) {
                values.put(C_NIAT,result.getString(result.getColumnIndex(C_NIAT)));
                values.put(C_TIME0,result.getString(result.getColumnIndex(C_TIME0)));
                values.put(C_TIME1,result.getString(result.getColumnIndex(C_TIME1)));
                values.put(C_TIME2,result.getString(result.getColumnIndex(C_TIME2)));
                values.put(C_TIME3,result.getString(result.getColumnIndex(C_TIME3)));
                values.put(C_TIME4,result.getString(result.getColumnIndex(C_TIME4)));
                values.put(C_EVENT,result.getString(result.getColumnIndex(C_EVENT)));
                values.put(C_PATH,result.getString(result.getColumnIndex(C_PATH)));
                values.put(C_DAY0,result.getInt(result.getColumnIndex(C_DAY0))>0);
                values.put(C_DAY1,result.getInt(result.getColumnIndex(C_DAY1))>0);
                values.put(C_DAY2,result.getInt(result.getColumnIndex(C_DAY2))>0);
                values.put(C_DAY3,result.getInt(result.getColumnIndex(C_DAY3))>0);
                values.put(C_DAY4,result.getInt(result.getColumnIndex(C_DAY4))>0);
                values.put(C_DAY5,result.getInt(result.getColumnIndex(C_DAY5))>0);
                values.put(C_DAY6,result.getInt(result.getColumnIndex(C_DAY6))>0);
                values.put(C_REPEAT,result.getString(result.getColumnIndex(C_REPEAT)));
                values.put(C_TYPE,result.getString(result.getColumnIndex(C_TYPE)));
                values.put(C_PERIOD,result.getString(result.getColumnIndex(C_PERIOD)));
                values.put(C_PERIODVALUE,result.getInt(result.getColumnIndex(C_PERIODVALUE)));
                values.put(C_STARTDATE,result.getString(result.getColumnIndex(C_STARTDATE)));
                values.put(C_ENDDATE,result.getString(result.getColumnIndex(C_ENDDATE)));
                values.put(C_ACCORDING,result.getString(result.getColumnIndex(C_ACCORDING)));
                values.put(C_ZEKR,result.getString(result.getColumnIndex(C_ZEKR)));
                values.put(C_TOTAL,result.getInt(result.getColumnIndex(C_TOTAL)));
                values.put(C_NUMBER,result.getInt(result.getColumnIndex(C_NUMBER)));
            }
            db.close();
            return values;
        }

        /**
         * Returns the type column of the first matching row, or "" when none matches.
         */
        public String getType(String niat) {
            db=helper.getReadableDatabase();
            Cursor result=db.query(TABLENAME,getColumns()
                    ,C_NIAT+" = ?",new String[]{niat},null,null,null);
            result.moveToFirst();
            String type="";
            if(!result.isAfterLast()) {
                type=result.getString(result.getColumnIndex(C_TYPE));
            }
            db.close();
            return type;
        }

        public void update(String niat, ContentValues values) {
            db=helper.getWritableDatabase();
            db.update(TABLENAME, values,C_NIAT+" = ?",new String[]{niat});
            db.close();
        }

        /**
         * Returns the niat of every row, in the order the query returns them.
         */
        public ArrayList<String> getNames() {
            ArrayList<String> names=new ArrayList<>();
            String[] columns={C_NIAT};
            Cursor result=helper.getReadableDatabase().query(TABLENAME,columns,null,null,null,null,null);
            result.moveToFirst();
            while (!result.isAfterLast()){
                names.add(result.getString(result.getColumnIndex(C_NIAT)));
                result.moveToNext();
            }
            return names;
        }

        /**
         * Only tests whether a matching row exists and closes its handle on both branches.
         */
        public boolean hasKhatm(String niat) {
            String[]columns={C_NIAT};
            String[] selectionArgs={niat};
            SQLiteDatabase db=helper.getReadableDatabase();
            Cursor result=db.query(TABLENAME,columns,C_NIAT+" = ?",selectionArgs,null,null,null);
            result.moveToFirst();
            if(result.isAfterLast()) {
                db.close();
                return false;
            }
            else {
                db.close();
                return true;
            }
        }

        /**
         * Throws Exception("error") when the values carry no niat, and an Exception whose message
         * comes from the app's string resources when a row with that niat already exists.
         */
        private void hasError(ContentValues values) throws Exception {
            if(values.get(C_NIAT)==null)
                throw new Exception("error");
            String niat=values.get(C_NIAT).toString();
            String[]columns={C_NIAT};
            String[] selectionArgs={niat};
            SQLiteDatabase db=helper.getReadableDatabase();
            Cursor result=db.query(TABLENAME,columns,C_NIAT+" = ?",selectionArgs,null,null,null);
            result.moveToFirst();
            if(!result.isAfterLast())
                throw new Exception(context.getString(R.string.نیت_قبلا_ثبت_شده));
            db.close();
        }

        /**
         * Builds the 25 column names in a fixed order that KhatmDB and KhatmQuranDB index
         * directly: for example 8 to 14 are day0 to day6 and 23 and 24 are total and number.
         * Inserting or reordering a name shifts every later index.
         */
        public String[] getColumns() {
            String[] columns=new String[25];
            int i=0;
            columns[i++]=C_NIAT;
            columns[i++]=C_TIME0;
            columns[i++]=C_TIME1;
            columns[i++]=C_TIME2;
            columns[i++]=C_TIME3;
            columns[i++]=C_TIME4;
            columns[i++]=C_EVENT;
            columns[i++]=C_PATH;
            columns[i++]=C_DAY0;
            columns[i++]=C_DAY1;
            columns[i++]=C_DAY2;
            columns[i++]=C_DAY3;
            columns[i++]=C_DAY4;
            columns[i++]=C_DAY5;
            columns[i++]=C_DAY6;
            columns[i++]=C_REPEAT;
            columns[i++]=C_TYPE;
            columns[i++]=C_PERIOD;
            columns[i++]=C_PERIODVALUE;
            columns[i++]=C_STARTDATE;
            columns[i++]=C_ENDDATE;
            columns[i++]=C_ACCORDING;
            columns[i++]=C_ZEKR;
            columns[i++]=C_TOTAL;
            columns[i++]=C_NUMBER;
            return columns;
        }

        /**
         * Returns one name by the same position as getColumns.
         */
        public String getColumn(int index) {
            return getColumns()[index];
        }

        /**
         * Opens the database file named after the table at schema version 1; SQLiteOpenHelper
         * calls onCreate only when that database does not exist yet.
         */
        protected class Helper extends SQLiteOpenHelper {
            public Helper(Context context) {
                super(context, TABLENAME, null, 1);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                // Text and bool fragments end with ", " so column definitions can be chained
                // directly.
                String boolColumn = " bool NOT NULL DEFAULT 0, ";
                // The default is the four-character text 'null', not SQL NULL, so an unset text
                // column reads back as that string.
                String textColumn = " text NOT NULL DEFAULT 'null', ";
                // intColumn has no trailing comma, so one is appended after each use except for the
                // last column.
                String intColumn = " integer NOT NULL DEFAULT 1 ";

                // _id is the only key and niat has no UNIQUE constraint, so one row per niat
                // depends on commit and hasError checking before each insert.
                String CREATE_TABLE = "CREATE TABLE " + TABLENAME + "(_id integer primary key autoincrement, "
                        + C_NIAT + textColumn
                        + C_TIME0 + textColumn
                        + C_TIME1 + textColumn
                        + C_TIME2 + textColumn
                        + C_TIME3 + textColumn
                        + C_TIME4 + textColumn
                        + C_EVENT + textColumn
                        + C_PATH + textColumn
                        + C_DAY0 + boolColumn
                        + C_DAY1 + boolColumn
                        + C_DAY2 + boolColumn
                        + C_DAY3 + boolColumn
                        + C_DAY4 + boolColumn
                        + C_DAY5 + boolColumn
                        + C_DAY6 + boolColumn
                        + C_REPEAT + intColumn + ", "
                        + C_TYPE + textColumn
                        + C_PERIOD + textColumn
                        + C_PERIODVALUE + intColumn + ", "
                        + C_STARTDATE + textColumn
                        + C_ENDDATE + textColumn
                        + C_ACCORDING + textColumn
                        + C_ZEKR + textColumn
                        + C_TOTAL + intColumn + ", "
                        + C_NUMBER + intColumn
                        + ");";
                db.execSQL(CREATE_TABLE);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }
    }
}
