/*
 * Subclasses ProgressDialog and only forwards construction and onCreate to the parent, so it
 * behaves as a plain ProgressDialog.
 */
package ir.drararia.SmartQuran2.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

public class ProgressDialogEx extends ProgressDialog {
    public ProgressDialogEx(Context context) {
        super(context);
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

}
