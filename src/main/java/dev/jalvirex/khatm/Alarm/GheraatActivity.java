/*
 * Shows one khatm's reading screen, opened with the niat as an extra, with a calendar list of days
 * and a node panel that opens the Quran page viewer at the chosen day's portion. Choosing a day
 * rewires the node's show-page button to start PageActivity with a from:to position built by the
 * two static methods for that day's offset. Today is selected during onCreate, so the button works
 * at once. A separate button opens a dialog with its own GheraatList, and closing that list
 * refreshes the title from GheraatList.getGheraat.
 */
package dev.jalvirex.khatm.Alarm;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import dev.jalvirex.khatm.View.Gheraat.GheraatNode;
import dev.jalvirex.khatm.View.Gheraat.PersianCalendar;
import dev.jalvirex.khatm.View.MyDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.model.QuranAye;
import ir.drararia.SmartQuran2.page.PageActivity;

public class GheraatActivity extends AppCompatActivity {

    private Button btn_gheraat;
    private TextView txtTitle;
    private TextView txtNiat;
    private String niat = "";
    private GheraatList gheraatList;
    private GheraatNode gheraatNode;

    /**
     * Returns the sura:aye text where the portion for the given day offset ends, or a status
     * message. The day is clamped by taking the smaller of it and the end date's offset, so any
     * later day reports the end date's portion.
     */
    public static String getToSuraye(Context context, String niat, int date) {
        KhatmQuranDB khatmQuranDB = new KhatmQuranDB(context);
        khatmQuranDB.setKhatm(niat);
        Quran quran = new Quran(context);
        String[] accordingArray = context.getResources().getStringArray(R.array.accordingArray);
        PersianDate startDate = new PersianDate(khatmQuranDB.getStartDate());
        PersianDate endDate = new PersianDate(khatmQuranDB.getEndDate());
        PersianDate nowDate = new PersianDate(Math.min(endDate.getOffset(), date));
        if (nowDate.getOffset() < startDate.getOffset()) {
            return "ختم هنوز شروع نشده است";
        }
        int dayPerWeek = khatmQuranDB.getPeriod().equalsIgnoreCase(
                context.getResources().getStringArray(R.array.period)[0]
        ) ? 7 : 1;
        // Daily with period value 5, four days after the start: 5*(4/1)+1 = 21. Weekly with value
        // 1, 13 days in: 1*(13/7)+1 = 2.
        int number = khatmQuranDB.getPeriodValue() * ((nowDate.getOffset() - startDate.getOffset()) / dayPerWeek) + 1;
        Log.d("test", "number = " + number);
        // The day difference cannot be negative after the start check, so this branch is reached
        // only with a negative period value.
        if (number <= 0) {
            return "زمان شروع ختم : " + startDate.getDateNumber();
        }
        // Index 0 of accordingArray gives type 1, index 1 gives 3, index 2 gives 4 and index 3
        // gives 5. An unmatched setting keeps 1.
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
        // Weekly with value 1 and 13 days in, the number is 2. Portion 3 is then located, and the
        // position is set to its get(1) minus one with type 1, so the end is taken relative to
        // where the next portion starts.
        quran.set(number, type);
        quran.set(number + khatmQuranDB.getPeriodValue(), type);
        quran.set(quran.get(1) - 1, 1);
        return QuranAye.SureAye2suraye(quran.getSoorehNumber(), quran.getAyehOfSooreh());
    }

    /**
     * Returns where the given day's portion starts, reading the position of the portion number
     * itself under the same clamping, period and type rules. Together with getToSuraye it forms
     * the from:to range handed to PageActivity.
     */
    public static String getFromSuraye(Context context, String niat, int date) {
        KhatmQuranDB khatmQuranDB = new KhatmQuranDB(context);
        khatmQuranDB.setKhatm(niat);
        Quran quran = new Quran(context);
        String[] accordingArray = context.getResources().getStringArray(R.array.accordingArray);
        PersianDate startDate = new PersianDate(khatmQuranDB.getStartDate());
        PersianDate endDate = new PersianDate(khatmQuranDB.getEndDate());
        PersianDate nowDate = new PersianDate(Math.min(endDate.getOffset(), date));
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

        // Without a niat extra nothing below is bound or wired.
        if (!getIntent().hasExtra("niat"))
            return;
        btn_gheraat = findViewById(R.id.btn_gheraat);
        txtTitle = findViewById(R.id.txtTitle);
        txtNiat = findViewById(R.id.txtNiat);
        niat = getIntent().getExtras().getString("niat");
        txtNiat.setText(niat);
        // The list and node come from the layout. The list gets the niat and the node before
        // today's day view is clicked, and that click depends on them.
        gheraatList = findViewById(R.id.gheraat_list);
        gheraatList.setNiat(niat);
        gheraatNode = findViewById(R.id.gheraat_node);
        gheraatList.setGheraatNode(gheraatNode);
        gheraatList.setOnDayClickListener(new PersianCalendar.OnDayOfCalenderClickListener() {
            @Override
            public void onClick(PersianCalendar.PersianDay day) {
                // The button listener is replaced on each day click, so it always opens the latest
                // chosen day. It keeps that day's offset and computes both ends only when pressed,
                // joining them as from + ":" + to, with Select set to true.
                gheraatNode.setOnBtnShowSafheClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(GheraatActivity.this, PageActivity.class);
                        intent.putExtra("Pos",
                                getFromSuraye(
                                        GheraatActivity.this,
                                        niat,
                                        day.getDate().getOffset()
                                ) + ":" + getToSuraye(
                                        GheraatActivity.this,
                                        niat,
                                        day.getDate().getOffset()
                                )
                        );
                        intent.putExtra("Select", true);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
                    }
                });
            }
        });
        // select today
        gheraatList.getDay(new PersianDate(0).getDay()).getDayView().callOnClick();
        // This local GheraatList shadows the field, so the dialog gets its own list and the
        // on-screen one is untouched. Closing the list closes the dialog and recomputes the title.
        // Cancelling the dialog, including through that dialog.cancel(), forwards to the list's
        // cancel().
        btn_gheraat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final MyDialog dialog = new MyDialog(GheraatActivity.this);
                final GheraatList gheraatList = new GheraatList(GheraatActivity.this, niat);
                gheraatList.setOnCancelView(new PersianCalendar.OnCancelView() {
                    @Override
                    public void onCancel() {
                        dialog.cancel();
                        txtTitle.setText(
                                GheraatList.getGheraat(GheraatActivity.this, niat)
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
                GheraatList.getGheraat(GheraatActivity.this, niat)
        );
    }

    /**
     * Hands KhatmShakhsiActivity.RESULTCODE to a caller that started this screen for a result.
     */
    @Override
    public void onBackPressed() {
        setResult(KhatmShakhsiActivity.RESULTCODE);
        finish();
    }

    /**
     * Lets ViewPump intercept view inflation for this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
