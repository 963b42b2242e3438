/*
 * Turns pinch gestures into font size steps. onScaleBegin decides once whether the pinch is over
 * the detail list. onScale multiplies up the scale and changes one size by one step each time a
 * 10% threshold is crossed, then redraws the matching list. onScaleEnd saves both sizes to
 * G.preferences, and sizes are clamped to 0 through MAX_SIZE.
 */
package ir.drararia.SmartQuran2.libs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.ScaleGestureDetector;
import android.widget.BaseAdapter;
import android.widget.ListView;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.model.QuranViewer;

/**
 * Pinch zoom of the page text: a pinch over the translation/tafsir list changes
 * G.fontSizeTarjome, anywhere else G.fontSize (the Quran text); one step per 10% of scale. The
 * size is saved like the settings screen saves it.
 */
public class OnPinchTextListener implements ScaleGestureDetector.OnScaleGestureListener {

    private static final int MAX_SIZE = 30;
    private final QuranViewer quranViewer;
    private final ListView lstDetail;
    private boolean onDetail;
    private float scale;

    public OnPinchTextListener(Context context, QuranViewer quranViewer, ListView lstDetail) {
        this.quranViewer = quranViewer;
        this.lstDetail = lstDetail;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        Rect rect = new Rect();
        // The target is fixed at the start, so moving the fingers across the split during a pinch
        // keeps changing the same size.
        onDetail = lstDetail.isShown() && lstDetail.getGlobalVisibleRect(rect)
                && rect.contains((int) detector.getFocusX(), (int) detector.getFocusY());
        scale = 1f;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Factors multiply: 1.05 then 1.06 gives 1.113, past 1.1, so the size goes one step up and
        // the scale restarts at 1. This way a slow pinch still adds up.
        scale *= detector.getScaleFactor();
        if (scale < 1.1f && scale > 0.9f)
            return true;
        int step = scale > 1f ? 1 : -1;
        scale = 1f;
        if (onDetail) {
            G.fontSizeTarjome = Math.max(0, Math.min(MAX_SIZE, G.fontSizeTarjome + step));
            if (lstDetail.getAdapter() instanceof BaseAdapter)
                ((BaseAdapter) lstDetail.getAdapter()).notifyDataSetChanged();
        } else {
            G.fontSize = Math.max(0, Math.min(MAX_SIZE, G.fontSize + step));
            quranViewer.notifyDataSetChanged();
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // Saving once at the end, not on each step, keeps the writes to one per gesture.
        SharedPreferences.Editor editor = G.preferences.edit();
        editor.putInt("fontSize", G.fontSize);
        editor.putInt("fontSizeTarjome", G.fontSizeTarjome);
        editor.apply();
    }
}
