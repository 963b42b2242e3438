/*
 * Compound view that shows a Persian date between minus and plus buttons, with a tappable label
 * that opens a calendar dialog. A single PersianDate holds the state as an offset. Every change
 * goes through refresh, which rewrites the label and notifies the listener. The enable flag gates
 * all three click handlers, and setEnable also hides the buttons and greys the label.
 */
package dev.jalvirex.khatm.View.Selector;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import dev.jalvirex.khatm.PersianDate.PersianDate;
import dev.jalvirex.khatm.View.AutoFiteView.AutofitTextView;
import dev.jalvirex.khatm.View.Gheraat.PersianCalendar;
import dev.jalvirex.khatm.View.MyDialog;

import ir.drararia.SmartQuran2.R;

public class DateSelector extends RelativeLayout {
    private View rootView;

    private Button btn_minus  , btn_plus;
    private AutofitTextView txt_Date;
    /**
     * The one date state for the view: the handlers, setters and getters all read or change this
     * instance, and refresh passes this same instance to the listener.
     */
    private PersianDate date;
    Typeface font;
    private OnTimeChangedListener listener;
    /**
     * Starts true without setEnable having run, so the first look comes from the inflated layout
     * rather than from setEnable's drawables.
     */
    protected boolean enable = true;
    public DateSelector(Context context) {
        super(context);
        init();
    }

    public DateSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DateSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setEnable(boolean enable)
    {
        if(!enable)
        {
            btn_minus.setVisibility(GONE);
            btn_plus.setVisibility(GONE);
            txt_Date.setBackground(getResources().getDrawable(R.drawable.selector_single_gray_txt));
            txt_Date.setTextColor(Color.GRAY);
        }
        else
        {
            btn_minus.setVisibility(VISIBLE);
            btn_plus.setVisibility(VISIBLE);
            txt_Date.setBackground(getResources().getDrawable(R.drawable.selector_white_txt));
            txt_Date.setTextColor(Color.BLACK);
        }
        this.enable = enable;
    }


    public boolean getEnable()
    {
        return enable;
    }
    private void init()
    {
        // With a non-null root, inflate attaches the layout's children to this view and returns
        // this view, so rootView is the selector itself.
        rootView = inflate(getContext(), R.layout.view_value_selector,this);
        font = Typeface.createFromAsset(this.getContext().getAssets() , "fonts/Shabnam.ttf");
        btn_minus = (Button) rootView.findViewById(R.id.btnMinus);
        btn_plus = (Button)  rootView.findViewById(R.id.btnPlus);

        txt_Date = (AutofitTextView) rootView.findViewById(R.id.txtNumber);


        //set font
        btn_minus.setTypeface(font);
        btn_plus.setTypeface(font);
        txt_Date.setTypeface(font);

        date = new PersianDate();
        // The first label comes from the static current-date call rather than date.getDate();
        // later labels come from date.getDate() through refresh.
        txt_Date.setText(PersianDate.getCurrentDate());

        btn_plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!enable)return;
                // Each tap moves the offset by one, up here and down in the minus handler, and
                // then refreshes, so the listener fires once per tap.
                date.addOffset(1);
                refresh();
            }
        });

        btn_minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!enable)return;
                date.addOffset(-1);
                refresh();
            }
        });

        txt_Date.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!enable)return;
                final MyDialog dialog = new MyDialog(getContext());
                // The calendar opens on a new PersianDate built from the current offset, with the
                // current date already selected.
                final PersianCalendar p = new PersianCalendar(getContext() , new PersianDate(date.getOffset()));
                p.selectedDay(date);
                p.setOnDayClickListener(new PersianCalendar.OnDayOfCalenderClickListener() {
                    @Override
                    public void onClick(PersianCalendar.PersianDay day) {

                        // clear the previously selected day (state 2) back to state 0
                        for(PersianCalendar.PersianDay d : p.getDays())
                            if(d.getState() == PersianCalendar.PersianDay.RED)
                                d.setState(PersianCalendar.PersianDay.NORMAL);
                        p.selectedDay(day.getDate());

                        // The 500 ms delay keeps the newly selected day visible for a moment
                        // before p.cancel() closes the calendar.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                p.cancel();

                            }
                        } , 500);
                    }
                });
                p.setOnCancelView(new PersianCalendar.OnCancelView() {
                    @Override
                    public void onCancel() {
                        // Copies the calendar's selected day back as an offset. This callback is
                        // the only place where a calendar choice reaches date.
                        date.setOffset(p.getSelectedDay().getOffset());
                        refresh();
                        dialog.cancel();
                    }
                });
                // Dismissing the outer dialog calls p.cancel(), the same call that the delayed day
                // tap makes.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        p.cancel();
                    }
                });
                dialog.setContentView(p);
                dialog.show();
                dialog.setPosition(Gravity.BOTTOM|Gravity.FILL_HORIZONTAL);
            }
        });

    }

    public int getOffset(){

        return date.getOffset();

    }
    /**
     * Changes made from code also go through refresh, so the listener fires here as well as on
     * taps.
     */
    public void setOffset(int offset){
        date.setOffset(offset);
        refresh();
    }

    public void setTime(String t)
    {
        // Passes the string unchanged to PersianDate's string overload, which defines the accepted
        // format.
        date.setOffset(t);
        refresh();
    }

    private void refresh()
    {
        // The label is updated before the listener runs, so a listener that calls getDate sees the
        // new text.
        txt_Date.setText(date.getDate());
        if(listener != null)
            listener.onTimeChanged(date);
    }


    public void setonTimeChangeClickListener(OnTimeChangedListener listener)
    {
        this.listener = listener;
    }

    public interface OnTimeChangedListener
    {
        void onTimeChanged(PersianDate date);
    }


    /**
     * Returns the label text, which is the formatted date rather than the offset or the form
     * getDateNumber returns.
     */
    public String getDate()
    {
        return txt_Date.getText().toString();
    }

    public String getDateNumber()
    {
        return date.getDateNumber();
    }

}
