/*
 * Shows a spinner of repeat counts preset to G.Repeat. On OK it saves the picked count to G.Repeat
 * and the preferences, then finishes with RESULT_OK. Spinner position and count differ by one in
 * both directions, so the titles array must list counts from 1 upward in order.
 */
package ir.drararia.SmartQuran2.page;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;

/**
 * Dialog-style screen, opened from the page toolbar, that sets how many times each aye is played.
 * The count is stored 1-based in G.Repeat and the "Repeat" preference, as the audio settings page
 * stores it; Back leaves it unchanged.
 */
public class RepeatDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Follows the app-wide fullscreen setting held in G.
        if (G.isFullscreen)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.repeat_dialog);

        final Spinner spinRepeat = (Spinner) findViewById(R.id.spinRepeat);
        spinRepeat.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, getResources().getStringArray(R.array.repeatTitles)));
        // Position 0 is a count of 1.
        spinRepeat.setSelection(G.Repeat - 1);

        Button btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 2 saves a count of 3, the reverse of the mapping above.
                G.Repeat = spinRepeat.getSelectedItemPosition() + 1;
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putInt("Repeat", G.Repeat);
                // apply writes the preference in the background, while G.Repeat takes the new
                // count at once.
                editor.apply();
                // RESULT_OK tells the caller the count changed; Back finishes without it, giving
                // RESULT_CANCELED.
                setResult(RESULT_OK);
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
