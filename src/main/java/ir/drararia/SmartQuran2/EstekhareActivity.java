/*
 * Runs a random page draw: the draw button picks an odd page number and fills the result texts
 * from Navigation, QuranAye and Estekhare lookups for that page. It then shows a short wait dialog
 * and swaps the before panel for the after panel. The chosen page is held in resPage, which the
 * share and show-result handlers read again. Those handlers therefore act on the latest draw, or
 * on page 1 before any draw or after repeat. A stored counter decides whether the help panel
 * appears on opening, and back or menu closes that panel before closing the screen.
 */
package ir.drararia.SmartQuran2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.Estekhare;
import ir.drararia.SmartQuran2.model.Navigation;
import ir.drararia.SmartQuran2.model.QuranAye;
import ir.drararia.SmartQuran2.page.PageActivity;

import java.util.ArrayList;
import java.util.Random;

public class EstekhareActivity extends Activity {

    Activity activity=this;

    /**
     * Page of the last draw; starts at 1 and is set back to 1 by the repeat button.
     */
    private int resPage=1;

    Button btnDo,btnRepeat,btnShare,btnShowResult;
    TextView txtRes, txtRes2;
    ScrollView panBefore,panAfter;
    TextView txtPage;
    LinearLayout pRight;
    LinearLayout pLeft;
    LinearLayout pBottom;
    LinearLayout pUp;
    LinearLayout pHelp;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);


        // View.setBackgroundResource skips a call whose id matches the one already set, so each
        // panel is cleared to 0 first to force its drawable to be loaded again for the new
        // configuration.
        pRight.setBackgroundResource(0);
        pRight.setBackgroundResource(R.drawable.bg6_6);

        pLeft.setBackgroundResource(0);
        pLeft.setBackgroundResource(R.drawable.bg4_4);

        pUp.setBackgroundResource(0);
        pUp.setBackgroundResource(R.drawable.bg2_2);

        pBottom.setBackgroundResource(0);
        pBottom.setBackgroundResource(R.drawable.bg8_8);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loads preferences into G before G.isFullscreen and G.preferences are read below.
        G.loadPrefrences(this);
        if(G.isFullscreen)
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.estekhare_activity);

        pHelp = (LinearLayout) findViewById(R.id.pHelp);
        // The stored count is 0 on the first opening and rises by one on each opening, so the help
        // panel shows by itself only on the second opening; other times it needs the btnTL button.
        int help=G.preferences.getInt("HELP_ESTEKHRE",0);
        if(help==1)
            pHelp.setVisibility(View.VISIBLE);
        else
            pHelp.setVisibility(View.GONE);

        help++;

        SharedPreferences.Editor editor = G.preferences.edit();

        editor.putInt("HELP_ESTEKHRE", help);

        editor.apply();

        Button btnTL=(Button) findViewById(R.id.btnTL);
        btnTL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pHelp.setVisibility(View.VISIBLE);
            }
        });

        // Kept in fields because onConfigurationChanged resets these panels' backgrounds.
        pRight = (LinearLayout) findViewById(R.id.panRight);
        pLeft = (LinearLayout) findViewById(R.id.panLeft);
        pUp = (LinearLayout) findViewById(R.id.panUp);
        pBottom = (LinearLayout) findViewById(R.id.panBottom);



        btnShare=(Button) findViewById(R.id.btnShare);
        btnDo=(Button) findViewById(R.id.btnDo);
        btnRepeat=(Button) findViewById(R.id.btnRepeat);
        btnShowResult=(Button) findViewById(R.id.btnShowResult);
        panAfter=(ScrollView) findViewById(R.id.panAfter);
        panBefore=(ScrollView) findViewById(R.id.panBefore);
        // Every opening starts on the before panel; the after panel appears only once a draw
        // finishes.
        panBefore.setVisibility(View.VISIBLE);
        panAfter.setVisibility(View.GONE);
        txtRes=(TextView) findViewById(R.id.txtRes);
        txtRes2=(TextView) findViewById(R.id.txtRes2);
        txtPage=(TextView) findViewById(R.id.txtPage);

        btnDo.setOnClickListener(view -> {

            // nextInt(302) gives 0 to 301, so the page is odd, from 1 to 603; for example 150
            // gives 150*2+1 = 301.
            resPage=new Random().nextInt(302)*2+1;

            Navigation item=Navigation.setPage(EstekhareActivity.this,resPage);

            // item.suraye from the navigation lookup keys both title lookups and the text shown in
            // txtRes2.
            txtPage.setText(QuranAye.getPageTitle(EstekhareActivity.this,item.suraye)+"\n"+
                    QuranAye.getSurayeTitle(EstekhareActivity.this,item.suraye));

            Estekhare itemEstekhare=Estekhare.getResult(EstekhareActivity.this,resPage);

            txtRes.setText(itemEstekhare.makarem);
            txtRes2.setText(QuranAye.getText(EstekhareActivity.this,item.suraye));

            final ProgressDialog progress=ProgressDialog.show(EstekhareActivity.this, "", getResources().getString(R.string.صبر_کنید),true);


            // The background task only waits so the dialog stays up briefly; the panel swap is
            // done in onPostExecute, which runs on the main thread.
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... arg0) {
                    long sleep=System.currentTimeMillis();

                    // Loops on elapsed time rather than one long sleep, so an interrupted sleep
                    // still leaves the full 700 ms wait.
                    while (System.currentTimeMillis()-sleep<700)
                    {
                        try {
                            Thread.sleep(100);
                        }
                        catch (InterruptedException e)
                        {}
                    }

                    progress.dismiss();

                    return true;
                }

                protected void onPostExecute(Boolean result) {
                    progress.dismiss();

                    panBefore.setVisibility(View.GONE);
                    panAfter.setVisibility(View.VISIBLE);
                }

            }.execute(null,null,null);
        });

        btnShare.setOnClickListener(view -> {
            // Recomputes the lookups from resPage instead of keeping the draw's results, so
            // sharing after repeat or before any draw uses page 1.
            Navigation item=Navigation.setPage(EstekhareActivity.this,resPage);

            Estekhare itemEstekhare=Estekhare.getResult(EstekhareActivity.this,resPage);
            ArrayList<String> list=new ArrayList<>();
            list.add(item.suraye);
            // The text joins the result title, the page number passed through
            // Utills.ReplaceAdadLocal, the makarem text, and QuranAye's share text for the single
            // suraye in the list.
            String text=getResources().getString(R.string.نتیجه_استخاره)+ Utills.ReplaceAdadLocal(" "+item.page)+":\n"+itemEstekhare.makarem+"\n\n\n"+QuranAye.getShareText(activity,list, 2);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.اشتراک_گذاری_از_طریق)));
        });


        btnRepeat.setOnClickListener(view -> {
            panBefore.setVisibility(View.VISIBLE);
            panAfter.setVisibility(View.GONE);

            // Resets the page so a later share or show-result without a new draw refers to page 1.
            resPage=1;
        });


        btnShowResult.setOnClickListener(view -> {
            Navigation item=Navigation.setPage(EstekhareActivity.this,resPage);

            String sur=item.suraye;

            Intent intent = new Intent(EstekhareActivity.this, PageActivity.class);

            // Opens the page view only when navigation returns a suraye; otherwise the tap does
            // nothing.
            if (sur != null) {
                intent.putExtra("Pos", sur);
                intent.putExtra("Select", false);

                startActivity(intent);
                overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);

            }
        });
    }


    @Override

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back and menu both close the help panel first if it is open, and otherwise close the
        // screen with the push-up animation; returning true stops the default key handling.
        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {

            if((pHelp.getVisibility()==View.VISIBLE))
            {
                pHelp.setVisibility(View.GONE);
            }
            else {
                finish();

                overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);

            }
            return true;

        }

        return super.onKeyDown(keyCode, event);

    }

    @java.lang.Override
    protected void attachBaseContext(android.content.Context newBase) {

        // Wraps the base context with ViewPump so its interceptors apply to the views this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

    }


}
