/*
 * Shows the reminder screen for one khatm whose niat arrives as an intent extra, and computes
 * where that khatm's reading portion for today begins and ends. onCreate shows the niat and a
 * title from GheraatList.getGheraat, and the button opens a dialog holding a fresh GheraatList;
 * closing that list refreshes the title. The two static methods share one calculation: the days
 * since the khatm's start, counted in whole weeks for a weekly period, times the period value,
 * plus one, give a portion number that Quran turns into a sura and aye string. They match
 * GheraatActivity's pair with the day fixed at offset 0, the offset that class treats as today.
 */
package dev.jalvirex.khatm.Alarm;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import dev.jalvirex.khatm.DataBase.DataBaseShakhsi.KhatmQuranDB;
import dev.jalvirex.khatm.DataBase.Quran.Quran;
import dev.jalvirex.khatm.PersianDate.PersianDate;
import dev.jalvirex.khatm.Quran.KhatmShakhsiActivity;
import dev.jalvirex.khatm.View.Gheraat.GheraatList;
import dev.jalvirex.khatm.View.Gheraat.PersianCalendar;
import dev.jalvirex.khatm.View.MyDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.model.QuranAye;

public class AlarmActivity extends AppCompatActivity {

    private Button btn_gheraat;
    private TextView txtTitle;
    private TextView txtNiat;
    private String niat = "";

    /**
     * Returns the sura:aye text where today's portion ends, or a status message. The day used is
     * offset 0 or the end date's offset, whichever is smaller, so days past the end are treated as
     * the end date.
     */
    public static String getToSuraye(Context context, String niat) {
        KhatmQuranDB khatmQuranDB = new KhatmQuranDB(context);
        khatmQuranDB.setKhatm(niat);
        Quran quran = new Quran(context);
        String[] accordingArray = context.getResources().getStringArray(R.array.accordingArray);
        PersianDate startDate = new PersianDate(khatmQuranDB.getStartDate());
        PersianDate endDate = new PersianDate(khatmQuranDB.getEndDate());
        PersianDate nowDate = new PersianDate(Math.min(endDate.getOffset(), 0));
        if (nowDate.getOffset() < startDate.getOffset()) {
            return "ختم هنوز شروع نشده است";
        }
        int dayPerWeek = khatmQuranDB.getPeriod().equalsIgnoreCase(
                context.getResources().getStringArray(R.array.period)[0]
        ) ? 7 : 1;
        // Whole weeks are counted before multiplying, as in the weekly preview. Weekly with period
        // value 2, 10 days in: 2*(10/7)+1 = 3. Daily with value 3, 2 days in: 3*(2/1)+1 = 7.
        int number = khatmQuranDB.getPeriodValue() * ((nowDate.getOffset() - startDate.getOffset()) / dayPerWeek) + 1;
        Log.d("test", "number = " + number);
        // The day difference cannot be negative after the check above, so the number only drops to
        // zero or below when the period value is negative.
        if (number <= 0) {
            return "زمان شروع ختم : " + startDate.getDateNumber();
        }
        // Maps the khatm's according setting to a Quran unit type by its index in accordingArray:
        // index 0 gives 1, 1 gives 3, 2 gives 4 and 3 gives 5, and an unmatched value keeps 1.
        int type = 1;
        if (khatmQuranDB.getAccording().equalsIgnoreCase(accordingArray[0])) {
            type = 1;
        } else if (khatmQuranDB.getAccording().equalsIgnoreCase(accordingArray[1])) {
            type = 3;
        } else if (khatmQuranDB.getAccording().equalsIgnoreCase(accordingArray[2])) {
            type = 4;
        } else if (khatmQuranDB.getAccording().equalsIgnoreCase(accordingArray[3])) {
            type = 5;
        }
        // The end is taken from the following portion. The code sets portion number plus period
        // value, then sets that position's get(1) minus one with type 1. For example, daily with
        // value 2 and three days in, the number is 7 and portion 9 is located.
        quran.set(number, type);
        quran.set(number + khatmQuranDB.getPeriodValue(), type);
        quran.set(quran.get(1) - 1, 1);
        return QuranAye.SureAye2suraye(quran.getSoorehNumber(), quran.getAyehOfSooreh());
    }

    /**
     * Returns where today's portion starts. It uses the same day, period and type rules as
     * getToSuraye but reads the position of the portion number itself.
     */
    public static String getFromSuraye(Context context, String niat) {
        KhatmQuranDB khatmQuranDB = new KhatmQuranDB(context);
        khatmQuranDB.setKhatm(niat);
        Quran quran = new Quran(context);
        String[] accordingArray = context.getResources().getStringArray(R.array.accordingArray);
        PersianDate startDate = new PersianDate(khatmQuranDB.getStartDate());
        PersianDate endDate = new PersianDate(khatmQuranDB.getEndDate());
        PersianDate nowDate = new PersianDate(Math.min(endDate.getOffset(), 0));
        if (nowDate.getOffset() < startDate.getOffset()) {
            return "ختم هنوز شروع نشده است";
        }
        int dayPerWeek = khatmQuranDB.getPeriod().equalsIgnoreCase(
                context.getResources().getStringArray(R.array.period)[0]
        ) ? 7 : 1;
        int number = khatmQuranDB.getPeriodValue() * ((nowDate.getOffset() - startDate.getOffset()) / dayPerWeek) + 1;
        Log.d("test", "number = " + number);
        if (number <= 0) {
            return "زمان شروع ختم : " + startDate.getDateNumber();
        }
        int type = 1;
        if (khatmQuranDB.getAccording().equalsIgnoreCase(accordingArray[0])) {
            type = 1;
        } else if (khatmQuranDB.getAccording().equalsIgnoreCase(accordingArray[1])) {
            type = 3;
        } else if (khatmQuranDB.getAccording().equalsIgnoreCase(accordingArray[2])) {
            type = 4;
        } else if (khatmQuranDB.getAccording().equalsIgnoreCase(accordingArray[3])) {
            type = 5;
        }
        quran.set(number, type);
        return QuranAye.SureAye2suraye(quran.getSoorehNumber(), quran.getAyehOfSooreh());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Without a niat extra the layout is shown, but no views are bound and no listeners are
        // set.
        if (!getIntent().hasExtra("niat"))
            return;
        btn_gheraat = findViewById(R.id.btn_gheraat);
        txtTitle = findViewById(R.id.txtTitle);
        txtNiat = findViewById(R.id.txtNiat);
        niat = getIntent().getExtras().getString("niat");
        txtNiat.setText(niat);
        // Each press builds a new dialog and GheraatList for this niat. When the list signals
        // cancel, the dialog closes and the title is recomputed so edits in the list show.
        // Cancelling the dialog forwards to gheraatList.cancel(). Android runs that listener for
        // dialog.cancel() too.
        btn_gheraat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final MyDialog dialog = new MyDialog(AlarmActivity.this);
                final GheraatList gheraatList = new GheraatList(AlarmActivity.this, niat);
                gheraatList.setOnCancelView(new PersianCalendar.OnCancelView() {
                    @Override
                    public void onCancel() {
                        dialog.cancel();
                        txtTitle.setText(
                                GheraatList.getGheraat(AlarmActivity.this, niat)
                        );
                    }
                });


                dialog.setContentView(gheraatList);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        gheraatList.cancel();
                    }
                });
                dialog.setPosition(23);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialog.show();

            }
        });

        txtTitle.setText(
                GheraatList.getGheraat(AlarmActivity.this, niat)
        );

    }

    /**
     * Hands KhatmShakhsiActivity.RESULTCODE to a caller that started this screen for a result,
     * then closes.
     */
    @Override
    public void onBackPressed() {
        setResult(KhatmShakhsiActivity.RESULTCODE);
        finish();
    }

    /**
     * Wraps the base context so ViewPump can intercept view inflation for this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
