/*
 * Wraps Dialog so that its window can be moved by gravity, and stretched to the screen width when
 * the gravity pulls to both horizontal edges.
 */
package dev.jalvirex.khatm.View;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A Dialog that can be placed on the screen by gravity.
 */
public class MyDialog extends Dialog {

    public MyDialog(Context context) {
        super(context);
    }

    /**
     * Places the window, before or after show(). A gravity that fills horizontally (e.g.
     * FILL_HORIZONTAL) also makes the window as wide as the screen.
     */
    public void setPosition(int gravity) {
        Window window = getWindow();
        window.setGravity(gravity);
        // Both pull bits together mean horizontal fill; CENTER_HORIZONTAL lacks them, so it leaves
        // the width as is.
        int fill = Gravity.AXIS_PULL_BEFORE | Gravity.AXIS_PULL_AFTER;
        if ((gravity & fill) == fill)
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
