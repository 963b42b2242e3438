/*
 * Fits text by scaling the font. fit measures the whole text on one line at the starting size and,
 * if it is longer than the usable width times maxLines, shrinks the size in proportion. setAutoFit
 * records that starting size and runs fit after every text change, every width change and once at
 * setup.
 */
package dev.jalvirex.khatm.View.AutoFiteView;

import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Shrinks a TextView's text so that it fits its width in the given number of lines. The text size
 * it has when setAutoFit is called is the largest it gets.
 */
public class AutofitHelper {

    public static void setAutoFit(final TextView view, final int maxLines) {
        final float maxSize = view.getTextSize();
        view.setMaxLines(maxLines);
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                fit(view, maxSize, maxLines);
            }
        });
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a width change refits. fit's own size change keeps the width, so it does
                // not set off another fit.
                if (right - left != oldRight - oldLeft)
                    fit(view, maxSize, maxLines);
            }
        });
        fit(view, maxSize, maxLines);
    }

    private static void fit(TextView view, float maxSize, int maxLines) {
        int width = view.getWidth() - view.getCompoundPaddingLeft() - view.getCompoundPaddingRight();
        // Before the first layout the width is 0, so nothing is done; the layout listener fits
        // once the view has a size.
        if (width <= 0)
            return;
        // A copy is measured so the view's own paint keeps its current size.
        Paint paint = new Paint(view.getPaint());
        paint.setTextSize(maxSize);
        float textWidth = paint.measureText(view.getText().toString());
        float size = maxSize;
        if (textWidth > width * maxLines)
            size = maxSize * width * maxLines / textWidth;
        // Skipping an unchanged size avoids a needless relayout.
        if (size != view.getTextSize())
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
