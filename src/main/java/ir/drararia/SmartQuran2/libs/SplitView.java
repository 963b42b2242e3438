/*
 * onInterceptTouchEvent claims a gesture that starts on the visible handle and notifies the
 * listener. onTouchEvent then resizes the first pane on every move. On release or cancel it stores
 * the final height and notifies the listener again. All resizing works only through the children's
 * LinearLayout heights and weights.
 */
package ir.drararia.SmartQuran2.libs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;

/**
 * Two panes one above the other: the first child (the Quran text) gets the height the code sets,
 * the second child (translation or tafsir) the rest. The user moves the split by dragging the
 * handle (the view txtHandle inside); the dragged height is kept in G.TafsirPos or G.TarjomePos,
 * for the pane on show, and in their preferences.
 */
public class SplitView extends LinearLayout {

    public interface OnDragChangeListener {
        void onDragChange(boolean isDrag);
    }

    /**
     * It is called without a null check when a drag starts and ends, so it must be set before the
     * handle can be touched.
     */
    public OnDragChangeListener onDragChangeListener;
    private View handle;
    private boolean dragging = false;
    private int dragOffset;

    public SplitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain a view with id txtHandle, since touch handling uses it without a
        // check.
        handle = findViewById(R.id.txtHandle);
    }

    /**
     * The first pane gets px in height, the second pane the rest.
     */
    public void setPrimaryContentSize(int px) {
        // The first pane gets a fixed height with weight 0. The second gets height 0 with weight
        // 1, so it takes exactly the leftover space.
        setPane(getChildAt(0), px, 0);
        setPane(getChildAt(1), 0, 1);
    }

    /**
     * The first pane takes the whole height.
     */
    public void maximizePrimaryContent() {
        setPane(getChildAt(0), 0, 1);
        setPane(getChildAt(1), 0, 0);
    }

    private void setPane(View pane, int height, float weight) {
        LayoutParams lp = (LayoutParams) pane.getLayoutParams();
        lp.height = height;
        lp.weight = weight;
        pane.setLayoutParams(lp);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && handle.isShown()) {
            Rect rect = new Rect();
            handle.getDrawingRect(rect);
            offsetDescendantRectToMyCoords(handle, rect);
            if (rect.contains((int) ev.getX(), (int) ev.getY())) {
                dragging = true;
                // The offset keeps the split from jumping to the finger. With the first pane 400
                // px high and a touch at 420, the offset is 20, and moving the finger to 520 gives
                // 500.
                dragOffset = (int) ev.getY() - getChildAt(0).getHeight();
                onDragChangeListener.onDragChange(true);
            }
        }
        // Returning true takes the rest of the gesture from the children, so the moves reach
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging)
            return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setPrimaryContentSize(dragSize(ev));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                int size = dragSize(ev);
                setPrimaryContentSize(size);
                SharedPreferences.Editor editor = G.preferences.edit();
                // The height is stored for whichever detail pane is on show, tafsir or
                // translation, so each keeps its own split.
                if (G.DetailTafsirTarjome == G.SHOW_TAFSIR) {
                    G.TafsirPos = size;
                    editor.putFloat("TafsirPos", (float) size);
                } else {
                    G.TarjomePos = size;
                    editor.putFloat("TarjomePos", (float) size);
                }
                editor.apply();
                onDragChangeListener.onDragChange(false);
                break;
        }
        return true;
    }

    /**
     * The first pane's height for the finger's place, kept so that the handle stays on screen.
     */
    private int dragSize(MotionEvent ev) {
        int size = (int) ev.getY() - dragOffset;
        // E.g. in a 1000 px view with a 40 px handle, the first pane is held between 0 and 960.
        return Math.max(0, Math.min(size, getHeight() - handle.getHeight()));
    }
}
