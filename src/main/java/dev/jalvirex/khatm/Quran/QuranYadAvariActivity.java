/*
 * Shows the reminder settings for a khatm and hands them back to the caller as a result. onCreate
 * loads a KhatmQuranDB from a "DATA" bundle or from a "niat" key, and init wires up the views. The
 * save button runs saveData, which checks the form, writes it into that same db and finishes with
 * result code SAVEDATA. Picking spinner entry 2 opens an audio picker, and onActivityResult stores
 * the returned URI in path for saveData. The needFind flag lets code change the spinner once
 * without opening the picker.
 */
package dev.jalvirex.khatm.Quran;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;

import dev.jalvirex.khatm.DataBase.DataBaseShakhsi.KhatmQuranDB;
import dev.jalvirex.khatm.View.Selector.MultiItemSelector;
import dev.jalvirex.khatm.View.Selector.TimeSelector;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;

public class QuranYadAvariActivity extends AppCompatActivity {
    /**
     * Result codes for setResult; this class only sets SAVEDATA, with the db bundle under "DATA".
     */
    public static final int BACKPRESSED = 2;
    public static final int SAVEDATA = 3;
    public static final int EXITPRESSED = 4;
    protected CheckBox chBx_yadAvari;
    /**
     * Five time pickers that init fills from tslct_0 to tslct_4; saveData reads all five in that
     * order.
     */
    protected TimeSelector timeSelector[] = new TimeSelector[5];
    protected MultiItemSelector multiS_days;
    protected KhatmQuranDB db;
    protected String niat_text = "";
    protected AppCompatSpinner spn_event;
    /**
     * Request code that onActivityResult matches to recognise the audio picker's reply.
     */
    private static final int FILE_SELECT_CODE = 0;
    /**
     * Read and reset by the spinner listener: while false, a selection of entry 2 skips the
     * picker, and any selection sets the flag back to true.
     */
    protected boolean needFind = true;
    /**
     * URI string of the chosen audio file; empty when none was chosen or the pick came back
     * without data.
     */
    protected String path = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A "DATA" bundle takes priority over "niat"; with neither extra, db is not created here.
        if (getIntent().hasExtra("DATA")) {
            Bundle data = getIntent().getBundleExtra("DATA");
            db = new KhatmQuranDB(this);
            db.setData(data);
        } else if (getIntent().hasExtra("niat")) {
            db = new KhatmQuranDB(this);
            db.setKhatm(getIntent().getExtras().getString("niat"));
            niat_text = getIntent().getExtras().getString("niat_text");
        }
        // Read again outside the branch above, so niat_text is set whenever the extra exists,
        // including next to "DATA".
        if (getIntent().hasExtra("niat_text")) {
            niat_text = getIntent().getExtras().getString("niat_text");
        }
        init();
        // Runs createKhatmClickListener 300 ms after init, through a Handler on the thread that
        // runs onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                createKhatmClickListener();
            }
        }, 300);

    }

    /**
     * Acts only while KhatmShakhsiActivity.isCreateKhatm is set; it then hides the soft keyboard
     * from the focused view, or does nothing if no view has focus.
     */
    public void createKhatmClickListener() {
        if (!KhatmShakhsiActivity.isCreateKhatm) {
            return;
        }

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void init() {
        if (G.isFullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_yadavar);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        chBx_yadAvari = findViewById(R.id.chBx_yadAvari);
        timeSelector[0] = findViewById(R.id.tslct_0);
        timeSelector[1] = findViewById(R.id.tslct_1);
        timeSelector[2] = findViewById(R.id.tslct_2);
        timeSelector[3] = findViewById(R.id.tslct_3);
        timeSelector[4] = findViewById(R.id.tslct_4);
        multiS_days = findViewById(R.id.mslct_days);
        spn_event = findViewById(R.id.spn_event);

        // Entries for the event spinner; position 2 is the one that opens the audio picker.
        String[] mobileArray = getResources().getStringArray(R.array.event_soti);

        ArrayAdapter adapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item, mobileArray) {

            public View getView(int position, View convertView, ViewGroup parent) {

                TextView v = (TextView) super.getView(position, convertView, parent);

                return v;
            }

            // Builds drop-down rows with super.getView, so the open list uses the same
            // spinner_item layout as the closed spinner.
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                TextView v = (TextView) super.getView(position, convertView, parent);

                return v;
            }
        };
        spn_event.setAdapter(adapter);
        spn_event.setSelection(0);

        spn_event.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 2 opens the picker only while needFind is true; the reset below means a
                // suppression lasts for one selection.
                if (needFind && i == 2) {
                    chooseFile();
                }
                needFind = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        chBx_yadAvari.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked hides layout l1 and unchecked shows it; when checked, saveData also
                // skips every reminder field.
                if (b) {
                    ((LinearLayout) findViewById(R.id.l1)).setVisibility(View.GONE);
                } else {
                    ((LinearLayout) findViewById(R.id.l1)).setVisibility(View.VISIBLE);
                }
            }
        });

        ((TextView) findViewById(R.id.t9)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The t9 label toggles the checkbox, which in turn fires the visibility listener
                // above.
                chBx_yadAvari.setChecked(!chBx_yadAvari.isChecked());
            }
        });

        // The listener fires only on a change, so setting true and then false makes sure the false
        // call fires and l1 ends up visible, whatever the starting state.
        chBx_yadAvari.setChecked(true);
        chBx_yadAvari.setChecked(false);
    }

    /**
     * Any Exception from saveData, including the no-time and no-day checks, is shown as a toast
     * and the activity stays open.
     */
    public void btnSaveYadAvariClicked(View view) {
        try {
            Intent intent = new Intent(this, AddKhatmQuranShakhsiActivity.class);
            intent.putExtra("DATA", saveData().getData());
            setResult(SAVEDATA, intent);
            finish();
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        } catch (Exception e) {
            Toast.makeText(G.context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump can intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Always stores niat_text; the other fields are written only when the checkbox is unchecked.
     * The times are stored before they are checked, so a rejected save leaves them in db. Example:
     * if all five pickers return "", empty_time stays true and the no-time message is thrown.
     */
    protected KhatmQuranDB saveData() throws Exception {
        db.setNiat(niat_text);
        if (!chBx_yadAvari.isChecked()) {
            db.setTimes(new String[]{
                    timeSelector[0].getStringTime(),
                    timeSelector[1].getStringTime(),
                    timeSelector[2].getStringTime(),
                    timeSelector[3].getStringTime(),
                    timeSelector[4].getStringTime()});

            // Starts true inside this branch and stays true only if every stored time equals "",
            // ignoring case.
            boolean empty_time = !chBx_yadAvari.isChecked();
            for (String s : db.getTimes())
                empty_time &= s.equalsIgnoreCase("");
            if (empty_time)
                throw new Exception(getString(R.string.هیج_ساعتی_انتخاب_نشده));


            // The event text and path are stored together, so path is saved whichever entry is
            // selected.
            db.setEventYadAvari(spn_event.getSelectedItem().toString());
            db.setPath(this.path);

            // Same pattern as the time check: true only if no day is selected.
            boolean empty_day = !chBx_yadAvari.isChecked();
            for (boolean b : multiS_days.getSelectedAsBoolean())
                empty_day &= !b;
            if (empty_day)
                throw new Exception(getString(R.string.هیچ_روزی_انتخاب_نشده));

            db.setDays(multiS_days.getSelectedAsBoolean());
            db.setNumberOfAlarm(1);
        }
        return db;
    }

    private void chooseFile() {
        showFileChooser("audio/*");
    }

    /**
     * ACTION_GET_CONTENT with CATEGORY_OPENABLE limits the chooser to content that can be opened
     * as a stream; if no app can handle it, a toast is shown instead.
     */
    private void showFileChooser(String type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        intent.addCategory(Intent.CATEGORY_OPENABLE);


        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.لطفا_انتخاب_کنید)), FILE_SELECT_CODE);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(G.context, R.string.فایل_منیجر_نیست, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case FILE_SELECT_CODE:
                // A null data Intent clears path and moves the spinner back to entry 0; that
                // selection does not reopen the picker, since only position 2 does.
                if (data != null)
                    path = data.getData().toString();
                else {
                    Toast.makeText(G.context, R.string.یافت_نشد, Toast.LENGTH_SHORT).show();
                    path = "";
                    spn_event.setSelection(0);
                }
                break;
        }
    }
}
