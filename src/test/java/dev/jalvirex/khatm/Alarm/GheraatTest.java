/*
 * Robolectric tests of the khatm reading screen, GheraatActivity. Each test saves one or more
 * plans with KhatmSteps.saveKhatm, opens the khatm list through the menu so preferences are
 * loaded, and then reaches the reading screen either from the list's button or through open with a
 * "niat" extra. The checks cover the portion title, the "Pos" range handed to PageActivity, the
 * calendar colours and the stored read days and count. Start dates are given as day offsets from
 * today, so the expected day of the plan stays the same whichever day the tests run.
 */
package dev.jalvirex.khatm.Alarm;

import static dev.jalvirex.khatm.KhatmSteps.AYA;
import static dev.jalvirex.khatm.KhatmSteps.DAILY;
import static dev.jalvirex.khatm.KhatmSteps.HIZB;
import static dev.jalvirex.khatm.KhatmSteps.JUZ;
import static dev.jalvirex.khatm.KhatmSteps.PAGE;
import static dev.jalvirex.khatm.KhatmSteps.WEEKLY;
import static dev.jalvirex.khatm.KhatmSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import dev.jalvirex.khatm.DataBase.DataBaseShakhsi.KhatmQuranDB;
import dev.jalvirex.khatm.KhatmSteps;
import dev.jalvirex.khatm.PersianDate.PersianDate;
import dev.jalvirex.khatm.Quran.KhatmShakhsiActivity;
import dev.jalvirex.khatm.View.Gheraat.GheraatList;
import dev.jalvirex.khatm.View.Gheraat.PersianCalendar;

import ir.drararia.SmartQuran2.AppHost;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.page.PageActivity;

@RunWith(RobolectricTestRunner.class)
public class GheraatTest {
    /**
     * The first juz as the title prints it, leading space included: the range day 1 of a
     * one-juz-a-day plan reads.
     */
    private static final String TODAY_JUZ_1 = " از آیه 1  فاتحه تا آیه 141  بقره";

    @Test
    public void showsTodaysPortionFromTheListAndMarksItRead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One juz a day, 30 in all, starting today over 30 days, with no reminder time, so today
        // is day 1.
        KhatmSteps.saveKhatm(app, "ختم ماه", JUZ, DAILY, 1, 30, 0, 30, "");
        KhatmShakhsiActivity list = KhatmSteps.openList();
        list.findViewById(R.id.btn_gheraat).performClick();
        Intent toGheraat = AppHost.nextStarted(1000);
        GheraatActivity gheraat = AppHost.open(toGheraat);

        assertEquals(TODAY_JUZ_1, text(gheraat, R.id.txtTitle));
        View node = gheraat.findViewById(R.id.gheraat_node);
        assertEquals(View.VISIBLE, node.getVisibility());
        assertEquals("محدوده قرائت : " + TODAY_JUZ_1, text(gheraat, R.id.txt_explanation));

        node.findViewById(R.id.btn_show_safhe).performClick();
        Intent page = AppHost.nextStarted(1000);
        assertEquals(PageActivity.class.getName(), page.getComponent().getClassName());
        // The range is sura and aya as three digits each, start and end: sura 1 aya 1 to sura 2
        // aya 141, the same range as the title.
        assertEquals("001001:002141", page.getStringExtra("Pos"));
        assertTrue(page.getBooleanExtra("Select", false));

        node.findViewById(R.id.chBox_isRead).performClick();
        assertEquals(PersianCalendar.PersianDay.GREEN, today(gheraat).getState());
        gheraat.onBackPressed();
        // The list only refreshes once it is handed GheraatActivity's result; 1 of 30 juz read is
        // 3.33 percent, shown as "3".
        KhatmSteps.returnResult(list, toGheraat, gheraat);
        assertEquals("3", text(list, R.id.txt_persent));
    }

    @Test
    public void eachUnitGivesItsOwnRangeToTheLastAya() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Offsets set which day each plan is on: the aya plan is on day 1, page and hizb on day 2,
        // juz on day 30. Ten ayas from the start are the 7 of فاتحه plus 3 of بقره; day 2 of two
        // pages a day is pages 3 and 4.
        KhatmSteps.saveKhatm(app, "آیه", AYA, DAILY, 10, 624, 0, 624, "");
        KhatmSteps.saveKhatm(app, "صفحه", PAGE, DAILY, 2, 302, -1, 302, "");
        KhatmSteps.saveKhatm(app, "حزب", HIZB, DAILY, 1, 120, -1, 120, "");
        KhatmSteps.saveKhatm(app, "جزء", JUZ, DAILY, 1, 30, -29, 30, "");
        ViewGroup rows = KhatmSteps.openList().findViewById(R.id.rootLayout);
        Map<String, String> ranges = new HashMap<>();
        // The last child of rootLayout is skipped, as only the children before it are khatm rows.
        for (int i = 0; i < rows.getChildCount() - 1; i++)
            ranges.put(text(rows.getChildAt(i), R.id.txt_niat), text(rows.getChildAt(i), R.id.txtTitle));

        assertEquals(" از آیه 1  فاتحه تا آیه 3  بقره", ranges.get("آیه"));
        assertEquals(" از آیه 6  بقره تا آیه 24  بقره", ranges.get("صفحه"));
        assertEquals(" از آیه 44  بقره تا آیه 74  بقره", ranges.get("حزب"));
        assertEquals(" از آیه 1  نبأ تا آیه 6  ناس", ranges.get("جزء"));
    }

    @Test
    public void daysOutsideThePlanOnlyTellWhereThePlanStands() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // فردا starts tomorrow; گذشته and کامل both ended yesterday (offset -30 plus 30 days minus
        // 1 gives -1), and کامل also has all 30 juz counted as read.
        KhatmSteps.saveKhatm(app, "فردا", JUZ, DAILY, 1, 30, 1, 30, "");
        KhatmSteps.saveKhatm(app, "گذشته", JUZ, DAILY, 1, 30, -30, 30, "");
        KhatmSteps.saveKhatm(app, "کامل", JUZ, DAILY, 1, 30, -30, 30, "");
        KhatmQuranDB done = new KhatmQuranDB(app);
        done.setKhatm("کامل");
        done.setNumber(30);
        done.commit();
        KhatmSteps.openList();

        GheraatActivity notYet = open("فردا");
        assertEquals("ختم هنوز شروع نشده است", text(notYet, R.id.txtTitle));
        // The not-yet-started toast ends with the plan's start date, its digits passed through
        // ReplaceAdad, and a closing parenthesis.
        assertEquals(app.getString(R.string.تاریخ_قبل_از_ختم) + Utills.ReplaceAdad(new PersianDate(1).getDateNumber()) + ")",
                ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, notYet.findViewById(R.id.gheraat_node).getVisibility());

        assertEquals("ختم پایان یافته", text(open("گذشته"), R.id.txtTitle));
        assertEquals("ختم پایان یافته", ShadowToast.getTextOfLatestToast());
        assertEquals("ختم با موفقیت پایان یافت", text(open("کامل"), R.id.txtTitle));
        assertEquals(app.getString(R.string.ختم_کامل_شده), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWeeklyPlanIsMarkedAWeekAtATimeToTheEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 13 juz a week: 3 weeks in 17 days (the last week cut short), ending today
        KhatmSteps.saveKhatm(app, "هفتگی", JUZ, WEEKLY, 13, 3, -16, 17, "");
        KhatmSteps.openList();
        GheraatActivity gheraat = open("هفتگی");
        View node = gheraat.findViewById(R.id.gheraat_node);
        // Marks the current week, the third one (days -2 to 0).
        node.findViewById(R.id.chBox_isRead).performClick();
        GheraatList calendar = gheraat.findViewById(R.id.gheraat_list);
        // -9 and -16 are the first days of the second and first weeks; each is found in the
        // calendar and still unmarked before its box is checked.
        for (int offset : new int[]{-9, -16}) {
            PersianDate day = new PersianDate(offset);
            // Steps back a month at a time until the header shows that day's month and year, as
            // the day may lie in an earlier month.
            while (!text(calendar, R.id.txt_detal).equals(day.getMonthString() + " " + day.getYear()))
                calendar.findViewById(R.id.txt_prev).performClick();
            calendar.getDay(day.getDay()).getDayView().performClick();
            assertFalse(((CheckBox) node.findViewById(R.id.chBox_isRead)).isChecked());
            node.findViewById(R.id.chBox_isRead).performClick();
        }

        KhatmQuranDB db = new KhatmQuranDB(app);
        db.setKhatm("هفتگی");
        Set<String> plan = new HashSet<>();
        // Marking a week stores every one of its days, so all 17 days from -16 to 0 are expected,
        // and the count is 3 weeks.
        for (int offset = -16; offset <= 0; offset++)
            plan.add(new PersianDate(offset).getDateNumber());
        assertEquals(plan, db.getGheraatList());
        assertEquals(3, db.getNumber());
    }

    @Test
    public void aWeeklyPortionLastsTheWholeWeek() throws Exception {
        // 2 juz a week, six days in: still the first week's juz 1 and 2, on the screen and the page it opens
        KhatmSteps.saveKhatm(RuntimeEnvironment.getApplication(), "دو جزء", JUZ, WEEKLY, 2, 15, -6, 105, "");
        KhatmSteps.openList();
        GheraatActivity gheraat = open("دو جزء");
        assertEquals(" از آیه 1  فاتحه تا آیه 252  بقره", text(gheraat, R.id.txtTitle));
        gheraat.findViewById(R.id.gheraat_node).findViewById(R.id.btn_show_safhe).performClick();
        assertEquals("001001:002252", AppHost.nextStarted(1000).getStringExtra("Pos"));
    }

    @Test
    public void theCalendarDialogClosesWithItsExitButton() throws Exception {
        KhatmSteps.saveKhatm(RuntimeEnvironment.getApplication(), "ختم ماه", JUZ, DAILY, 1, 30, 0, 30, "");
        KhatmSteps.openList();
        GheraatActivity gheraat = open("ختم ماه");
        gheraat.findViewById(R.id.btn_gheraat).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btn_exit).performClick();
        // Lets the dismissal run before the dialog's state is checked.
        AppHost.idle();
        assertFalse(dialog.isShowing());
    }

    /** The reading screen of a khatm, as its list row and its reminder open it. */
    private static GheraatActivity open(String niat) throws Exception {
        return AppHost.open(new Intent(RuntimeEnvironment.getApplication(), GheraatActivity.class).putExtra("niat", niat));
    }

    private static PersianCalendar.PersianDay today(GheraatActivity gheraat) {
        // Looks the cell up by day of month in the month the calendar currently shows, so it
        // expects the calendar to still show this month.
        return ((GheraatList) gheraat.findViewById(R.id.gheraat_list)).getDay(new PersianDate(0).getDay());
    }
}
