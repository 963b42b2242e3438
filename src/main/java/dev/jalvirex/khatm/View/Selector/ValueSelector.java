/*
 * Inflates two buttons and a number field, gives them the Shabnam font from assets, and keeps the
 * number in value. Plus and minus step value by one within 1 to maxValue through setValue, which
 * redraws the number and then calls the listener. setValueWithNoAction only redraws, so callers
 * can show a value without a callback. The enable flag hides the buttons and also blocks their
 * clicks.
 */
package dev.jalvirex.khatm.View.Selector;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.drararia.SmartQuran2.R;

/**
 * Minus/plus buttons around a whole number from 1 to the maximum value. Changes made with the
 * buttons or by a lower maximum are passed to the listener.
 */
public class ValueSelector extends RelativeLayout {
    private Button btn_minus, btn_plus;
    private TextView txt_number;
    private int value = 1;
    /**
     * No upper bound until setMaxValue is called.
     */
    private int maxValue = Integer.MAX_VALUE;
    private OnValueChangedListener listener;
    protected boolean enable = true;

    public ValueSelector(Context context) {
        super(context);
        init();
    }

    public ValueSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ValueSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with this as the root attaches the layout to this view, so the lookups below
        // search it.
        View rootView = inflate(getContext(), R.layout.view_value_selector, this);
        // The font is loaded from assets again for each instance.
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Shabnam.ttf");
        btn_minus = (Button) rootView.findViewById(R.id.btnMinus);
        btn_plus = (Button) rootView.findViewById(R.id.btnPlus);
        txt_number = (TextView) rootView.findViewById(R.id.txtNumber);
        btn_minus.setTypeface(font);
        btn_plus.setTypeface(font);
        txt_number.setTypeface(font);
        txt_number.setText("" + value);

        btn_plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // e.g. with maxValue 5 and value 5 a tap on plus does nothing.
                if (enable && value < maxValue)
                    setValue(value + 1);
            }
        });
        btn_minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values below 1 are never reached through the buttons.
                if (enable && value > 1)
                    setValue(value - 1);
            }
        });
    }

    /**
     * Like DateSelector.setEnable: a disabled selector hides its buttons and greys its number.
     */
    public void setEnable(boolean enable) {
        if (!enable) {
            btn_minus.setVisibility(GONE);
            btn_plus.setVisibility(GONE);
            txt_number.setBackground(getResources().getDrawable(R.drawable.selector_single_gray_txt));
            txt_number.setTextColor(Color.GRAY);
        } else {
            btn_minus.setVisibility(VISIBLE);
            btn_plus.setVisibility(VISIBLE);
            txt_number.setBackground(getResources().getDrawable(R.drawable.selector_white_txt));
            txt_number.setTextColor(Color.BLACK);
        }
        // Stored last; the click handlers read it to ignore taps while disabled.
        this.enable = enable;
    }

    /**
     * A value above the new maximum is lowered to it and the listener is told.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        // e.g. value 7 and a new maximum of 5 give 5, and the listener hears 5. Raising the
        // maximum never changes the value.
        if (value > maxValue)
            setValue(maxValue);
    }

    public int getValue() {
        return value;
    }

    private void setValue(int value) {
        setValueWithNoAction(value);
        // The listener gets the stored value after the display is updated.
        if (listener != null)
            listener.onValueChanged(this.value);
    }

    /**
     * Shows the value without telling the listener.
     */
    public void setValueWithNoAction(int value) {
        this.value = value;
        txt_number.setText("" + value);
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }
}
