/*
 * Edits the reminder settings of an existing Quran khatm by reusing the reminder screen it
 * extends. init loads the khatm named by the "niat" extra into the inherited db and fills in its
 * times, days, event and the reminder checkbox. Saving writes these back through saveData,
 * commits, sets the alarm again and returns RESULTCODE with an edited message.
 */
package dev.jalvirex.khatm.Quran;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import dev.jalvirex.khatm.Alarm.MyAlarmManager;
import dev.jalvirex.khatm.DataBase.DataBaseShakhsi.KhatmQuranDB;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;

public class EditQuranYadAvariActivity extends QuranYadAvariActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void init() {
        // Sets the fullscreen flag before the superclass setup runs.
        if (G.isFullscreen) {

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }




        super.init();
        // Without a "niat" extra, nothing is loaded and the inherited defaults stay in place.
        if (getIntent().hasExtra("niat")) {
            niat_text = getIntent().getExtras().getString("niat");
            db.setKhatm(niat_text);


            // The checkbox starts checked and is cleared as soon as any of the five stored times
            // is non-empty. A checked box therefore means no reminder time was stored. The loop
            // expects getTimes to return at least five entries.
            chBx_yadAvari.setChecked(true);
            String[] times=db.getTimes();
            for (int i=0;i<5;i++){
                if (!times[i].equalsIgnoreCase("")){
                    chBx_yadAvari.setChecked(false);
                }
                timeSelector[i].setTime(times[i]);
            }

            multiS_days.setSelectedAsBoolean(db.getDays());

            path = db.getPath();
            String[] event=getResources().getStringArray(R.array.event_soti);
            needFind=false;
            // Selects the event whose label matches the stored one; if several labels match, the
            // last one wins.
            for (int i=0;i<event.length;i++){
                if(event[i].equalsIgnoreCase(db.getEventYadAvari())){
                    spn_event.setSelection(i);
                }
            }
            // Toggle twice so the checkbox ends in its current state after a change
            chBx_yadAvari.setChecked(!chBx_yadAvari.isChecked());
            chBx_yadAvari.setChecked(!chBx_yadAvari.isChecked());

        }


    }

    /**
     * Any exception, including the validation messages thrown by saveData, is shown as a toast and
     * the screen stays open. Only a successful commit sets the alarm and returns the result.
     */
    @Override
    public void btnSaveYadAvariClicked(View view) {
        try {
            KhatmQuranDB db=saveData();
            db.commit();
            MyAlarmManager myAlarmManager=new MyAlarmManager(this,db.getNiat(),MyAlarmManager.TYPE_QURAN);
            myAlarmManager.setAlarm();
            Intent intent=new Intent();
            intent.putExtra("message", db.getNiat()+" "+getString(R.string.ویرایش_شد));
            setResult(KhatmShakhsiActivity.RESULTCODE,intent);
            finish();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The niyat loaded in init is written back. An unchecked box means reminders are on: five
     * times, the event, path and days are validated and stored. A checked box clears all of them.
     */
    @Override
    protected KhatmQuranDB saveData() throws Exception {
        db.setNiat(niat_text);
        if (!chBx_yadAvari.isChecked()) {
            db.setTimes(new String[]{timeSelector[0].getStringTime(),
                    timeSelector[1].getStringTime(),
                    timeSelector[2].getStringTime(),
                    timeSelector[3].getStringTime(),
                    timeSelector[4].getStringTime()});

            // Starts true and stays true only if all five times are "". For example, {"", "08:00",
            // "", "", ""} gives false.
            boolean isEmpty = !chBx_yadAvari.isChecked();
            for (String time : db.getTimes()) {
                isEmpty &= time.equalsIgnoreCase("");
            }
            if (isEmpty) throw new Exception(getString(R.string.هیج_ساعتی_انتخاب_نشده));

            db.setEventYadAvari(spn_event.getSelectedItem().toString());

            db.setPath(path);
            // Despite its name, this stays true only when no day is selected, and in that case the
            // save is refused.
            boolean isAnyDaySelected = !chBx_yadAvari.isChecked();
            for (boolean b : multiS_days.getSelectedAsBoolean()) {
                isAnyDaySelected &= !b;
            }
            if (isAnyDaySelected) throw new Exception(getString(R.string.هیچ_روزی_انتخاب_نشده));
            db.setDays(multiS_days.getSelectedAsBoolean());
            db.setNumberOfAlarm(1);
        } else {
            db.setTimes(new String[]{"", "", "", "", ""});
            db.setEventYadAvari("");
            db.setPath("");
            // Seven false flags, one per day, clear the day selection.
            db.setDays(new boolean[]{false, false, false, false, false, false, false});
            db.setNumberOfAlarm(1);
        }

        return db;
    }



    @Override
    public void onBackPressed() {
        // Closes without setting a result, so nothing is saved.
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
