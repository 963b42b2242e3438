/*
 * Runs on every per-minute alarm tick and at boot, keeping the tick chain going and posting
 * reminders whose stored time matches the current minute. Each tick first schedules the next one
 * through MyAlarmManager.setAlarm. At 00:00 it resets the per-khatm notification flags. It then
 * asks AlarmDB whether any row matches this hour, minute and weekday before building
 * notifications. The weekday is Calendar.DAY_OF_WEEK modulo 7, so Saturday (7) becomes 0, Sunday 1
 * and Friday 6, the 0 to 6 range MyAlarmManager stores days in.
 */
package dev.jalvirex.khatm.Alarm;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import dev.jalvirex.khatm.DataBase.Alarm.AlarmDB;
import dev.jalvirex.khatm.DataBase.DataBaseShakhsi.KhatmDB;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class AlarmReceiver extends BroadcastReceiver {
    public static final String ACTION_ALARM_RECEIVER = "ACTION_ALARM_RECEIVER";

    private Context context;
    AlarmDB alarmDB;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction()!=null) {
            // After boot only the next tick is scheduled; no reminder is checked for that
            // broadcast.
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
                MyAlarmManager.setAlarm(context);
                return;
            }
        }

        // Rescheduling comes before any check, so the chain continues even in a minute with no
        // alarm.
        MyAlarmManager.setAlarm(context);
        alarmDB = new AlarmDB(context);
        Calendar calendar = Calendar.getInstance();
        // Minutes since midnight: 13:05 gives 785. Only a tick inside the 00:00 minute yields 0
        // and runs refresh.
        int t = calendar.get(Calendar.HOUR_OF_DAY)*60;
        t+=calendar.get(Calendar.MINUTE);
        // at midnight every khatm is allowed to notify again
        if (t==0) refresh(context);
        if (!alarmDB.hasTime(
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.DAY_OF_WEEK) % 7
        )) return;
        // setNotification reads the context through getContext(), so it must be stored first.
        this.context = context;
        setNotification();
    }

    /**
     * Writes true under every khatm name from KhatmDB into the notification preferences, replacing
     * any false that IgnoreNotification stored for a dismissed niat.
     */
    private void refresh(Context context) {
        boolean ring = true;
        SharedPreferences sp = context.getSharedPreferences("notification", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        KhatmDB khatmDB = new KhatmDB(context);
        ArrayList<String> niat = khatmDB.getAllKhatms();
        for (String n : niat) {
            editor.putBoolean(n, ring);
        }
        editor.apply();
    }

    /**
     * Starts GheraatActivity directly for each row at the current minute, without the weekday
     * filter setNotification applies. One intent is reused, with its niat and type extras
     * overwritten per row. A failed start is shown as a toast and logged.
     */
    private void setIntent() {
        Calendar calendar = Calendar.getInstance();

        Intent aboveIntent = new Intent(getContext(), GheraatActivity.class);
        aboveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        ArrayList<ContentValues> times = alarmDB.getAlarm(calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE));

        for (ContentValues values : times) {
            if (values.size() == 0) continue;

            String niat = values.getAsString("niat");

            aboveIntent.putExtra("niat", niat);
            aboveIntent.putExtra("type", values.getAsInteger("type"));
            try {
                getContext().startActivity(aboveIntent);
            } catch (Exception e) {
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                Log.d("test", e.getMessage());
            }
        }

    }

    /**
     * Posts one notification per distinct niat that has a row at the current minute of today's
     * weekday. Ids count from 1 again on every call.
     */
    private void setNotification() {
        Calendar calendar = Calendar.getInstance();

        Intent aboveIntent = new Intent(getContext(), GheraatActivity.class);
        aboveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        ArrayList<ContentValues> times = alarmDB.getAlarm(calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE));

        int id = 1;
        Set<String> oldNiats = new HashSet<>();
        for (ContentValues values : times) {
            if (values.size() == 0) continue;
            // getAlarm is queried by minute alone, so rows stored for other weekdays are dropped
            // here.
            if (values.getAsInteger(AlarmDB.C_DAYOFWEEK) != calendar.get(Calendar.DAY_OF_WEEK) % 7) continue;

            String niat = values.getAsString("niat");
            int type = values.getAsInteger("type");

            // one notification per niat
            if (oldNiats.contains(niat))
                continue;
            oldNiats.add(niat);

            aboveIntent.putExtra("niat", niat);
            aboveIntent.putExtra("type", type);
            MyNotificationBuilder mynotification = new MyNotificationBuilder(getContext(), aboveIntent);
            mynotification.setNotification(id++);
        }
    }

    public Context getContext() {
        return context;
    }
}
