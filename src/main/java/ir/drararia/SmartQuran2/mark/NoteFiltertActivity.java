/*
 * Lets the user edit the text the notes list is filtered by. The incoming extra fills an edit box
 * with its text preselected. OK trims the text and hands it back to the caller. Cancel and Back
 * finish without setting a result.
 */
package ir.drararia.SmartQuran2.mark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;

/**
 * Dialog-style screen for the notes filter. It opens with the current filter ("NoteFilter") and
 * returns the typed text as "FilterStr" with RESULT_OK; "" shows every note. Cancel returns no
 * result, so the filter stays as it was.
 */
public class NoteFiltertActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Follows the app-wide fullscreen setting held in G.
        if (G.isFullscreen)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.note_filter_activity);

        final EditText edtNoteFilter = (EditText) findViewById(R.id.edtNoteFilter);
        // A missing extra gives null, which leaves the box empty.
        edtNoteFilter.setText(getIntent().getStringExtra("NoteFilter"));
        // Selecting all lets the first keystroke replace the old filter instead of appending to
        // it.
        edtNoteFilter.selectAll();

        Button btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trim below turns a filter of only spaces into "", which shows every note.
                Intent output = new Intent();
                // Never null: MarkNoteFragment.loadList calls filterStr.equals.
                output.putExtra("FilterStr", edtNoteFilter.getText().toString().trim());
                setResult(RESULT_OK, output);
                finish();
            }
        });

        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No setResult here, so the caller gets RESULT_CANCELED and keeps its filter.
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Routes this activity's view inflation through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
