/*
 * Lists the user's personal khatms and opens the screen for adding one. refresh() rebuilds
 * rootLayout from KhatmDB with one KhatmView per niyat, and shows txtEmpty only when there is
 * none. The add button starts AddKhatmQuranShakhsiActivity with REQUESTCODE. A reply carrying
 * RESULTCODE shows the returned message and rebuilds the list. The static isCreateKhatm flag is
 * set by createKhatmClickListener, and cleared on create and on every result.
 */
package dev.jalvirex.khatm.Quran;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import dev.jalvirex.khatm.DataBase.DataBaseShakhsi.KhatmDB;
import dev.jalvirex.khatm.View.View.KhatmView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;

public class KhatmShakhsiActivity extends AppCompatActivity {

    private LinearLayout rootLayout;
    private TextView txtEmpty;

    public static boolean isCreateKhatm = false;

    /**
     * Public request and result codes shared with the add and edit screens, which reply with
     * RESULTCODE after saving.
     */
    public static int REQUESTCODE=1023;
    public static int RESULTCODE=1253;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (G.isFullscreen) {

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.khatm_activity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        init();
        isCreateKhatm=false;
    }

    private void init() {
        rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
        txtEmpty = (TextView) findViewById(R.id.txt_empty);
        refresh();
        btnAddQuranShakhsiClickListener();
    }

    public void btnAddQuranShakhsiClickListener() {
        Button button = (Button) findViewById(R.id.btnAddQuranShakhsi);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(KhatmShakhsiActivity.this, AddKhatmQuranShakhsiActivity.class);
                startActivityForResult(intent,REQUESTCODE);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public void createKhatmClickListener(View view) {
        isCreateKhatm = true;
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isCreateKhatm = false;
        // Both codes must match for the list to be rebuilt. Any other result only checks whether
        // the stored list is empty, and shows the empty text if it is.
        if (resultCode == RESULTCODE && requestCode==REQUESTCODE) {
            if(data!=null)
            if (data.hasExtra("message")) {
                Toast.makeText(G.context, data.getExtras().getString("message"), Toast.LENGTH_SHORT).show();
            }
            refresh();
        } else {
            KhatmDB db = new KhatmDB(KhatmShakhsiActivity.this);
            if(db.getAllKhatms().size()==0)
                txtEmpty.setVisibility(View.VISIBLE);

        }

    }



    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * removeAllViews also removes txtEmpty, so it is added back and made visible first, then
     * hidden once any niyat exists.
     */
    private void refresh() {
        rootLayout.removeAllViews();
        rootLayout.addView(txtEmpty);
        txtEmpty.setVisibility(View.VISIBLE);
        KhatmDB db = new KhatmDB(KhatmShakhsiActivity.this);
        for (String niat : db.getAllKhatms()) {
            findViewById(R.id.txt_empty).setVisibility(View.GONE);
            KhatmView khatmView = new KhatmView(KhatmShakhsiActivity.this, niat, db.getType(niat));
            // Inserting at index 0 keeps txtEmpty last and puts later niyats on top. For example,
            // [A, B] is shown as B, A.
            rootLayout.addView(khatmView, 0);
        }
    }
}
