/*
 * Drives the personal khatm screens under Robolectric, from the list's add button through the plan
 * screen to the reminder screen, then checks what was written to KhatmQuranDB, AlarmDB, shared
 * preferences and the shadow AlarmManager. Each screen is reached by clicking a view, taking the
 * Intent it started from AppHost and opening it, and results are passed back up the chain with
 * KhatmSteps.returnResult. Several tests seed a khatm with KhatmSteps.saveKhatm instead of going
 * through the screens. The openReminder helper stores the plan screen and the reminder Intent in
 * fields, so tests that call it use those fields to return the reminder's result to that same
 * plan.
 */
package dev.jalvirex.khatm.Quran;

import static dev.jalvirex.khatm.KhatmSteps.DAILY;
import static dev.jalvirex.khatm.KhatmSteps.JUZ;
import static dev.jalvirex.khatm.KhatmSteps.WEEKLY;
import static dev.jalvirex.khatm.KhatmSteps.alarms;
import static dev.jalvirex.khatm.KhatmSteps.text;
import static dev.jalvirex.khatm.KhatmSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dev.jalvirex.khatm.Alarm.AlarmReceiver;
import dev.jalvirex.khatm.DataBase.Alarm.AlarmDB;
import dev.jalvirex.khatm.DataBase.DataBaseShakhsi.KhatmQuranDB;
import dev.jalvirex.khatm.KhatmSteps;
import dev.jalvirex.khatm.PersianDate.PersianDate;
import dev.jalvirex.khatm.View.Selector.MultiItemSelector;

import java.util.Collections;

import ir.drararia.SmartQuran2.AppHost;
import ir.drararia.SmartQuran2.R;

@RunWith(RobolectricTestRunner.class)
public class KhatmPlanTest {

    /**
     * Walks the whole add flow (a juz-based niat and a 07:30 reminder on two days), then checks
     * the list row, the stored plan and the scheduled alarm.
     */
    @Test
    public void addsAKhatmWithItsReminderFromTheMenu() throws Exception {
        KhatmShakhsiActivity list = KhatmSteps.openList();
        // Before any khatm exists the list shows its empty message; after saving it must be GONE.
        assertEquals(View.VISIBLE, list.findViewById(R.id.txt_empty).getVisibility());

        list.findViewById(R.id.btnAddQuranShakhsi).performClick();
        // The Intent is kept so the plan's result can later be returned to the list.
        Intent toPlan = AppHost.nextStarted(1000);
        AddKhatmQuranShakhsiActivity plan = AppHost.open(toPlan);
        ((EditText) plan.findViewById(R.id.edt_niyat)).setText("ختم ماه");
        ((Spinner) plan.findViewById(R.id.spn_according)).setSelection(JUZ);
        // Idling lets the spinner's selection callback run, which is what recomputes the total
        // days.
        AppHost.idle();
        // daily (the default), one juz a day: 30 days
        assertEquals("30", text(plan.findViewById(R.id.valueS_totalTime), R.id.txtNumber));
        withText(plan.getWindow().getDecorView(), plan.getString(R.string.laym_next_step)).performClick();

        Intent toReminder = AppHost.nextStarted(1000);
        QuranYadAvariActivity reminder = AppHost.open(toReminder);
        // 7:30 is stored as 450 minutes after midnight, the value checked in AlarmDB below.
        pickTime(reminder, 7, 30);
        View days = reminder.findViewById(R.id.mslct_days);
        // Only btn0 and btn2 are chosen, so the checks below expect D_SHANBEH and D_2SHANBEH but
        // not D_1SHANBEH.
        days.findViewById(R.id.btn0).performClick();
        days.findViewById(R.id.btn2).performClick();
        withText(reminder.getWindow().getDecorView(), reminder.getString(R.string.laym_save)).performClick();
        // Results go back innermost first: the reminder's result to the plan, which then finishes,
        // and the plan's result to the list, which shows the saved toast and row.
        KhatmSteps.returnResult(plan, toReminder, reminder);
        assertTrue(plan.isFinishing());
        KhatmSteps.returnResult(list, toPlan, plan);

        assertEquals("ختم ماه " + list.getString(R.string.ذخیره_شد), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list.findViewById(R.id.txt_empty).getVisibility());
        assertEquals("ختم ماه", text(list, R.id.txt_niat));
        // The row title is the first stretch of reading exactly as the list formats it, spacing
        // included, so a change in that format breaks this check.
        assertEquals(" از آیه 1  فاتحه تا آیه 141  بقره", text(list, R.id.txtTitle));
        // Nothing has been read yet, so progress is zero.
        assertEquals("0", text(list, R.id.txt_persent));

        KhatmQuranDB db = new KhatmQuranDB(list);
        // setKhatm selects the row by niat before the getters are read.
        db.setKhatm("ختم ماه");
        assertEquals("جزء", db.getAccording());
        assertEquals(30, db.getTotal());
        // The end date is today plus 30 days less one: 0 + 30 - 1 = 29.
        assertEquals(new PersianDate(29).getDateNumber(), db.getEndDate());
        assertEquals("07:30", db.getTimes()[0]);
        AlarmDB alarms = new AlarmDB(list);
        assertTrue(alarms.hasTime(450, AlarmDB.D_SHANBEH));
        assertTrue(alarms.hasTime(450, AlarmDB.D_2SHANBEH));
        assertFalse(alarms.hasTime(450, AlarmDB.D_1SHANBEH));
        // The earliest scheduled alarm must be an alarm-clock alarm whose PendingIntent targets
        // AlarmReceiver.
        ShadowAlarmManager.ScheduledAlarm next = alarms(list).peekNextScheduledAlarm();
        assertNotNull(next.getAlarmClockInfo());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Seeds a khatm with a 07:30 reminder on the first day only, clears the time and replaces it
     * with 21:05, adds the last day, and checks the old alarm time is gone.
     */
    @Test
    public void editsAKhatmsReminder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only the first of the seven day flags is set, which the day selector shows as item 0.
        KhatmSteps.saveKhatm(app, "ختم ماه", JUZ, DAILY, 1, 30, 0, 30, "07:30", true, false, false, false, false, false, false);
        KhatmShakhsiActivity list = KhatmSteps.openList();
        list.findViewById(R.id.btn_edit).performClick();
        Intent toEdit = AppHost.nextStarted(1000);
        EditQuranYadAvariActivity edit = AppHost.open(toEdit);
        View time = edit.findViewById(R.id.tslct_0);
        MultiItemSelector days = edit.findViewById(R.id.mslct_days);
        assertEquals("07:30", text(time, R.id.txt_time));
        assertFalse(((CheckBox) edit.findViewById(R.id.chBx_yadAvari)).isChecked());
        assertTrue(days.getSelectedAsBoolean()[0]);

        // A long click on the time slot clears it, shown as "--", before a new time is picked.
        time.findViewById(R.id.layout_time).performLongClick();
        assertEquals("--", text(time, R.id.txt_time));
        pickTime(edit, 21, 5);
        // Day 0 stays selected from the seed, so after adding btn6 the alarms cover D_SHANBEH and
        // D_JOME.
        days.findViewById(R.id.btn6).performClick();
        withText(edit.getWindow().getDecorView(), edit.getString(R.string.laym_save)).performClick();
        KhatmSteps.returnResult(list, toEdit, edit);

        assertEquals("ختم ماه " + app.getString(R.string.ویرایش_شد), ShadowToast.getTextOfLatestToast());
        AlarmDB alarms = new AlarmDB(app);
        // 21 * 60 + 5 = 1265 minutes for 21:05.
        assertTrue(alarms.hasTime(21 * 60 + 5, AlarmDB.D_SHANBEH));
        assertTrue(alarms.hasTime(21 * 60 + 5, AlarmDB.D_JOME));
        // The old 450 (07:30) entry must be removed, not kept beside the new one.
        assertFalse(alarms.hasTime(450, AlarmDB.D_SHANBEH));
    }

    @Test
    public void aDaySelectorGivenItsItemsLaterHasNoneSelected() {
        // Items set after construction start with nothing selected, so getSelected is an empty
        // list rather than null.
        MultiItemSelector days = new MultiItemSelector(RuntimeEnvironment.getApplication());
        days.setItems("شنبه", "یکشنبه");
        assertEquals(Collections.emptyList(), days.getSelected());
    }

    /**
     * With a reminder on all seven days, clicking t9 and saving must wipe the stored time and days
     * and cancel every alarm.
     */
    @Test
    public void turningTheReminderOffClearsItAndStopsTheAlarm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KhatmSteps.saveKhatm(app, "ختم ماه", JUZ, DAILY, 1, 30, 0, 30, "07:30", true, true, true, true, true, true, true);
        KhatmShakhsiActivity list = KhatmSteps.openList();
        list.findViewById(R.id.btn_edit).performClick();
        EditQuranYadAvariActivity edit = AppHost.open(AppHost.nextStarted(1000));
        edit.findViewById(R.id.t9).performClick();
        // Clicking t9 hides l1 at once, before anything is saved.
        assertEquals(View.GONE, edit.findViewById(R.id.l1).getVisibility());
        withText(edit.getWindow().getDecorView(), edit.getString(R.string.laym_save)).performClick();

        // No result is returned to the list here; the save alone must update the database.
        KhatmQuranDB db = new KhatmQuranDB(app);
        db.setKhatm("ختم ماه");
        // The stored time becomes an empty string and day 0 becomes false rather than keeping the
        // old values.
        assertEquals("", db.getTimes()[0]);
        assertFalse(db.getDays()[0]);
        assertTrue(new AlarmDB(app).getAll().isEmpty());
        assertNull(alarms(app).peekNextScheduledAlarm());
    }

    /**
     * Deleting asks for confirmation: Cancel keeps the khatm, while OK removes its row, database
     * entries, alarms and preference key.
     */
    @Test
    public void deletesAKhatmOnceConfirmed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KhatmSteps.saveKhatm(app, "ختم ماه", JUZ, DAILY, 1, 30, 0, 30, "07:30", true, true, true, true, true, true, true);
        KhatmQuranDB db = new KhatmQuranDB(app);
        db.setKhatm("ختم ماه");
        // Records a reading for today so the khatm being deleted has reading history as well as
        // its plan.
        db.setGheraatList(Collections.singleton(PersianDate.getCurrentDateNumber()));
        KhatmShakhsiActivity list = KhatmSteps.openList();
        // The row is taken before deleting so its visibility can still be checked once it is
        // hidden.
        View row = ((ViewGroup) list.findViewById(R.id.rootLayout)).getChildAt(0);

        list.findViewById(R.id.btn_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.آیا_حذف_شود), text(confirm.findViewById(R.id.txtDetailText), R.id.txtDetailText));
        confirm.findViewById(R.id.btnCancel).performClick();
        // Cancel must leave the single khatm in place.
        assertEquals(1, db.getAllKhatms().size());

        list.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertEquals(View.GONE, row.getVisibility());
        assertTrue(db.getAllKhatms().isEmpty());
        assertTrue(new AlarmDB(app).getAll().isEmpty());
        // The khatmSP preferences are keyed by niat, and that key must go with the khatm.
        assertFalse(app.getSharedPreferences("khatmSP", Context.MODE_PRIVATE).contains("ختم ماه"));
    }

    /**
     * Checks how the per-period amount, the period and the total days recompute one another in
     * both plan modes, and how the end date follows the start date.
     */
    @Test
    public void thePlansDaysAndAmountFollowEachOther() throws Exception {
        AddKhatmQuranShakhsiActivity plan = openPlan();
        View perPeriod = plan.findViewById(R.id.valueS_periodValue);
        View days = plan.findViewById(R.id.valueS_totalTime);
        // by amount (mode 0): 604 pages at 1 a day, then 20 a day, then 20 a week
        assertEquals("604", text(days, R.id.txtNumber));
        // Nineteen clicks take the amount from 1 to 20 pages a day; 604 / 20 = 30.2, shown as 31
        // days.
        for (int i = 1; i < 20; i++)
            perPeriod.findViewById(R.id.btnPlus).performClick();
        assertEquals("31", text(days, R.id.txtNumber));
        ((Spinner) plan.findViewById(R.id.spn_period)).setSelection(WEEKLY);
        AppHost.idle();
        // At 20 pages a week, 604 / 20 = 30.2 weeks is 211.4 days, shown as 212.
        assertEquals("212", text(days, R.id.txtNumber));
        ((Spinner) plan.findViewById(R.id.spn_period)).setSelection(DAILY);
        AppHost.idle();
        // by length (mode 1): 30 days of 604 pages is 21 a day, and a weekly amount is not offered
        ((Spinner) plan.findViewById(R.id.spn_type)).setSelection(1);
        AppHost.idle();
        // Mode 1 keeps the 31 days from before; one minus click makes 30, and 604 / 30 = 20.13 is
        // shown as 21 pages a day.
        days.findViewById(R.id.btnMinus).performClick();
        assertEquals("21", text(perPeriod, R.id.txtNumber));
        ((Spinner) plan.findViewById(R.id.spn_period)).setSelection(WEEKLY);
        AppHost.idle();
        // In mode 1 the period spinner falls back to daily and the amount stays 21.
        assertEquals(DAILY, ((Spinner) plan.findViewById(R.id.spn_period)).getSelectedItemPosition());
        assertEquals("21", text(perPeriod, R.id.txtNumber));
        // the end date is the start date plus the days, less one
        plan.findViewById(R.id.dataS_startDate).findViewById(R.id.btnMinus).performClick();
        // Moving the start back one day puts the end at -1 + 30 - 1 = 28 days from today.
        assertEquals(new PersianDate(-1 + 30 - 1).getDate(), text(plan.findViewById(R.id.dataS_endDate), R.id.txtNumber));
    }

    @Test
    public void theNiatMustBeGivenAndNew() throws Exception {
        // This shorter overload seeds a khatm with an empty reminder time, only so its niat is
        // already taken.
        KhatmSteps.saveKhatm(RuntimeEnvironment.getApplication(), "ختم ماه", JUZ, DAILY, 1, 30, 0, 30, "");
        AddKhatmQuranShakhsiActivity plan = openPlan();
        View next = withText(plan.getWindow().getDecorView(), plan.getString(R.string.laym_next_step));
        next.performClick();
        assertEquals(plan.getString(R.string.نیت_خالی_است), ShadowToast.getTextOfLatestToast());
        ((EditText) plan.findViewById(R.id.edt_niyat)).setText("ختم ماه");
        next.performClick();
        assertEquals(plan.getString(R.string.نیت_قبلا_ثبت_شده), ShadowToast.getTextOfLatestToast());
        // No Intent may be reported after the refused clicks.
        assertNull(AppHost.nextStarted(100));
    }

    @Test
    public void theReminderNeedsATimeAndADayUnlessItIsOff() throws Exception {
        QuranYadAvariActivity reminder = openReminder("ختم ماه");
        View save = withText(reminder.getWindow().getDecorView(), reminder.getString(R.string.laym_save));
        save.performClick();
        assertEquals(reminder.getString(R.string.هیج_ساعتی_انتخاب_نشده), ShadowToast.getTextOfLatestToast());
        pickTime(reminder, 7, 30);
        save.performClick();
        assertEquals(reminder.getString(R.string.هیچ_روزی_انتخاب_نشده), ShadowToast.getTextOfLatestToast());
        assertFalse(reminder.isFinishing());

        reminder.findViewById(R.id.t9).performClick();
        save.performClick();
        // plan and toReminder were set by openReminder above.
        KhatmSteps.returnResult(plan, toReminder, reminder);
        assertTrue(plan.isFinishing());
        assertTrue(new KhatmQuranDB(plan).existKhatm("ختم ماه"));
        assertTrue(new AlarmDB(plan).getAll().isEmpty());
        assertNull(alarms(plan).peekNextScheduledAlarm());
    }

    @Test
    public void aChosenSoundFileIsKeptForTheReminder() throws Exception {
        QuranYadAvariActivity reminder = openReminder("ختم ماه");
        Spinner sound = reminder.findViewById(R.id.spn_event);
        sound.setSelection(2);
        AppHost.idle();
        Intent chooser = AppHost.nextStarted(1000);
        // The chooser wraps the real request in EXTRA_INTENT.
        Intent wanted = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, wanted.getAction());
        assertEquals("audio/*", wanted.getType());
        // A cancelled result with no data shows the not-found toast and sets the spinner back to
        // item 0.
        shadowOf(reminder).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        AppHost.idle();
        assertEquals(reminder.getString(R.string.یافت_نشد), ShadowToast.getTextOfLatestToast());
        assertEquals(0, sound.getSelectedItemPosition());

        sound.setSelection(2);
        AppHost.idle();
        // Reselecting item 2 starts a new chooser, and this time a content URI comes back.
        shadowOf(reminder).receiveResult(AppHost.nextStarted(1000), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/audio/media/7")));
        pickTime(reminder, 7, 30);
        reminder.findViewById(R.id.mslct_days).findViewById(R.id.btn0).performClick();
        withText(reminder.getWindow().getDecorView(), reminder.getString(R.string.laym_save)).performClick();
        KhatmSteps.returnResult(plan, toReminder, reminder);

        KhatmQuranDB db = new KhatmQuranDB(plan);
        db.setKhatm("ختم ماه");
        // The stored event is the label at index 2 of event_soti, and the path is the URI string
        // unchanged.
        assertEquals(plan.getResources().getStringArray(R.array.event_soti)[2], db.getEventYadAvari());
        assertEquals("content://media/external/audio/media/7", db.getPath());
    }

    /**
     * Set by openReminder and read by the tests that call it, so it holds a value only after that
     * call within the same test.
     */
    private AddKhatmQuranShakhsiActivity plan;
    /**
     * The Intent that started the reminder, needed to deliver its result back to plan.
     */
    private Intent toReminder;

    /** The reminder screen of a new khatm, from the plan screen's next button. */
    private QuranYadAvariActivity openReminder(String niat) throws Exception {
        // The plan screen and the reminder Intent go into fields so the caller can return the
        // reminder's result to this plan.
        plan = openPlan();
        ((EditText) plan.findViewById(R.id.edt_niyat)).setText(niat);
        withText(plan.getWindow().getDecorView(), plan.getString(R.string.laym_next_step)).performClick();
        toReminder = AppHost.nextStarted(1000);
        return AppHost.open(toReminder);
    }

    /**
     * Sets only the first time slot, tslct_0, by opening its picker and confirming; it relies on
     * that picker being the latest dialog shown.
     */
    private static void pickTime(Activity screen, int hour, int minute) {
        screen.findViewById(R.id.tslct_0).findViewById(R.id.layout_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime takes an hour of day from 0 to 23, so 21 with 5 gives 21:05 in the edit flow.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The plan screen, from the list's add button. */
    private static AddKhatmQuranShakhsiActivity openPlan() throws Exception {
        // Each call opens a fresh list, so every plan screen comes from a new chain.
        KhatmShakhsiActivity list = KhatmSteps.openList();
        list.findViewById(R.id.btnAddQuranShakhsi).performClick();
        return AppHost.open(AppHost.nextStarted(1000));
    }


}
