package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MaterialShowcaseView's MaterialShowcaseSequence (the library is served by no registry
 * here): shows its items one after another, each after the config's delay, each when the one before was
 * dismissed. It is single use: the number of items already dismissed is kept in SharedPreferences under
 * the sequence id, so every item shows once, and a later start goes on where the last one stopped, until
 * MaterialShowcaseView.resetSingleUse clears the id.
 */
public class MaterialShowcaseSequence {
    private final Activity activity;
    private final String sequenceId;
    private final List<MaterialShowcaseView> items = new ArrayList<>();
    private ShowcaseConfig config = new ShowcaseConfig();
    private OnSequenceItemShownListener shownListener;
    private OnSequenceItemDismissedListener dismissedListener;

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public void setOnItemShownListener(OnSequenceItemShownListener listener) {
        shownListener = listener;
    }

    public void setOnItemDismissedListener(OnSequenceItemDismissedListener listener) {
        dismissedListener = listener;
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView item) {
        item.useConfig(config);
        items.add(item);
        return this;
    }

    public void start() {
        showAfterDelay(MaterialShowcaseView.prefs(activity).getInt(sequenceId, 0));
    }

    private void showAfterDelay(int position) {
        if (position >= items.size())
            return;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (activity.isFinishing())
                return;
            MaterialShowcaseView item = items.get(position);
            item.show(activity, () -> {
                MaterialShowcaseView.prefs(activity).edit().putInt(sequenceId, position + 1).apply();
                if (dismissedListener != null)
                    dismissedListener.onDismiss(item, position);
                showAfterDelay(position + 1);
            });
            if (shownListener != null)
                shownListener.onShow(item, position);
        }, config.delay);
    }

    public interface OnSequenceItemShownListener {
        void onShow(MaterialShowcaseView itemView, int position);
    }

    public interface OnSequenceItemDismissedListener {
        void onDismiss(MaterialShowcaseView itemView, int position);
    }
}
