/*
 * Each constructor passes the view to AutofitHelper.setAutoFit with one line, so the size set by
 * style or attributes at construction is the upper bound.
 */
package dev.jalvirex.khatm.View.AutoFiteView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line TextView whose text shrinks to fit its width.
 */
public class AutofitTextView extends TextView {

    public AutofitTextView(Context context) {
        super(context);
        AutofitHelper.setAutoFit(this, 1);
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        AutofitHelper.setAutoFit(this, 1);
    }

    public AutofitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        AutofitHelper.setAutoFit(this, 1);
    }
}
