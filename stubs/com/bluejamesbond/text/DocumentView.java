package com.bluejamesbond.text;

import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in for the DocumentView text widget (com.bluejamesbond:textjustify-android, served by no
 * registry here): a TextView that shows its text. MahsulatActivity only declares a field of this type.
 */
public class DocumentView extends TextView {

    public DocumentView(Context context) {
        super(context);
    }
}
