/*
 * Shows a 24-hour time as "HH:MM", or "--" when no time is set. A tap opens a TimePickerDialog
 * that starts from the shown time, or from the current time when none is set. A long press clears
 * it back to "--". The text is the only state, and getTime and getStringTime parse or filter it on
 * each call.
 */
package dev.jalvirex.khatm.View.Selector;

import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import ir.drararia.SmartQuran2.R;

import java.util.Calendar;
import java.util.Date;

public class TimeSelector extends RelativeLayout {

    View rootView;
    LinearLayout layout_time;
    TextView txt_time;

    public TimeSelector(Context context) {
        super(context);
        init();
    }

    public TimeSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimeSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Reads the hour from characters 0–1 and the minute from 3–4. For example, "07:30" gives (7,
     * 30), while "--" fails to parse and gives (-1, -1).
     */
    public Pair<Integer , Integer> getTime()
    {
        try
        {
            int hour = Integer.parseInt(txt_time.getText().toString().substring(0,2));
            int minute = Integer.parseInt(txt_time.getText().toString().substring(3,5));
            return new Pair<>(hour , minute);
        }
        catch (Exception ex)
        {
            return new Pair<>(-1 , -1);
        }
    }

    public String getStringTime()
    {
        // Hides the "--" placeholder, so callers get an empty string for an unset time.
        if(txt_time.getText().toString().equalsIgnoreCase("--"))return "";
        return txt_time.getText().toString();
    }

    public void setTime(String time)
    {
        try {
            int hour = Integer.parseInt(time.substring(0, 2));
            int min = Integer.parseInt(time.substring(3, 5));
            // Rejects parts that are out of range. The character between the parts is not checked;
            // it is rewritten as ":" below, so "07.30" shows as "07:30".
            if (hour > 24 || min > 60)
                throw new Exception();

            txt_time.setText(time.substring(0, 2) + ":" + time.substring(3, 5));
        }
        catch(Exception ex)
        {
            // Every parse failure ends here and shows the placeholder, including the "--" that the
            // long-click handler passes in.
            txt_time.setText("--");
        }
    }

    private void init()
    {
        rootView = inflate(getContext(), R.layout.view_time_selector,this);
        layout_time = (LinearLayout) rootView.findViewById(R.id.layout_time);
        txt_time = (TextView) rootView.findViewById(R.id.txt_time);
        txt_time.setTypeface(Typeface.createFromAsset(getContext().getAssets() , "fonts/Shabnam.ttf"));

        layout_time.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // The time is already clear, so returning false leaves the long press unconsumed.
                if(getStringTime().equalsIgnoreCase(""))return false;

                setTime("--");
                return true;
            }
        });
        layout_time.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Date date;
                int hour , minute;
                if(txt_time.getText().toString().equalsIgnoreCase("--"))
                {
                    // With no time set, the picker starts at the device's current hour and minute.
                    date = Calendar.getInstance().getTime();
                    hour = date.getHours();
                    minute = date.getMinutes();
                }
                else
                {
                    hour = Integer.parseInt(txt_time.getText().toString().substring(0 , 2));
                    minute = Integer.parseInt(txt_time.getText().toString().substring(3 , 5));
                }
                TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int i, int i1) {
                        // format pads single digits with a leading zero, so 9 and 5 become
                        // "09:05". This keeps the fixed character positions that getTime and
                        // setTime parse.
                        String time = format(timePicker.getCurrentHour()) + ":" + format(timePicker.getCurrentMinute());
                        txt_time.setText(time);
                    }
                };
                // The last argument, true, requests 24-hour mode, which matches the 0–23 hours the
                // text stores.
                new TimePickerDialog(getContext() , listener, hour ,minute ,true).show();
            }
        });
    }

    private String format(int in)
    {
        String out = in +"";
        if(in < 10)
            out ="0" +out;

        return out;
    }
}
