/*
 * A month-grid calendar view built from 35 fixed day cells, each wrapped in a PersianDay that
 * holds its date, whether it can be clicked, and a colour state. setDays clears every cell, then
 * fills one cell per day of the month, starting at the column given by the first day's weekday.
 * The previous and next controls rebuild the grid from a date just outside the shown month. The
 * selected day is kept as a date-number string, so it is marked again whenever its month is
 * redrawn.
 */
package dev.jalvirex.khatm.View.Gheraat;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dev.jalvirex.khatm.PersianDate.PersianDate;
import dev.jalvirex.khatm.View.AutoFiteView.AutofitHelper;

import ir.drararia.SmartQuran2.R;

public class PersianCalendar extends RelativeLayout {
    /**
     * Wraps one cell. The date is kept as its number string, and each getDate builds a new
     * PersianDate from it.
     */
    public static class PersianDay {
        public static final int NORMAL = 0;
        public static final int GREEN = 1;
        public static final int RED = 2;
        public static final int BLUE = 3;
        private OnDayOfCalenderClickListener listener;
        private String date;
        private boolean enabled = true;
        private int state = NORMAL;

        private TextView btnDay;

        private PersianDay(TextView btnDay) {
            this.btnDay = btnDay;
            this.btnDay.setTypeface(Typeface.createFromAsset(btnDay.getContext().getAssets(), "fonts/Shabnam.ttf"));
        }

        /**
         * The Button is passed on as a TextView, so this delegates to the constructor above and
         * then fills in the date.
         */
        private PersianDay(Button btnDay, PersianDate date) {
            this(btnDay);
            setDate(date);
        }

        public PersianDate getDate() {
            return new PersianDate(date);
        }

        /**
         * Makes the cell clickable again. A date whose getOffset() is 0 gets the blue background
         * here as well as through setState(NORMAL).
         */
        private void setDate(PersianDate date) {
            this.date = date.getDateNumber();
            this.btnDay.setText("" + date.getDay());
            this.enabled = true;
            if (date.getOffset() == 0)
                this.btnDay.setBackground(this.btnDay.getContext().getResources().getDrawable(R.drawable.selector_single_btn_blue));

        }

        public TextView getDayView() {
            return btnDay;
        }

        /**
         * Taps on a disabled cell are ignored, so blank cells outside the month do nothing even
         * though they have the listener.
         */
        private void setOnClickListener(final Runnable action) {
            btnDay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PersianDay.this.enabled)
                        action.run();
                }
            });
        }

        public boolean getEnabled() {
            return this.enabled;
        }

        /**
         * Disabling blanks only the text. The old date field stays, so getDate still returns the
         * last date this cell held.
         */
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            if (!enabled)
                btnDay.setText("");
        }

        public int getState() {
            return state;
        }

        /**
         * Each state has its own background. BLUE is only a look: it paints blue but records
         * NORMAL, so getState never returns BLUE.
         */
        public void setState(int state) {
            this.state = state;
            switch (state) {

                // A cell that has never held a date stays transparent. Otherwise only a date whose
                // offset is 0 keeps the blue highlight.
                case NORMAL:
                    if (date == null) {
                        btnDay.setBackground(btnDay.getContext().getResources().getDrawable(R.color.Transparent));
                    } else {
                        if (getDate().getOffset() == 0)
                            btnDay.setBackground(btnDay.getContext().getResources().getDrawable(R.drawable.selector_single_btn_blue));
                        else
                            btnDay.setBackground(btnDay.getContext().getResources().getDrawable(R.color.Transparent));
                    }

                    break;
                case GREEN:
                    btnDay.setBackground(btnDay.getContext().getResources().getDrawable(R.drawable.selector_single_btn_green));
                    break;
                case RED:
                    btnDay.setBackground(btnDay.getContext().getResources().getDrawable(R.drawable.selector_single_btn_red));
                    break;
                case BLUE:
                    this.state = NORMAL;
                    btnDay.setBackground(btnDay.getContext().getResources().getDrawable(R.drawable.selector_single_btn_blue));
                    break;
            }
        }

        @Override
        public String toString() {
            return getDate().getDateNumber();
        }
    }

    public interface OnCancelView {
        void onCancel();
    }

    public interface OnDayOfCalenderClickListener {
        void onClick(PersianDay day);
    }

    private View rootView;
    /**
     * Five rows of seven cells. setDays writes to index j % 35, so a month that runs past the last
     * cell wraps into the first row.
     */
    protected PersianDay[] days = new PersianDay[35];
    /**
     * Grid index of the month's first day. The navigation handlers use it to find a date that is
     * sure to lie in the shown month.
     */
    private int firstDayOfMonth;
    /**
     * Date number of the chosen day. It survives setDays, so that day turns red again when its
     * month is shown.
     */
    private String selectedDay = "";
    private OnCancelView onCancelView;

    private TextView txt_detal;
    protected TextView txtExplanation;

    public PersianCalendar(Context context) {
        super(context);
        init(new PersianDate(0));
    }

    public PersianCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(new PersianDate(0));
    }

    public PersianCalendar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(new PersianDate(0));
    }

    public PersianCalendar(Context context, PersianDate date) {
        super(context);
        init(date);
    }

    /**
     * Cells must be created before setDays runs, because setDays reads and writes every cell.
     */
    private void init(PersianDate date) {
        rootView = inflate(getContext(), R.layout.view_calendar, this);

        txt_detal = rootView.findViewById(R.id.txt_detal);

        initDays();
        setDays(date);

        ((Button) rootView.findViewById(R.id.btn_exit)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does the same as cancel(): hides the view, then notifies the optional listener.
                setVisibility(View.GONE);
                if (onCancelView != null) {
                    onCancelView.onCancel();
                }
            }
        });
        ((Button) rootView.findViewById(R.id.btn_next)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the month's 26th day and adds 15. For a 30-day month that is day 11 of the
                // next month, and setDays then moves to that month's start.
                PersianDate date = new PersianDate(days[firstDayOfMonth + 25].getDate().getDateNumber());
                date.addOffset(15);
                setDays(date);
            }
        });
        ((Button) rootView.findViewById(R.id.btn_prev)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The month's first day minus 5 days falls in the previous month, and setDays then
                // moves to that month's start.
                PersianDate date = new PersianDate(days[firstDayOfMonth].getDate().getDateNumber());
                date.addOffset(-5);
                setDays(date);
            }
        });
        ((TextView) rootView.findViewById(R.id.txt_prev)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PersianDate date = new PersianDate(days[firstDayOfMonth].getDate().getDateNumber());
                date.addOffset(-5);
                setDays(date);
            }
        });
        ((TextView) rootView.findViewById(R.id.txt_next)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PersianDate date = new PersianDate(days[firstDayOfMonth + 25].getDate().getDateNumber());
                date.addOffset(15);
                setDays(date);
            }
        });
        txtExplanation = rootView.findViewById(R.id.txt_explanation);
        AutofitHelper.setAutoFit(txtExplanation, 1);
    }

    /**
     * Matches on the shown text. Disabled cells have empty text, so only cells of the current
     * month can match. Returns the first match, or null if none matches.
     */
    public PersianDay getDay(int dayNumber) {
        String strDayNumber = "" + dayNumber;
        for (PersianDay i : days)
            if (i.getDayView().getText().toString().equalsIgnoreCase(strDayNumber))
                return i;

        return null;
    }

    public void setExplanation(String _txt_explanation) {
        txtExplanation.setText(_txt_explanation);
    }

    private void initDays() {
        days[0] = new PersianDay((TextView) rootView.findViewById(R.id.d0));
        days[1] = new PersianDay((TextView) rootView.findViewById(R.id.d1));
        days[2] = new PersianDay((TextView) rootView.findViewById(R.id.d2));
        days[3] = new PersianDay((TextView) rootView.findViewById(R.id.d3));
        days[4] = new PersianDay((TextView) rootView.findViewById(R.id.d4));
        days[5] = new PersianDay((TextView) rootView.findViewById(R.id.d5));
        days[6] = new PersianDay((TextView) rootView.findViewById(R.id.d6));
        days[7] = new PersianDay((TextView) rootView.findViewById(R.id.d7));
        days[8] = new PersianDay((TextView) rootView.findViewById(R.id.d8));
        days[9] = new PersianDay((TextView) rootView.findViewById(R.id.d9));
        days[10] = new PersianDay((TextView) rootView.findViewById(R.id.d10));
        days[11] = new PersianDay((TextView) rootView.findViewById(R.id.d11));
        days[12] = new PersianDay((TextView) rootView.findViewById(R.id.d12));
        days[13] = new PersianDay((TextView) rootView.findViewById(R.id.d13));
        days[14] = new PersianDay((TextView) rootView.findViewById(R.id.d14));
        days[15] = new PersianDay((TextView) rootView.findViewById(R.id.d15));
        days[16] = new PersianDay((TextView) rootView.findViewById(R.id.d16));
        days[17] = new PersianDay((TextView) rootView.findViewById(R.id.d17));
        days[18] = new PersianDay((TextView) rootView.findViewById(R.id.d18));
        days[19] = new PersianDay((TextView) rootView.findViewById(R.id.d19));
        days[20] = new PersianDay((TextView) rootView.findViewById(R.id.d20));
        days[21] = new PersianDay((TextView) rootView.findViewById(R.id.d21));
        days[22] = new PersianDay((TextView) rootView.findViewById(R.id.d22));
        days[23] = new PersianDay((TextView) rootView.findViewById(R.id.d23));
        days[24] = new PersianDay((TextView) rootView.findViewById(R.id.d24));
        days[25] = new PersianDay((TextView) rootView.findViewById(R.id.d25));
        days[26] = new PersianDay((TextView) rootView.findViewById(R.id.d26));
        days[27] = new PersianDay((TextView) rootView.findViewById(R.id.d27));
        days[28] = new PersianDay((TextView) rootView.findViewById(R.id.d28));
        days[29] = new PersianDay((TextView) rootView.findViewById(R.id.d29));
        days[30] = new PersianDay((TextView) rootView.findViewById(R.id.d30));
        days[31] = new PersianDay((TextView) rootView.findViewById(R.id.d31));
        days[32] = new PersianDay((TextView) rootView.findViewById(R.id.d32));
        days[33] = new PersianDay((TextView) rootView.findViewById(R.id.d33));
        days[34] = new PersianDay((TextView) rootView.findViewById(R.id.d34));
    }

    public PersianDay[] getDays() {
        return this.days;
    }

    /**
     * Mutates the PersianDate passed in, moving it through the month, so callers should not reuse
     * it afterwards.
     */
    protected void setDays(PersianDate date) {
        for (PersianDay day : days) {
            day.setEnabled(false);
            day.setState(PersianDay.NORMAL);
            // Overrides any blue that setState(NORMAL) applied from a stale date, so only cells
            // that setDate fills again can turn blue.
            day.getDayView().setBackground(getResources().getDrawable(R.color.Transparent));
        }
        // Shifts by getFirstDayOfMonthOffset(), and the resulting weekday becomes the starting
        // column.
        date.addOffset(date.getFirstDayOfMonthOffset());
        firstDayOfMonth = date.getDayOfWeek();
        int monthLength = date.getMonthLength();
        // Example: firstDayOfMonth 6 and 31 days gives j from 6 to 36, so days 30 and 31 land in
        // cells 0 and 1.
        for (int j = firstDayOfMonth; j < firstDayOfMonth + monthLength; j++, date.addOffset(1)) {
            days[j % 35].setDate(date);
            if (date.getDateNumber().equalsIgnoreCase(selectedDay)) {
                days[j % 35].setState(PersianDay.RED);
            }
        }
        // The loop left the date one day past the month's end, so it is reset to the first cell's
        // offset before reading the month name and year.
        date.setOffset(days[firstDayOfMonth].getDate().getOffset());
        txt_detal.setText(date.getMonthString() + " " + date.getYear());
    }

    /**
     * Marks only an enabled cell, and stops after the first match. A date outside the shown month
     * is only stored, and is marked when setDays later draws its month.
     */
    public void selectedDay(PersianDate date) {
        selectedDay = date.getDateNumber();
        for (PersianDay day : days)
            if (day.getEnabled()) {
                if (day.getDate().getDateNumber().equalsIgnoreCase(selectedDay)) {
                    day.setState(PersianDay.RED);
                    break;
                }
            }

    }

    public PersianDate getSelectedDay() {
        return new PersianDate(selectedDay);
    }

    /**
     * Gives all 35 cells the same listener, which is called without a null check. The enabled
     * check in PersianDay still filters blank cells.
     */
    public void setOnDayClickListener(final OnDayOfCalenderClickListener listener) {
        for (final PersianDay day : days) {
            day.setOnClickListener(new Runnable() {
                @Override
                public void run() {
                    listener.onClick(day);
                }
            });
        }
    }

    public void setOnCancelView(OnCancelView onCancelView) {
        this.onCancelView = onCancelView;
    }

    /**
     * Hides the view and notifies the cancel listener, as the exit button does.
     */
    public void cancel() {
        setVisibility(View.GONE);
        if (onCancelView != null)
            onCancelView.onCancel();
    }

    protected View getRoot() {
        return rootView.findViewById(R.id.rootLayout);
    }

}
