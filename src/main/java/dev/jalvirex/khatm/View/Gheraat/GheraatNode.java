/*
 * A custom view that shows a read checkbox with save and ignore buttons, and reports the user's
 * choice to one optional listener. The layout is inflated into this view in every constructor, so
 * the child views exist before any public setter runs. Ticking the checkbox reports the same
 * result as pressing save.
 */
package dev.jalvirex.khatm.View.Gheraat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import ir.drararia.SmartQuran2.R;

public class GheraatNode extends RelativeLayout {
    /**
     * Callback for the two outcomes; onSaved carries the checkbox state at the moment of the
     * click.
     */
    interface onCloseViewListener {
        void onSaved(boolean isRead);

        void onIgnored();
    }

    private View rootView;
    private CheckBox chBox_isRead;
    /**
     * May stay null; every click handler checks for null and does nothing without a listener.
     */
    private onCloseViewListener listener;

    public GheraatNode(Context context, boolean isRead) {
        super(context);
        init(isRead);
    }

    public GheraatNode(Context context) {
        super(context);
        init(false);
    }

    public GheraatNode(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(false);
    }

    public GheraatNode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(false);
    }

    /**
     * Every constructor calls this, so `chBox_isRead` and the button handlers are always set up.
     * Constructors that lack a flag start unchecked.
     */
    private void init(boolean isRead) {
        rootView = inflate(getContext(), R.layout.view_gheraat_node, this);

        Button btn_save = rootView.findViewById(R.id.btn_save);
        Button btn_ignore = rootView.findViewById(R.id.btn_ignore);
        chBox_isRead = rootView.findViewById(R.id.chBox_isRead);

        chBox_isRead.setChecked(isRead);
        btn_save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the checkbox when clicked, so it reports the current tick, not the value
                // given at construction.
                if (listener != null)
                    listener.onSaved(GheraatNode.this.chBox_isRead.isChecked());
            }
        });
        btn_ignore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onIgnored();
            }
        });
        // A click has already toggled the box, so this reports the new state immediately, the same
        // way save does.
        chBox_isRead.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onSaved(chBox_isRead.isChecked());
            }
        });
    }

    /**
     * Looks the button up on each call; a later call replaces the earlier listener.
     */
    public void setOnBtnShowSafheClickListener(OnClickListener listener) {
        Button btn = rootView.findViewById(R.id.btn_show_safhe);
        btn.setOnClickListener(listener);
    }

    /**
     * Returns this so it can be chained. setChecked is not a user click, so the listener is not
     * notified.
     */
    public GheraatNode setIsRead(boolean isRead) {
        chBox_isRead.setChecked(isRead);
        return this;
    }

    public void setText(String text) {
        chBox_isRead.setText(text);
    }

    public void setOnCloseViewListener(onCloseViewListener listener) {
        this.listener = listener;
    }
}
