package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for MaterialShowcaseView (uk.co.deanwild:materialshowcaseview, served by no registry here): a
 * plain overlay in the mask colour over the activity's content that shows the item's text (with the
 * gravity given, on the half of the screen away from the target, so the target stays in sight) and its
 * dismiss text, and goes away on a tap. It draws no shape around the target.
 */
public class MaterialShowcaseView extends FrameLayout {
    private static final int DEFAULT_MASK = 0xDD000000;
    private final LinearLayout box;
    private final TextView content;
    private final TextView dismiss;
    private View target;
    private Integer maskColour;
    private boolean dismissOnTouch;
    private Runnable onDismissed;

    private MaterialShowcaseView(Context context) {
        super(context);
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(pad, pad, pad, pad);
        content = new TextView(context);
        content.setTextColor(Color.WHITE);
        content.setTextSize(18);
        dismiss = new TextView(context);
        dismiss.setTextColor(Color.WHITE);
        dismiss.setTextSize(18);
        dismiss.setPadding(0, pad, 0, 0);
        dismiss.setVisibility(GONE);
        dismiss.setOnClickListener(v -> dismiss());
        box.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        box.addView(dismiss, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(box, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        setClickable(true);
        setOnClickListener(v -> {
            if (dismissOnTouch)
                dismiss();
        });
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("material_showcaseview_prefs", Context.MODE_PRIVATE);
    }

    /** Forgets how far the single-use showcase with this id got, so it shows again from its start. */
    public static void resetSingleUse(Context context, String showcaseId) {
        prefs(context).edit().remove(showcaseId).apply();
    }

    void useConfig(ShowcaseConfig config) {
        if (maskColour == null)
            maskColour = config.maskColor;
    }

    /**
     * The overlay is added here at once and removed at once on dismiss, with no fade, unlike the
     * library, which fades the showcase in and out.
     */
    void show(Activity activity, Runnable onDismissed) {
        this.onDismissed = onDismissed;
        setBackgroundColor(maskColour != null ? maskColour : DEFAULT_MASK);
        if (target != null) {
            int[] where = new int[2];
            target.getLocationInWindow(where);
            boolean targetLow = where[1] + target.getHeight() / 2 > activity.getWindow().getDecorView().getHeight() / 2;
            ((LayoutParams) box.getLayoutParams()).gravity = targetLow ? Gravity.TOP : Gravity.BOTTOM;
        }
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void dismiss() {
        if (getParent() == null)
            return;
        ((ViewGroup) getParent()).removeView(this);
        onDismissed.run();
    }

    public static class Builder {
        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            view = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            view.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setMaskColour(int colour) {
            view.maskColour = colour;
            return this;
        }

        /** No shape is drawn around the target in this plain overlay. */
        public Builder withoutShape() {
            return this;
        }

        /** No shape is drawn around the target in this plain overlay. */
        public Builder withRectangleShape() {
            return this;
        }

        /** No shape is drawn around the target in this plain overlay. */
        public Builder setShapePadding(int padding) {
            return this;
        }

        public Builder setContentText(String text, int gravity) {
            view.content.setText(text);
            view.content.setGravity(gravity);
            return this;
        }

        public Builder setContentTextColor(int colour) {
            view.content.setTextColor(colour);
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            view.dismiss.setText(text);
            view.dismiss.setVisibility(VISIBLE);
            return this;
        }

        /**
         * This Builder has no show(), unlike the library's, so an item built here appears only
         * when a sequence calls the package-private show.
         */
        public MaterialShowcaseView build() {
            return view;
        }
    }
}
