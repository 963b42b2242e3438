/*
 * Helpers the khatm tests share, built on AppHost. openList walks from the menu to the khatm list,
 * saveKhatm writes a plan and arms its alarm, and returnResult hands a finished screen's result
 * back to its parent. text, withText and alarms read views and Robolectric's alarm manager. Plans
 * are usually saved after openList, because the menu is where preferences are loaded.
 */
package dev.jalvirex.khatm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlarmManager;

import dev.jalvirex.khatm.Alarm.MyAlarmManager;
import dev.jalvirex.khatm.DataBase.DataBaseShakhsi.KhatmQuranDB;
import dev.jalvirex.khatm.PersianDate.PersianDate;
import dev.jalvirex.khatm.Quran.KhatmShakhsiActivity;

import ir.drararia.SmartQuran2.AppHost;
import ir.drararia.SmartQuran2.MenuActivity;
import ir.drararia.SmartQuran2.R;

/** The steps the khatm tests share: the way in from the menu, a saved khatm, a returned result. */
public final class KhatmSteps {
    /**
     * Indices into R.array.accordingArray and R.array.period, so they must follow the order of
     * those arrays.
     */
    public static final int AYA = 0, PAGE = 1, HIZB = 2, JUZ = 3;
    public static final int WEEKLY = 0, DAILY = 1;

    private KhatmSteps() {
    }

    /** The khatm list, opened from the menu's khatm tile (the menu has run G.loadPrefrences). */
    public static KhatmShakhsiActivity openList() throws Exception {
        Application app = AppHost.device();
        MenuActivity menu = AppHost.open(new Intent(app, MenuActivity.class));
        menu.findViewById(R.id.imgKhatm).performClick();
        return AppHost.open(AppHost.nextStarted(5000));
    }

    /**
     * Saves a khatm the way AddKhatmQuranShakhsiActivity does with the bundle the reminder screen returns: commit,
     * then the alarm rows. It starts startOffset days from today and lasts days days; time "" means no reminder.
     */
    public static void saveKhatm(Context c, String niat, int according, int period, int periodValue, int total,
                                 int startOffset, int days, String time, boolean... weekDays) throws Exception {
        KhatmQuranDB db = new KhatmQuranDB(c);
        // Starts from the database's own bundle so any keys not set here keep the values getData
        // provides.
        Bundle data = db.getData();
        data.putString("niat", niat);
        data.putString("according", c.getResources().getStringArray(R.array.accordingArray)[according]);
        data.putString("period", c.getResources().getStringArray(R.array.period)[period]);
        data.putInt("periodValue", periodValue);
        data.putInt("total", total);
        data.putString("startDate", new PersianDate(startOffset).getDateNumber());
        // The end date is inclusive: offset 0 with 30 days ends 29 days from today.
        data.putString("endDate", new PersianDate(startOffset + days - 1).getDateNumber());
        // Only the first of the five time slots is used, matching numberOfAlarm 1.
        data.putStringArray("times", new String[]{time, "", "", "", ""});
        data.putString("eventYadAvari", c.getResources().getStringArray(R.array.event_soti)[0]);
        data.putString("path", "");
        // Any count other than seven days, including none, saves a reminder on no week day.
        data.putBooleanArray("days", weekDays.length == 7 ? weekDays : new boolean[7]);
        data.putInt("numberOfAlarm", 1);
        db.setData(data);
        db.commit();
        new MyAlarmManager(c, niat, 1).setAlarm();
    }

    /** Hands a finished screen's result to the screen that started it for a result. */
    public static void returnResult(Activity parent, Intent started, Activity child) {
        // Passes the child's result code and intent, as the system would when the child finishes.
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppHost.idle();
    }

    /** The text of the view with this id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static ShadowAlarmManager alarms(Context c) {
        return shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE));
    }

    /** The first view under root that shows this text. */
    public static View withText(View root, CharSequence text) {
        // Compares plain text, so styling is ignored; the search is depth first in child order and
        // returns null when nothing matches.
        if (root instanceof TextView && text.toString().equals(((TextView) root).getText().toString()))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
