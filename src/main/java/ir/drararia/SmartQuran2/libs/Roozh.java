/*
 * GregorianToPersian stores the converted date in the fields that toString formats, so it must run
 * before toString; a fresh instance prints 0000/00/00. gMonth must be 1 to 12, as it indexes the
 * month table.
 */
package ir.drararia.SmartQuran2.libs;

import java.util.Locale;

/**
 * Converts a Gregorian date to the Persian (solar hijri) calendar.
 */
public class Roozh {

    private int year, month, day;

    public void GregorianToPersian(int gYear, int gMonth, int gDay) {
        int[] daysBeforeMonth = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = (gMonth > 2) ? (gYear + 1) : gYear;
        // Traced for 2023-03-21: days is 1094632, and y becomes 1375, then 1399, then 1402, while
        // days ends at 0. The result is month 1, day 1.
        long days = 355666 + (365L * gYear) + ((gy2 + 3) / 4) - ((gy2 + 99) / 100) + ((gy2 + 399) / 400)
                + gDay + daysBeforeMonth[gMonth - 1];
        long y = -1595 + (33 * (days / 12053));
        days %= 12053;
        y += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            y += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        year = (int) y;
        // Days 0 to 185 fall into six 31-day months, and later days into 30-day months from month
        // 7 on.
        if (days < 186) {
            month = 1 + (int) (days / 31);
            day = 1 + (int) (days % 31);
        } else {
            month = 7 + (int) ((days - 186) / 30);
            day = 1 + (int) ((days - 186) % 30);
        }
    }

    /**
     * The converted date as year/month/day, e.g. 1402/01/01.
     */
    @Override
    public String toString() {
        return String.format(Locale.US, "%04d/%02d/%02d", year, month, day);
    }
}
