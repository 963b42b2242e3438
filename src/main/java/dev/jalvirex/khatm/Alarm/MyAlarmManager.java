/*
 * Builds the weekly alarm rows for one khatm and keeps one broadcast alarm that wakes
 * AlarmReceiver at the start of each minute. Constructing an instance replaces the khatm's rows in
 * AlarmDB using the times, days and alarm count from KhatmDB. The static setAlarm schedules the
 * next tick, and AlarmReceiver calls it again on every tick and at boot, forming a chain. When
 * AlarmDB holds no rows, the pending tick is cancelled and the chain stops.
 */
package dev.jalvirex.khatm.Alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import dev.jalvirex.khatm.DataBase.Alarm.AlarmDB;
import dev.jalvirex.khatm.DataBase.DataBaseShakhsi.KhatmDB;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.page.PageActivity;

import java.util.ArrayList;
import java.util.Calendar;

public class MyAlarmManager {

    private Context context;

    public Context getContext() {
        return context;
    }

    public static final int TYPE_QURAN = 1;
    public static final int TYPE_ZEKR = 2;
    private AlarmDB alarmDB;
    private String niat;
    private Integer type;
    private ArrayList<MyTime> myTimes;

    private class MyTime {
        private int hour;
        private int min;

        // expects "HH:mm"
        public MyTime(String time) {
            // Reads fixed positions: "07:30" gives hour 7 and minute 30, skipping the separator at
            // index 2.
            hour = Integer.parseInt(time.substring(0, 2));
            min = Integer.parseInt(time.substring(3, 5));
        }

        public MyTime(int hour, int min) {
            this.hour = hour;
            this.min = min;
        }

        public int getHour() {
            return hour;
        }

        public void setHour(int hour) {
            this.hour = hour;
        }

        public int getMin() {
            return min;
        }

        public void setMin(int min) {
            this.min = min;
        }
    }

    /**
     * Creating an instance rewrites this niat's rows at once; scheduling is separate, through
     * setAlarm().
     */
    public MyAlarmManager(Context context, String niat, int type) {
        this.niat = niat;
        this.type = type;
        this.context = context;
        init();
    }

    /**
     * The niat's old rows are deleted first, so running this again does not duplicate them. Niat
     * and type are set on AlarmDB before any addTime call.
     */
    private void init() {
        alarmDB = new AlarmDB(getContext());
        alarmDB.delete(niat);
        alarmDB.setNiat(niat);
        alarmDB.setType(type);
        KhatmDB khatmDB = new KhatmDB(getContext());
        khatmDB.setKhatm(niat);
        myTimes = new ArrayList<>();
        for (String t : khatmDB.getTimes()) {
            // Empty time entries are skipped rather than parsed.
            if (t.equalsIgnoreCase("")) continue;
            MyTime myTime = new MyTime(t);
            myTimes.add(myTime);
        }
        boolean[] days = khatmDB.getDays();
        // each repeat is 5 minutes after the previous one; overflow past midnight moves to the next day
        for (MyTime time : myTimes) {
            // With 23:58, two alarms and day index 6, the first row is minute 1438 on day 6. The
            // second is 1443, stored as minute 3 on day (6 + 1) % 7 = 0.
            for (int i = 0; i < khatmDB.getNumberOfAlarm(); i++) {
                for (int d = 0; d < 7; d++) {
                    if (!days[d]) continue;
                    alarmDB.addTime(
                            (time.getHour() * 60 + time.getMin() + i * 5) % (24 * 60),
                            (d + (time.getHour() * 60 + time.getMin() + i * 5) / (24 * 60)) % 7
                    );
                }

            }
        }
    }

    public void setAlarm() {
        setAlarm(getContext());
    }

    /**
     * Scheduling and cancelling both build this same broadcast with request code 1 and no action,
     * so cancel matches the tick already set. Above Android Q it is immutable; earlier versions
     * use FLAG_UPDATE_CURRENT.
     */
    private static PendingIntent getIntent(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
            return PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_IMMUTABLE);
        else return PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void setAlarm(Context context) {
        AlarmDB alarmDB = new AlarmDB(context);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // With no alarm rows, the pending tick is cancelled and nothing new is scheduled, which
        // ends the per-minute chain.
        if (alarmDB.getAll().size() == 0) {
            alarmManager.cancel(getIntent(context));
            return;
        }

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(AlarmReceiver.ACTION_ALARM_RECEIVER);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        // fire at the start of the next minute
        Calendar calendar = Calendar.getInstance();
        // For example, 10:15:42.300 becomes 10:15:00.000 and then 10:16:00.000.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.SECOND, 60);
        long timestamp = calendar.getTimeInMillis();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            // The alarm clock's show intent opens PageActivity at the position saved under
            // LastReadSuraye, or G.BESM_FILENAME when none is saved.
            Intent pageIntent = new Intent(context, PageActivity.class).putExtra("Pos", PreferenceManager.getDefaultSharedPreferences(context).getString("LastReadSuraye", G.BESM_FILENAME));
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                // setAlarmClock fires at the exact time even in idle mode. The activity intent
                // opens PageActivity at the last read aye from the system's alarm clock display.
                alarmManager.setAlarmClock(
                        new AlarmManager.AlarmClockInfo(
                                timestamp,
                                PendingIntent.getActivity(
                                        context,
                                        0,
                                        pageIntent,
                                        PendingIntent.FLAG_IMMUTABLE
                                )
                        ), getIntent(context)
                );
            } else {
                // Up to Android Q the activity pending intent is created with no flags.
                alarmManager.setAlarmClock(
                        new AlarmManager.AlarmClockInfo(
                                timestamp,
                                PendingIntent.getActivity(
                                        context,
                                        0,
                                        pageIntent,
                                        0
                                )
                        ), getIntent(context)
                );
            }
        } else {
            // Before Lollipop an exact RTC_WAKEUP alarm is set instead, followed by an
            // ALARM_CHANGED broadcast with alarmSet false.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timestamp, getIntent(context));
            Intent intentAlarmChange = new Intent("android.intent.action.ALARM_CHANGED");
            intentAlarmChange.putExtra("alarmSet", false);
            context.sendBroadcast(intentAlarmChange);
        }
    }
}
