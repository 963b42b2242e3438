/*
 * Sets up a personal Quran khatm plan: the user picks a unit (according), a weekly or daily period
 * and a plan type, and refresh() derives the missing quantity and the end date from them. Plan
 * type 0 fixes the amount per period and computes the number of days; type 1 fixes the number of
 * days and computes the amount per period. On next, the niyat is validated, the plan is packed
 * into a KhatmQuranDB bundle and QuranYadAvariActivity is opened for a result. When that screen
 * returns SAVEDATA, the returned bundle is committed, an alarm is set for the niyat and RESULTCODE
 * is passed back to the caller.
 */
package dev.jalvirex.khatm.Quran;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;

import dev.jalvirex.khatm.Alarm.MyAlarmManager;
import dev.jalvirex.khatm.DataBase.DataBaseShakhsi.KhatmQuranDB;
import dev.jalvirex.khatm.PersianDate.PersianDate;
import dev.jalvirex.khatm.View.Selector.DateSelector;
import dev.jalvirex.khatm.View.Selector.ValueSelector;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;

public class AddKhatmQuranShakhsiActivity extends AppCompatActivity {
    private AppCompatSpinner spn_type;
    private AppCompatSpinner spn_according;
    private AppCompatSpinner spn_period;
    private ValueSelector valueS_periodValue;
    private ValueSelector valueS_totalTime;
    private DateSelector dataS_startDate;
    private DateSelector dataS_endDate;

    private TextView txt_according;
    private TextView txt_period;
    protected EditText edt_niyat;
    /**
     * Plan type, equal to the type spinner position: 0 derives int_totalTime, 1 derives
     * int_periodValue.
     */
    int int_type = 0;
    /**
     * Total unit count of the selected according item; the starting value matches spinner position
     * 0.
     */
    int int_according = 6236;
    /**
     * Length of one period in days: 7 for the weekly item (position 0), 1 for daily.
     */
    int int_period = 7;
    /**
     * Length of the plan in days; it sets how far the end date lies past the start date.
     */
    int int_totalTime = 1;
    int int_periodValue = 1;


    protected KhatmQuranDB db;


    /**
     * Any exception thrown during setup is shown as a toast instead of closing the activity.
     * init() must run before initMoreLayout(), because the listeners use the views it binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            init();
            initMoreLayout();
            createKhatmClickListener();

        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    boolean isCreateKhatm2 = true;

    public void createKhatmClickListener() {
        boolean isCreateKhatm = KhatmShakhsiActivity.isCreateKhatm;
    }

    protected void init() {


        // The fullscreen flag is set before setContentView, so the layout is laid out without the
        // status bar.
        if (G.isFullscreen) {

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.khatm_add_activity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        spn_type = (AppCompatSpinner) findViewById(R.id.spn_type);
        spn_according = (AppCompatSpinner) findViewById(R.id.spn_according);
        spn_period = (AppCompatSpinner) findViewById(R.id.spn_period);
        edt_niyat = (EditText) findViewById(R.id.edt_niyat);


        valueS_periodValue = (ValueSelector) findViewById(R.id.valueS_periodValue);
        valueS_totalTime = (ValueSelector) findViewById(R.id.valueS_totalTime);
        dataS_startDate = (DateSelector) findViewById(R.id.dataS_startDate);
        dataS_endDate = (DateSelector) findViewById(R.id.dataS_endDate);

        txt_according = (TextView) findViewById(R.id.txt_according);
        txt_period = (TextView) findViewById(R.id.txt_period);


    }

    private void initMoreLayout() {


        String[] acording = getResources().getStringArray(R.array.accordingArray);
        ArrayAdapter<String> accordingAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, acording) {


            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                return v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                return v;
            }
        };

        spn_according.setAdapter(accordingAdapter);
        spn_according.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Maps the spinner position to its unit count. A position above 3 keeps the
                // previous count.
                txt_according.setText(spn_according.getSelectedItem().toString());
                switch (i) {
                    case 0:
                        int_according = 6236;
                        break;
                    case 1:
                        int_according = 604;
                        break;
                    case 2:
                        int_according = 120;
                        break;
                    case 3:
                        int_according = 30;
                }
                // Capping the per-period selector at the unit count keeps the amount per period
                // from exceeding the whole.
                valueS_periodValue.setMaxValue(int_according);
                refresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        String[] period = getResources().getStringArray(R.array.period);
        ArrayAdapter<String> periodAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, period) {


            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                return v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                return v;
            }
        };

        spn_period.setAdapter(periodAdapter);
        spn_period.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // With plan type 1 the weekly item is refused: the spinner is forced back to
                // daily, and that selection fires this listener again with position 1, so this
                // call returns without refreshing.
                if (i == 0 && spn_type.getSelectedItemPosition() == 1) {
                    spn_period.setSelection(1);
                    return;
                }
                if (i == 0) {
                    txt_period.setText(R.string.مقدار_در_هفته_زمان_ختم);
                    int_period = 7;
                } else {
                    txt_period.setText(R.string.مقدار_در_روز_زمان_ختم);
                    int_period = 1;
                }
                refresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        String[] khatmTypeArray = getResources().getStringArray(R.array.khatm_type);
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, khatmTypeArray) {


            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                return v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                return v;
            }
        };

        spn_type.setAdapter(typeAdapter);
        spn_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The callback can arrive with a null view; in that case the type is not stored
                // and the selectors are left as they are.
                if (view != null) {
                    int_type = i;
                    switch (i) {
                        case 0:
                            // Both types lock the end date, which is always derived. Each type
                            // enables only the selector it takes as input, and the start date
                            // listener is attached so that date changes move the end date.
                            dataS_endDate.setEnable(false);
                            valueS_periodValue.setEnable(true);
                            valueS_totalTime.setEnable(false);
                            dataS_startDate.setonTimeChangeClickListener(listenerKhatm);
                            dataS_endDate.setonTimeChangeClickListener(null);
                            refresh();
                            break;
                        case 1:
                            dataS_endDate.setEnable(false);
                            valueS_periodValue.setEnable(false);
                            valueS_totalTime.setEnable(true);
                            dataS_startDate.setonTimeChangeClickListener(listenerKhatm);
                            dataS_endDate.setonTimeChangeClickListener(null);
                            refresh();
                            break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        valueS_periodValue.setOnValueChangedListener(new ValueSelector.OnValueChangedListener() {
            @Override
            public void onValueChanged(int value) {
                int_periodValue = value;
                refresh();
            }
        });
        valueS_totalTime.setOnValueChangedListener(new ValueSelector.OnValueChangedListener() {
            @Override
            public void onValueChanged(int value) {
                int_totalTime = value;
                refresh();
            }
        });

        // Moves the end date whenever the start date changes. The end offset is the start offset
        // plus int_totalTime minus 1, so a 1-day plan ends on its start date; for example, start
        // offset 10 with 5 days gives end offset 14.
        listenerKhatm = new DateSelector.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(PersianDate date) {

                int arg0 = (date.getOffset() + int_totalTime - 1);
                dataS_endDate.setOffset(arg0);
            }
        };
        dataS_startDate.setonTimeChangeClickListener(listenerKhatm);

        // Starts on according position 1 and the daily period. When these selections fire the
        // listeners above, they set int_according, int_period and the selector maximum, then
        // refresh again.
        spn_according.setSelection(1);
        spn_period.setSelection(1);
        refresh();
    }

    /**
     * Assigned in initMoreLayout before it is first attached; the type listener attaches it again
     * on each type change.
     */
    private DateSelector.OnTimeChangedListener listenerKhatm;

    /**
     * Recomputes the derived quantity from the current fields. It then moves the end date using
     * the same offset rule as listenerKhatm.
     */
    private void refresh() {
        if (int_type == 0) {
            // Days = ceil(count / amount per period × period length). For example, 604 units at 20
            // per period is 31 days when daily (30.2 rounded up) and 212 days when weekly (211.4
            // rounded up).
            int_totalTime = (int) Math.ceil((float) int_according / (float) int_periodValue * (float) int_period);
            valueS_totalTime.setValueWithNoAction(int_totalTime);
        } else if (int_type == 1) {
            // Amount per period = ceil(count / days × period length). For example, 604 units over
            // 30 daily days gives 21 per day (20.13 rounded up).
            int_periodValue = (int) Math.ceil((float) int_according / (float) int_totalTime * (float) int_period);
            valueS_periodValue.setValueWithNoAction(int_periodValue);
        }
        int offset = (dataS_startDate.getOffset() + int_totalTime - 1);
        dataS_endDate.setOffset(offset);
    }

    /**
     * hasError throws with a user-facing message, which this method shows as a toast. Only valid
     * input reaches the reminder screen, which receives the plan bundle and the niyat text. The
     * request code 0 is not checked in onActivityResult.
     */
    public void btnNextClickListener(View view) {
        try {
            hasError();
            Intent intent = new Intent(AddKhatmQuranShakhsiActivity.this, QuranYadAvariActivity.class);
            intent.putExtra("DATA", prepareData().getData());
            intent.putExtra("niat_text", edt_niyat.getText().toString());
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            Toast.makeText(G.context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


/**
 * BACKPRESSED leaves the user on this screen to keep editing. SAVEDATA builds a new KhatmQuranDB
 * from the bundle returned by the reminder screen, commits it, and schedules an alarm keyed by the
 * niyat. EXITPRESSED closes without saving.
 */
@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == QuranYadAvariActivity.BACKPRESSED) {

        } else if (resultCode == QuranYadAvariActivity.SAVEDATA) {
            // A SAVEDATA result without a DATA bundle is ignored and the screen stays open.
            if (!data.hasExtra("DATA")) {
                return;
            }
            Bundle bundle = data.getBundleExtra("DATA");
            KhatmQuranDB db = new KhatmQuranDB(AddKhatmQuranShakhsiActivity.this);
            db.setData(bundle);
            try {
                db.commit();
                Intent intent=new Intent();
                intent.putExtra("message", db.getNiat()+" "+getString(R.string.ذخیره_شد));
                MyAlarmManager myAlarmManager=new MyAlarmManager(this,db.getNiat(),MyAlarmManager.TYPE_QURAN);
                myAlarmManager.setAlarm();
                // Hands the saved message back to the list screen, which shows it as a toast and
                // refreshes when this code and its request code match.
                setResult(KhatmShakhsiActivity.RESULTCODE,intent);
                finish();
            } catch (Exception e) {
                // If commit fails, no alarm is set, no result is returned and the screen stays
                // open.
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }

        } else if (resultCode == QuranYadAvariActivity.EXITPRESSED) {
            finish();
        }
    }


    /**
     * The according and period values are stored as the spinner labels, not as positions. Total
     * comes from getTotal, which ignores the period length, and the start and end dates are stored
     * as date numbers. The counter starts at 0.
     */
    private KhatmQuranDB prepareData() {
        KhatmQuranDB khatmDB = new KhatmQuranDB(AddKhatmQuranShakhsiActivity.this);
        khatmDB.setAccording(spn_according.getSelectedItem().toString());
        khatmDB.setPeriod(spn_period.getSelectedItem().toString());
        khatmDB.setPeriodValue(valueS_periodValue.getValue());
        khatmDB.setTotal(getTotal());
        khatmDB.setStartDate(dataS_startDate.getDateNumber());
        khatmDB.setEndDate(dataS_endDate.getDateNumber());
        khatmDB.setNumber(0);
        return khatmDB;
    }

    /**
     * Number of periods needed to cover the unit count: ceil(count / amount per period). For
     * example, 604 at 20 per period gives 31. It reads the spinner position directly, and an
     * unknown position gives 0.
     */
    private int getTotal() {
        double doubleTotal;
        switch (spn_according.getSelectedItemPosition()) {
            case 0:
                doubleTotal = Math.ceil((float) 6236 / (float) valueS_periodValue.getValue());
                break;
            case 1:
                doubleTotal = Math.ceil((float) 604 / (float) valueS_periodValue.getValue());
                break;
            case 2:
                doubleTotal = Math.ceil((float) 120 / (float) valueS_periodValue.getValue());
                break;
            case 3:
                doubleTotal = Math.ceil((float) 30 / (float) valueS_periodValue.getValue());
                break;
            default:
                doubleTotal = 0;

        }
        return (int) doubleTotal;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that views inflated by this activity pass through ViewPump's
        // inflation interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Rejects an empty niyat and a niyat that already names a stored khatm. Only the exact empty
     * string counts as empty, so a niyat made only of spaces passes this check. Also assigns the
     * db field as a side effect.
     */
    protected void hasError() throws Exception {
        if (edt_niyat.getText().toString().equalsIgnoreCase("")) {
            throw new Exception(getString(R.string.نیت_خالی_است));
        }
        db = new KhatmQuranDB(this);
        if (db.existKhatm(edt_niyat.getText().toString())) {
            throw new Exception(getString(R.string.نیت_قبلا_ثبت_شده));
        }
    }


}
