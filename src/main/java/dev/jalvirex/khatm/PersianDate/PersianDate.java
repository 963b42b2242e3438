/*
 * Converts between a running day count and Persian dates. toDayNumber maps a year, month and day
 * to the count, fields maps the count back, and today ties it to the device clock through EPOCH.
 * Every getter recomputes its value from dayNumber, which is the only state. setOffset and
 * addOffset move that count, and getOffset measures it against today at call time. Text output
 * comes from the two name tables.
 */
package dev.jalvirex.khatm.PersianDate;

import java.util.Calendar;
import java.util.Locale;

/**
 * A day of the Persian (solar hijri) calendar. It is kept as a day number, so getOffset is always
 * counted from the current day. Years follow the 33-year cycle of 8 leap years. Weeks start on
 * Saturday (getDayOfWeek 0) and end on Friday (6).
 */
public class PersianDate {
    private static final String[] MONTH_NAMES = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    private static final String[] DAY_NAMES = {"شنبه", "یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه"};
    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;
    /**
     * Day number of 1 January 1970, which was 11 Dey 1348 and a Thursday.
     */
    private static final int EPOCH = toDayNumber(1348, 10, 11);

    /**
     * Days since 1 Farvardin of year -1595, the start of a 33-year cycle.
     */
    private int dayNumber;

    public PersianDate() {
        this(0);
    }

    /**
     * 0 is today, -1 yesterday, 1 tomorrow.
     */
    public PersianDate(int offset) {
        setOffset(offset);
    }

    /**
     * Takes the form given by getDateNumber. Any other text, "" or "null" among them, gives today.
     */
    public PersianDate(String dateNumber) {
        setOffset(dateNumber);
    }

    public static String getCurrentDate() {
        return new PersianDate().getDate();
    }

    public static String getCurrentDateNumber() {
        return new PersianDate().getDateNumber();
    }

    private static int toDayNumber(int year, int month, int day) {
        int y = year + 1595;
        // Months 1 to 6 have 31 days and 7 to 12 have 30, so month 8 starts 186 + 30 = 216 days
        // into the year.
        int daysBeforeMonth = month < 7 ? (month - 1) * 31 : (month - 7) * 30 + 186;
        // Each full 33-year cycle adds 8 leap days; (y % 33 + 3) / 4 counts the leap years already
        // passed in this cycle, those at positions 0, 4, ..., 28, e.g. position 5 gives 2.
        return 365 * y + (y / 33) * 8 + (y % 33 + 3) / 4 + daysBeforeMonth + day - 1;
    }

    private static int today() {
        Calendar now = Calendar.getInstance();
        // Adding the zone and DST offsets makes the division below count local days rather than
        // UTC days.
        long local = now.getTimeInMillis() + now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET);
        return EPOCH + (int) (local / MILLIS_PER_DAY);
    }

    /**
     * {year, month, day}. Each 4 years of a cycle start with a leap year of 366 days; the 33rd year
     * is a common one.
     */
    private int[] fields() {
        // A 33-year cycle is 33 × 365 + 8 = 12053 days, and a four-year group led by a leap year
        // is 1461.
        int year = 33 * (dayNumber / 12053);
        int rest = dayNumber % 12053;
        year += 4 * (rest / 1461);
        rest %= 1461;
        // Past the first 366 days of a group, the extra day is removed before whole 365-day years
        // are taken, e.g. rest 366 becomes the next year's rest 0. The cycle's last group never
        // passes 364, so its single year has 365 days.
        if (rest > 365) {
            year += (rest - 1) / 365;
            rest = (rest - 1) % 365;
        }
        // rest 40, for instance, gives month 2, day 10.
        if (rest < 186)
            return new int[]{year - 1595, 1 + rest / 31, 1 + rest % 31};
        return new int[]{year - 1595, 7 + (rest - 186) / 30, 1 + (rest - 186) % 30};
    }

    public int getOffset() {
        return dayNumber - today();
    }

    public void setOffset(int offset) {
        dayNumber = today() + offset;
    }

    public void setOffset(String dateNumber) {
        try {
            // A null text, fewer than three parts or a non-number all end in the catch and give
            // today.
            String[] parts = dateNumber.split("/");
            dayNumber = toDayNumber(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (Exception e) {
            dayNumber = today();
        }
    }

    public void addOffset(int offset) {
        dayNumber += offset;
    }

    /**
     * "yyyy/MM/dd", e.g. 1402/05/09.
     */
    public String getDateNumber() {
        int[] f = fields();
        // Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US, "%04d/%02d/%02d", f[0], f[1], f[2]);
    }

    public int getYear() {
        return fields()[0];
    }

    public int getMonth() {
        return fields()[1];
    }

    public int getDay() {
        return fields()[2];
    }

    public int getDayOfWeek() {
        // EPOCH was a Thursday, day 5 of a week that starts on Saturday.
        int day = (dayNumber - EPOCH + 5) % 7;
        // Java's % keeps the sign of a negative difference, so days before EPOCH need the +7.
        return day < 0 ? day + 7 : day;
    }

    /**
     * The number of days to add to reach the first day of this month (0 or less).
     */
    public int getFirstDayOfMonthOffset() {
        // On day 9 this returns -8.
        return 1 - getDay();
    }

    public int getMonthLength() {
        int[] f = fields();
        if (f[1] <= 6)
            return 31;
        if (f[1] <= 11)
            return 30;
        // Esfand has 30 days when the next year starts a day later than a 365-day year would.
        return toDayNumber(f[0] + 1, 1, 1) - toDayNumber(f[0], 12, 1);
    }

    public String getMonthString() {
        return MONTH_NAMES[getMonth() - 1];
    }

    /**
     * For display, e.g. "دوشنبه 9 مرداد 1402".
     */
    public String getDate() {
        int[] f = fields();
        return DAY_NAMES[getDayOfWeek()] + " " + f[2] + " " + MONTH_NAMES[f[1] - 1] + " " + f[0];
    }
}
