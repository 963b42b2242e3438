/*
 * Extends the khatm record with period, periodValue, endDate and according, and marks saved rows
 * with type "quran". Each override runs the base version first and then handles the extra fields,
 * so loading and saving each go to the database twice.
 */
package dev.jalvirex.khatm.DataBase.DataBaseShakhsi;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

public class KhatmQuranDB extends KhatmDB {
    private String period,endDate,according;
    private int periodValue;
    public KhatmQuranDB(Context c) {
        super(c);
        period="";
        periodValue=0;
        endDate="";
        according="";
    }

    public int getPeriodValue() {
        return periodValue;
    }

    public String getAccording() {
        return according;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriodValue(int periodValue) {
        this.periodValue = periodValue;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setAccording(String according) {
        this.according = according;
    }

    /**
     * Reads the row again for positions 17 (period), 18 (period_value), 20 (end_date) and 21
     * (according); like the base method, it expects the row to exist.
     */
    @Override
    public void setKhatm(String niat) {
        super.setKhatm(niat);
        String[] columns=db.getColumns();
        ContentValues values =db.getKhatm(niat);
        this.period =values.getAsString(columns[17]);
        this.periodValue =values.getAsInteger(columns[18]);
        this.endDate=values.getAsString(columns[20]);
        this.according=values.getAsString(columns[21]);
    }

    /**
     * The base commit inserts or updates the row first, so this update can find it by niat; if the
     * base throws, neither the type nor the extra columns are written.
     */
    @Override
    public void commit() throws Exception {
        super.commit();
        String[] columns=db.getColumns();
        ContentValues values = new ContentValues();
        // Position 16 is the type column that getType returns.
        values.put(columns[16],"quran");
        values.put(columns[17], period);
        values.put(columns[18], periodValue);
        values.put(columns[20],endDate);
        values.put(columns[21],according);
        db.update(niat,values);
    }

    /**
     * Adds the extra fields under their own keys; setData below reads the same keys, so both must
     * change together.
     */
    @Override
    public Bundle getData() {
        Bundle bundle=super.getData();
        bundle.putString("period", period);
        bundle.putInt("periodValue", periodValue);
        bundle.putString("endDate",endDate);
        bundle.putString("according",according);
        return bundle;
    }

    @Override
    public void setData(Bundle bundle) {
        super.setData(bundle);
        period=bundle.getString("period");
        periodValue=bundle.getInt("periodValue");
        endDate=bundle.getString("endDate");
        according=bundle.getString("according");
    }
}
