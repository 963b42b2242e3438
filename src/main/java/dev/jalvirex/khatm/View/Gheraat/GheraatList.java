/*
 * Shows a khatm's reading calendar: days whose date number is in set are drawn green, and tapping
 * a day marks its reading portion as read or unread. setNiat, or the niat constructor, loads set
 * and the start and end dates from KhatmQuranDB and installs the wrapped click and cancel
 * listeners; setDays and update recolour the cells from that state. A tap opens a GheraatNode that
 * changes one day or a whole week in set, and save then writes set and the completed count back.
 * The static getGheraat and the two preview methods turn a date into text giving that portion's
 * range of the Quran.
 */
package dev.jalvirex.khatm.View.Gheraat;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import dev.jalvirex.khatm.DataBase.DataBaseShakhsi.KhatmQuranDB;
import dev.jalvirex.khatm.DataBase.Quran.Quran;
import dev.jalvirex.khatm.PersianDate.PersianDate;
import dev.jalvirex.khatm.View.MyDialog;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.Utills;

import java.util.Set;

public class GheraatList extends PersianCalendar {
    /**
     * Date numbers of the days marked as read; null until init(String) runs, which setDays checks
     * for.
     */
    private Set<String> set;
    private String niat;
    private PersianDate pstart, pend;
    /**
     * Node supplied from outside; when set, taps reuse and show it instead of building a dialog.
     */
    private GheraatNode gheraatNode = null;

    /**
     * Constructors without a niat leave set, niat and the dates unset, so setNiat must be called
     * before any day is tapped.
     */
    private void init() {
    }

    public GheraatList(Context context) {
        super(context);
        init();
    }

    public GheraatList(Context context, String niat) {
        super(context);
        init(niat);
    }

    public GheraatList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GheraatList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setNiat(String niat) {
        init(niat);
    }

    /**
     * Both listeners passed here are empty; the overridden setters wrap them, so taps and cancels
     * still run the saving logic below.
     */
    private void init(String niat) {
        KhatmQuranDB db = new KhatmQuranDB(getContext());
        this.niat = niat;
        db.setKhatm(niat);
        set = db.getGheraatList();
        pend = new PersianDate(db.getEndDate());
        pstart = new PersianDate(db.getStartDate());
        setOnDayClickListener(new OnDayOfCalenderClickListener() {
            @Override
            public void onClick(PersianDay day) {

            }
        });
        setOnCancelView(new OnCancelView() {
            @Override
            public void onCancel() {

            }
        });

        // Only turns matching days green and leaves the rest as drawn; update, by contrast, also
        // resets the others to NORMAL.
        for (PersianDay day : days) {
            if (day.getEnabled() && set.contains(day.getDate().getDateNumber()))
                day.setState(PersianDay.GREEN);
        }
    }

    @Override
    protected void setDays(PersianDate date) {
        // After the parent rebuilds the cells for a month, enabled days are recoloured from set;
        // disabled cells keep whatever state the parent gave them.
        super.setDays(date);
        if (set != null)
            for (PersianDay day : days) {
                if (day.getEnabled()) {
                    if (set.contains(day.getDate().getDateNumber()))
                        day.setState(PersianDay.GREEN);
                    else
                        day.setState(PersianDay.NORMAL);
                }
            }
    }

    @Override
    public void setOnDayClickListener(final OnDayOfCalenderClickListener listener) {
        super.setOnDayClickListener(new OnDayOfCalenderClickListener() {
            @Override
            public void onClick(final PersianDay day) {
                // Days covered by one tap: 7 when the khatm's period equals the first entry of
                // R.array.period, 1 for any other value.
                int period;
                KhatmQuranDB db = new KhatmQuranDB(getContext());
                db.setKhatm(niat);
                if (db.getPeriod().equalsIgnoreCase(getContext().getResources().getStringArray(R.array.period)[0]))
                    period = 7;
                else
                    period = 1;
                // Taps before the start or after the end only show a toast and return, so the
                // passed listener is not called for them. After the end, the khatm counts as
                // complete when total equals number.
                if (day.getDate().getOffset() < pstart.getOffset()) {
                    Toast.makeText(G.context, getContext().getString(R.string.تاریخ_قبل_از_ختم) + Utills.ReplaceAdad(db.getStartDate()) + ")", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (day.getDate().getOffset() > pend.getOffset()) {
                    if (db.getTotal() == db.getNumber())
                        Toast.makeText(G.context, R.string.ختم_کامل_شده, Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(G.context, "ختم پایان یافته", Toast.LENGTH_LONG).show();
                    return;
                }
                // update first resets any earlier BLUE cell to GREEN or NORMAL, and then this day
                // is highlighted.
                update();
                day.setState(PersianDay.BLUE);
                // Days since the start, used by the previews; the weekly preview turns it into a
                // week index.
                final int offset = day.getDate().getOffset() - pstart.getOffset();

                final MyDialog dialog = new MyDialog(getContext());

                GheraatNode node;
                // Without an outside node, each tap creates a fresh one, starting from whether
                // this day is already in set.
                if (gheraatNode == null) {
                    node = new GheraatNode(getContext(), set.contains(day.getDate().getDateNumber()));
                } else
                    node = gheraatNode.setIsRead(set.contains(day.getDate().getDateNumber()));


                setExplanation("محدوده قرائت : " + ((period == 7) ? getWeeklyPreview(offset) : getDailyPreview(offset)));

                final int finalPeriod = period;
                node.setOnCloseViewListener(new GheraatNode.onCloseViewListener() {
                    @Override
                    public void onIgnored() {
                        dialog.cancel();
                    }

                    @Override
                    public void onSaved(boolean isRead) {

                        // Cell states change only for dates in the tapped day's month, while set
                        // is updated for every date in the range.
                        int m = day.getDate().getMonth();

                        PersianDate date = new PersianDate(day.getDate().getOffset());

                        if (finalPeriod == 7) {

                            // Moves back to the start of the week, counted from the khatm's
                            // starting weekday. Example: a start on weekday 2 and a tap on weekday
                            // 0 give off -2, wrapped to 5, so the week begins five days earlier.
                            int off = day.getDate().getDayOfWeek() - pstart.getDayOfWeek();
                            if (off < 0)
                                off = 7 + off;

                            date = new PersianDate(day.getDate().getOffset() - off);
                            Log.d("test", "date = " + date.getDateNumber());
                        }

                        // Walks finalPeriod consecutive days from date, adding or removing each
                        // date number; days after the end date are skipped, which cuts a week
                        // short there.
                        for (int i = 0; i < finalPeriod; i++) {
                            PersianDay d = getDay(date.getDay());
                            if (date.getOffset() <= pend.getOffset()) { // stay within the last day of the khatm
                                if (isRead) {
                                    if (date.getMonth() == m)
                                        d.setState(PersianDay.GREEN);
                                    set.add(date.getDateNumber());
                                } else {
                                    if (date.getMonth() == m)
                                        d.setState(PersianDay.NORMAL);
                                    set.remove(date.getDateNumber());
                                }
                            }
                            date.addOffset(1);
                        }
                        // save writes set first; update then reloads it and recolours, and the
                        // tapped day is marked BLUE again only when it was marked unread.
                        save();
                        update();
                        if (!isRead)
                            day.setState(PersianDay.BLUE);
                        dialog.cancel();
                    }
                });

                // An outside node is just made visible; otherwise the node goes into a titleless
                // MyDialog, and the node's callbacks cancel that dialog.
                if (gheraatNode != null)
                    node.setVisibility(VISIBLE);
                else {
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(node);
                    dialog.setPosition(94);
                    dialog.show();
                }

                // The caller's listener runs once the node is shown, not after the user saves.
                listener.onClick(day);
            }
        });
    }

    /**
     * The start is the first unit of portion day + 1. The end is found by moving to the start of
     * the next portion, reading its index with get(1) and stepping back one in unit code 1.
     * Example: period value 2 and day 3 give number 7, and the end is taken from number 9. If the
     * text equals the fixed final-range literal, it is replaced by the completion text.
     */
    private String getDailyPreview(int day) {

        KhatmQuranDB db = new KhatmQuranDB(getContext());
        db.setKhatm(niat);
        Quran quran = new Quran(getContext());
        int number = day * db.getPeriodValue() + 1;
        // unit code passed to Quran.set for the selected division
        int according;
        String[] accordingArray = getContext().getResources().getStringArray(R.array.accordingArray);
        // Maps the khatm's according text to a unit code by its position in
        // R.array.accordingArray; no match falls back to 1.
        if (db.getAccording().equalsIgnoreCase(accordingArray[0]))
            according = 1;
        else if (db.getAccording().equalsIgnoreCase(accordingArray[1]))
            according = 3;
        else if (db.getAccording().equalsIgnoreCase(accordingArray[2]))
            according = 4;
        else if (db.getAccording().equalsIgnoreCase(accordingArray[3]))
            according = 5;
        else
            according = 1;

        quran.set(number, according);
        String start = quran.getAyehOfSooreh() + "  " + quran.getSoorehName();
        quran.set(number + db.getPeriodValue(), according);
        quran.set(quran.get(1) - 1, 1);
        String end = quran.getAyehOfSooreh() + "  " + quran.getSoorehName();
        String text = " از آیه " + start +
                " تا آیه " + end;
        if (text.equalsIgnoreCase(" از آیه 6  ناس تا آیه 6  ناس"))
            text = "ختم با موفقیت پایان یافت";
        return text;
    }

    private String getWeeklyPreview(int day) {

        KhatmQuranDB db = new KhatmQuranDB(getContext());
        db.setKhatm(niat);
        Quran quran = new Quran(getContext());
        // Integer division groups days into weeks: with period value 3, days 0 to 6 give number 1
        // and days 7 to 13 give 4.
        int number = (day / 7) * db.getPeriodValue() + 1;
        int according;
        String[] accordingArray = getContext().getResources().getStringArray(R.array.accordingArray);
        if (db.getAccording().equalsIgnoreCase(accordingArray[0]))
            according = 1;
        else if (db.getAccording().equalsIgnoreCase(accordingArray[1]))
            according = 3;
        else if (db.getAccording().equalsIgnoreCase(accordingArray[2]))
            according = 4;
        else if (db.getAccording().equalsIgnoreCase(accordingArray[3]))
            according = 5;
        else
            according = 1;

        quran.set(number, according);
        String start = quran.getAyehOfSooreh() + "  " + quran.getSoorehName();
        quran.set(number + db.getPeriodValue(), according);
        quran.set(quran.get(1) - 1, 1);
        String end = quran.getAyehOfSooreh() + "  " + quran.getSoorehName();
        String text = " از آیه " + start +
                " تا آیه " + end;
        if (text.equalsIgnoreCase(" از آیه 6  ناس تا آیه 6  ناس"))
            text = "ختم با موفقیت پایان یافت";
        return text;
    }

    /**
     * Checks in this order: before the start, a number not above zero, after the end, and
     * otherwise the range text for the portion that holds date. After the end, number at or above
     * total means completed.
     */
    public static String getGheraat(Context context, String niat, PersianDate date) {

        KhatmQuranDB db = new KhatmQuranDB(context);
        db.setKhatm(niat);
        Quran quran = new Quran(context);
        int number, according;
        String[] accordingArray = context.getResources().getStringArray(R.array.accordingArray);
        PersianDate pstart = new PersianDate(db.getStartDate()), pend = new PersianDate(db.getEndDate());
        if (date.getOffset() < pstart.getOffset()) {
            return "ختم هنوز شروع نشده است";
        }
        int p;
        if (db.getPeriod().equalsIgnoreCase(context.getResources().getStringArray(R.array.period)[0]))
            p = 7;
        else
            p = 1;
        // Divides before multiplying, as the weekly preview does. Example: period value 2, weekly,
        // 6 days in gives 6 / 7 = 0, so number is 1, still the first week's portion.
        number = db.getPeriodValue() * ((date.getOffset() - pstart.getOffset()) / p) + 1;
        Log.d("test", "number = " + number);
        if (number <= 0) {
            return "زمان شروع ختم : " + pstart.getDateNumber();
        }
        String text = null;
        if (date.getOffset() > pend.getOffset()) {
            if (db.getNumber() >= db.getTotal())
                text = "ختم با موفقیت پایان یافت";
            else
                text = "ختم پایان یافته";
        } else {
            if (db.getAccording().equalsIgnoreCase(accordingArray[0]))
                according = 1;
            else if (db.getAccording().equalsIgnoreCase(accordingArray[1]))
                according = 3;
            else if (db.getAccording().equalsIgnoreCase(accordingArray[2]))
                according = 4;
            else if (db.getAccording().equalsIgnoreCase(accordingArray[3]))
                according = 5;
            else
                according = 1;

            quran.set(number, according);
            String start = quran.getAyehOfSooreh() + "  " + quran.getSoorehName();
            quran.set(number + db.getPeriodValue(), according);
            quran.set(quran.get(1) - 1, 1);
            String end = quran.getAyehOfSooreh() + "  " + quran.getSoorehName();
            text = " از آیه " + start +
                    " تا آیه " + end;
            if (text.equalsIgnoreCase(" از آیه 6  ناس تا آیه 6  ناس"))
                text = "ختم با موفقیت پایان یافت";
        }
        return text;
    }

    /**
     * Delegates with a PersianDate built from 0.
     */
    public static String getGheraat(Context context, String niat) {
        return getGheraat(context, niat, new PersianDate(0));
    }

    /**
     * The same lookup, using this view's niat.
     */
    private String getGheraat(PersianDate date) {
        return getGheraat(getContext(), niat, date);
    }

    /**
     * Any cancel saves the reading list, then calls the passed listener.
     */
    @Override
    public void setOnCancelView(final OnCancelView listener) {
        // save runs before the caller's listener, so the reading list is stored even when the
        // listener passed in is empty, as it is from init(String).
        super.setOnCancelView(new OnCancelView() {
            @Override
            public void onCancel() {
                save();
                listener.onCancel();
            }
        });
    }

    /**
     * Reloads set and the start and end dates from the database, dropping unsaved changes, then
     * sets each enabled day GREEN or NORMAL from set.
     */
    public void update() {
        KhatmQuranDB db = new KhatmQuranDB(getContext());
        db.setKhatm(niat);
        set = db.getGheraatList();
        pend = new PersianDate(db.getEndDate());
        pstart = new PersianDate(db.getStartDate());
        for (PersianDay day : days) {
            if (day.getEnabled()) {
                if (set.contains(day.getDate().getDateNumber()))
                    day.setState(PersianDay.GREEN);
                else
                    day.setState(PersianDay.NORMAL);
            }
        }
    }

    /**
     * Writes the in-memory set and the completed count derived from it under niat.
     */
    public void save() {
        KhatmQuranDB db = new KhatmQuranDB(getContext());
        db.setKhatm(niat);
        db.setGheraatList(set);
        int p;
        if (db.getPeriod().equalsIgnoreCase(getContext().getResources().getStringArray(R.array.period)[0]))
            p = 7;
        else
            p = 1;
        // Completed portions are read days divided by days per portion, rounded up because the end
        // date can cut the last week short, capped at total. Example: weekly with 43 read days
        // gives 7.
        db.setNumber(Math.min((set.size() + p - 1) / p, db.getTotal()));
        // Commit errors are printed and not rethrown, so save returns normally either way.
        try {
            db.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes effect from the next tap onward, since the click handler reads the field on every tap.
     */
    public void setGheraatNode(GheraatNode gheraatNode) {
        this.gheraatNode = gheraatNode;
    }
}
