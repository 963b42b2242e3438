/*
 * Robolectric tests of khatm reminders. KhatmSteps.saveKhatm stores a plan with a reminder time
 * and week days and arms an alarm through MyAlarmManager; tick fires the next alarm Robolectric's
 * alarm manager holds and idles so the receiver runs. The tests then read the notification
 * manager's posted notifications, their actions and intents, the channel sound and whether an
 * alarm is armed again. thisMinute and hhmm set the reminder to the current minute, so a tick
 * within that minute finds it due.
 */
package dev.jalvirex.khatm.Alarm;

import static dev.jalvirex.khatm.KhatmSteps.DAILY;
import static dev.jalvirex.khatm.KhatmSteps.JUZ;
import static dev.jalvirex.khatm.KhatmSteps.alarms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import dev.jalvirex.khatm.DataBase.DataBaseShakhsi.KhatmQuranDB;
import dev.jalvirex.khatm.KhatmSteps;
import dev.jalvirex.khatm.PersianDate.PersianDate;
import dev.jalvirex.khatm.Quran.EditQuranYadAvariActivity;
import dev.jalvirex.khatm.Quran.KhatmShakhsiActivity;

import ir.drararia.SmartQuran2.AppHost;
import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.page.PageActivity;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @Test
    public void aDueReminderPostsANotificationThatOpensTheKhatm() throws Exception {
        KhatmShakhsiActivity list = KhatmSteps.openList();
        // The last read position the alarm clock's show intent is expected to open.
        G.preferences.edit().putString("LastReadSuraye", "002003").commit();
        Calendar now = thisMinute();
        KhatmSteps.saveKhatm(list, "ختم ماه", JUZ, DAILY, 1, 30, 0, 30, hhmm(now), today(now));
        ShadowAlarmManager alarms = alarms(list);
        ShadowAlarmManager.ScheduledAlarm armed = alarms.peekNextScheduledAlarm();
        // Sends the show intent attached to the alarm clock info, which opens the reader rather
        // than the khatm.
        armed.getAlarmClockInfo().getShowIntent().send();
        Intent show = AppHost.nextStarted(1000);
        assertEquals("the alarm clock opens the reader at the last read aye", "002003", show.getStringExtra("Pos"));
        assertEquals(PageActivity.class.getName(), show.getComponent().getClassName());
        // The trigger is a whole minute, exactly the one after now: at 07:30:12 it is 07:31:00.
        assertEquals("the start of the next minute", 0, armed.getTriggerAtMs() % 60_000);
        assertEquals(now.getTimeInMillis() / 60_000 + 1, armed.getTriggerAtMs() / 60_000);

        // The receiver checks the current minute against the reminder times; thisMinute keeps that
        // within the saved minute.
        tick(list);

        Notification notification = notifications(list).getNotification(1);
        assertEquals(list.getString(R.string.یادآوری) + "(ختم ماه)", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Utills.ReplaceAdad(" از آیه 1  فاتحه تا آیه 141  بقره"),
                notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull("the next minute is armed again", alarms.peekNextScheduledAlarm());

        notification.contentIntent.send();
        GheraatActivity gheraat = AppHost.open(AppHost.nextStarted(1000));
        assertEquals("ختم ماه", KhatmSteps.text(gheraat, R.id.txtNiat));
    }

    @Test
    public void ignoringTodaysReminderSilencesThatKhatmUntilMidnight() throws Exception {
        KhatmShakhsiActivity list = KhatmSteps.openList();
        Calendar now = thisMinute();
        KhatmSteps.saveKhatm(list, "ختم ماه", JUZ, DAILY, 1, 30, 0, 30, hhmm(now), today(now));
        tick(list);
        Notification.Action ignore = notifications(list).getNotification(1).actions[0];
        assertEquals(list.getString(R.string.khatm_ignore_today), ignore.title.toString());

        // After ignoring, existing notifications are cancelled so the count after the next tick
        // only shows what that tick posted.
        ignore.actionIntent.send();
        AppHost.idle();
        list.getSystemService(NotificationManager.class).cancelAll();
        tick(list);

        // The ignore is kept in the "notification" preferences under the khatm's niat, set to
        // false.
        assertFalse(list.getSharedPreferences("notification", Context.MODE_PRIVATE).getBoolean("ختم ماه", true));
        assertEquals(0, notifications(list).size());
    }

    @Test
    public void theReminderSoundsAsChosenOnItsScreen() throws Exception {
        KhatmSteps.openList();
        Calendar now = thisMinute();
        KhatmSteps.saveKhatm(RuntimeEnvironment.getApplication(), "ختم ماه", JUZ, DAILY, 1, 30, 0, 30, hhmm(now), today(now));
        KhatmShakhsiActivity list = KhatmSteps.openList();
        list.findViewById(R.id.btn_edit).performClick();
        EditQuranYadAvariActivity edit = AppHost.open(AppHost.nextStarted(1000));
        ((Spinner) edit.findViewById(R.id.spn_event)).setSelection(2);
        AppHost.idle();
        Uri file = Uri.parse("content://media/external/audio/media/7");
        // Returns the file URI as the picker's result for the intent the edit screen started.
        shadowOf(edit).receiveResult(AppHost.nextStarted(1000), Activity.RESULT_OK, new Intent().setData(file));
        KhatmSteps.withText(edit.getWindow().getDecorView(), edit.getString(R.string.laym_save)).performClick();
        tick(list);

        NotificationManager manager = list.getSystemService(NotificationManager.class);
        Notification notification = notifications(list).getNotification(1);
        assertEquals("the channel it posts on plays the chosen file", file, manager.getNotificationChannel(notification.getChannelId()).getSound());
    }

    @Test
    public void eachDueKhatmGetsItsOwnNotificationOnItsOwnDays() throws Exception {
        KhatmShakhsiActivity list = KhatmSteps.openList();
        Calendar now = thisMinute();
        boolean[] tomorrow = new boolean[7];
        // Uses the same Saturday-is-0 numbering as today: Saturday (7) gives 1, so tomorrow is
        // Sunday; Friday (6) gives 0, Saturday.
        tomorrow[(now.get(Calendar.DAY_OF_WEEK) + 1) % 7] = true;
        // الف is reminded; at a later tick الف and ب are due, and ج only tomorrow
        KhatmSteps.saveKhatm(list, "الف", JUZ, DAILY, 1, 30, 0, 30, hhmm(now), today(now));
        tick(list);
        KhatmSteps.saveKhatm(list, "ب", JUZ, DAILY, 1, 30, 0, 30, hhmm(now), today(now));
        KhatmSteps.saveKhatm(list, "ج", JUZ, DAILY, 1, 30, 0, 30, hhmm(now), tomorrow);
        tick(list);

        ShadowNotificationManager notifications = notifications(list);
        assertEquals("only the khatms set for today", 2, notifications.size());
        for (int id = 1; id <= 2; id++) {
            Notification n = notifications.getNotification(id);
            // Takes the niat out of the parentheses in the title, so each notification is matched
            // to the khatm its content intent opens.
            String niat = n.extras.getString(Notification.EXTRA_TITLE).replaceAll(".*\\((.*)\\)", "$1");
            assertEquals(niat, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("niat"));
        }
    }

    @Test
    public void aKhatmReadTodayOrFinishedIsNotReminded() throws Exception {
        KhatmShakhsiActivity list = KhatmSteps.openList();
        Calendar now = thisMinute();
        KhatmSteps.saveKhatm(list, "خوانده", JUZ, DAILY, 1, 30, 0, 30, hhmm(now), today(now));
        KhatmSteps.saveKhatm(list, "تمام", JUZ, DAILY, 1, 30, 0, 30, hhmm(now), today(now));
        KhatmSteps.saveKhatm(list, "مانده", JUZ, DAILY, 1, 30, 0, 30, hhmm(now), today(now));
        KhatmQuranDB read = new KhatmQuranDB(list);
        read.setKhatm("خوانده");
        // Today's date in the read days marks خوانده as read today.
        read.setGheraatList(Collections.singleton(PersianDate.getCurrentDateNumber()));
        KhatmQuranDB done = new KhatmQuranDB(list);
        done.setKhatm("تمام");
        // A count equal to the total of 30 makes تمام finished.
        done.setNumber(30);
        done.commit();
        tick(list);

        assertEquals(1, notifications(list).size());
        assertEquals("مانده", shadowOf(notifications(list).getAllNotifications().get(0).contentIntent).getSavedIntent().getStringExtra("niat"));
    }

    @Test
    public void bootArmsTheRemindersAgainAndATickWithNoneLeftStops() throws Exception {
        KhatmShakhsiActivity list = KhatmSteps.openList();
        KhatmSteps.saveKhatm(list, "ختم ماه", JUZ, DAILY, 1, 30, 0, 30, "07:30", true, true, true, true, true, true, true);
        ShadowAlarmManager alarms = alarms(list);
        // getNextScheduledAlarm removes the armed alarm, which leaves no armed alarm, as after a
        // restart.
        alarms.getNextScheduledAlarm();
        assertNull(alarms.peekNextScheduledAlarm());

        list.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.idle();
        assertNotNull(alarms.peekNextScheduledAlarm());

        // With the khatm deleted the tick finds no reminders, so no further alarm is armed.
        new KhatmQuranDB(list).delete("ختم ماه");
        tick(list);
        assertNull(alarms.peekNextScheduledAlarm());
    }

    /** The armed alarm goes off. */
    private static void tick(Context c) {
        ShadowAlarmManager alarms = alarms(c);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        AppHost.idle();
    }

    private static ShadowNotificationManager notifications(Context c) {
        return shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Now, a few seconds clear of the next minute, so that the receiver sees the same minute. */
    private static Calendar thisMinute() throws InterruptedException {
        // Past second 50 it waits for the next minute, leaving about ten seconds before the minute
        // changes; at 12:00:55 it sleeps until 12:01:00.
        while (Calendar.getInstance().get(Calendar.SECOND) > 50)
            Thread.sleep(200);
        return Calendar.getInstance();
    }

    private static String hhmm(Calendar c) {
        // Locale.US keeps ASCII digits; 7:05 gives "07:05".
        return String.format(Locale.US, "%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    /** The reminder's week days with only today (Saturday is 0). */
    private static boolean[] today(Calendar c) {
        boolean[] days = new boolean[7];
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so % 7 turns Saturday into 0 and keeps
        // Sunday to Friday as 1 to 6.
        days[c.get(Calendar.DAY_OF_WEEK) % 7] = true;
        return days;
    }
}
