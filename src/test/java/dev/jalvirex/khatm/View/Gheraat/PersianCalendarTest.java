/*
 * Checks the PersianCalendar dialog that sets a plan's start date, and the PersianDate conversions
 * beneath it. PersianDate is built from a day offset relative to today, so on() turns a Gregorian
 * date into that offset and the fixed-date checks hold on whatever day the tests run. calendarIn
 * finds the calendar inside the dialog's view tree.
 */
package dev.jalvirex.khatm.View.Gheraat;

import static dev.jalvirex.khatm.KhatmSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import dev.jalvirex.khatm.KhatmSteps;
import dev.jalvirex.khatm.PersianDate.PersianDate;
import dev.jalvirex.khatm.Quran.AddKhatmQuranShakhsiActivity;
import dev.jalvirex.khatm.Quran.KhatmShakhsiActivity;

import ir.drararia.SmartQuran2.AppHost;
import ir.drararia.SmartQuran2.R;

@RunWith(RobolectricTestRunner.class)
public class PersianCalendarTest {

    @Test
    public void aDayPickedOnTheCalendarStartsThePlan() throws Exception {
        KhatmShakhsiActivity list = KhatmSteps.openList();
        list.findViewById(R.id.btnAddQuranShakhsi).performClick();
        AddKhatmQuranShakhsiActivity plan = AppHost.open(AppHost.nextStarted(1000));
        View start = plan.findViewById(R.id.dataS_startDate);
        // Tapping the start date's number opens the calendar dialog.
        start.findViewById(R.id.txtNumber).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        PersianCalendar calendar = calendarIn(dialog.getWindow().getDecorView());
        PersianDate today = new PersianDate(0);
        assertEquals(today.getMonthString() + " " + today.getYear(), text(calendar, R.id.txt_detal));
        PersianCalendar.PersianDay todayCell = calendar.getDay(today.getDay());
        // Today's cell is the one marked RED.
        assertEquals(PersianCalendar.PersianDay.RED, todayCell.getState());

        calendar.findViewById(R.id.txt_next).performClick();
        // the next month's day in that cell is not marked
        assertEquals(PersianCalendar.PersianDay.NORMAL, todayCell.getState());
        // Offset of the first of next month: on day 10 of a 31-day month, 31 - 10 + 1 = 22 days
        // ahead.
        PersianDate first = new PersianDate(today.getMonthLength() - today.getDay() + 1);
        assertEquals(first.getMonthString() + " " + first.getYear(), text(calendar, R.id.txt_detal));
        // Cells are laid out by weekday, so day 1 sits at the index of its own day of week.
        assertEquals("1", calendar.getDays()[first.getDayOfWeek()].getDayView().getText().toString());
        calendar.getDay(1).getDayView().performClick();
        // The dialog closes after a delay, so the looper is run 500 ms ahead before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertFalse(dialog.isShowing());
        assertEquals(first.getDate(), text(start, R.id.txtNumber));
        // 604 pages at one a day
        assertEquals(new PersianDate(first.getOffset() + 603).getDate(),
                text(plan.findViewById(R.id.dataS_endDate), R.id.txtNumber));
    }

    @Test
    public void datesFollowTheSolarHijriCalendar() {
        assertEquals("1348/10/11", on(1970, 1, 1).getDateNumber());
        assertEquals("1403/01/01", on(2024, 3, 20).getDateNumber());
        assertEquals(4, on(2024, 3, 20).getDayOfWeek());
        assertEquals("1402/12/29", on(2024, 3, 19).getDateNumber());
        // The last month of 1402 has 29 days, while in leap year 1403 it has 30.
        assertEquals(29, on(2024, 3, 19).getMonthLength());
        // 1403 is a leap year
        assertEquals("1403/12/30", on(2025, 3, 20).getDateNumber());
        assertEquals(30, on(2025, 3, 20).getMonthLength());
        assertEquals("1404/01/01", on(2025, 3, 21).getDateNumber());
        assertEquals("1404/09/24", on(2025, 12, 15).getDateNumber());
        // a stored date reads back as the same day; "" and the column default 'null' read as today
        PersianDate stored = on(2025, 3, 20);
        assertEquals(stored.getOffset(), new PersianDate(stored.getDateNumber()).getOffset());
        assertEquals(0, new PersianDate("").getOffset());
        assertEquals(0, new PersianDate("null").getOffset());
    }

    private static PersianDate on(int year, int month, int day) {
        // Whole days from today to the date, negative for past dates.
        return new PersianDate((int) ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(year, month, day)));
    }

    /**
     * Depth-first search of the view tree that returns the first PersianCalendar met, or null.
     */
    private static PersianCalendar calendarIn(View view) {
        if (view instanceof PersianCalendar)
            return (PersianCalendar) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PersianCalendar found = calendarIn(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

}
