/*
 * Lets the user pick a start and an end position for audio playback and a repeat count, then hands
 * them back to the caller as an activity result. The start comes from the launching intent. The
 * end is either one of four presets derived from the start (end of page, sura, hizb or juz) or a
 * position picked in NavigationActivity. refreshState highlights the active preset and saves its
 * number as activeCurrent, and the next launch reads that value to choose its default end.
 * Confirming returns FromSuraye, ToSuraye and RepeatRange, while the resume button closes without
 * setting a result and resumes G.player.
 */
package ir.drararia.SmartQuran2.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.model.QuranAye;

public class PlayRangeActivity extends Activity {

    public Button	    btnFrom;
    public Button	    btnTo;
    public Button	  btnResumeLast;
    /**
     * Six-character position codes. fromSuraye keeps its default only when the intent has no
     * extras. toSuraye keeps its default when the saved preset is not 1 to 4 and no ToSuraye extra
     * is passed.
     */
    public String	            fromSuraye	= "001001";
    public String	            toSuraye	= "114006";
    Boolean                 resumeable = false;
    /**
     * Read while the instance is constructed, before onCreate calls G.loadPrefrences, so
     * G.preferences must already be set by then. Values 1 to 4 select a preset end, and 0 means a
     * hand-picked end.
     */
    int activeCurrent = G.preferences.getInt("activeCurrent", 1);
    public TextView	    txtFromAye;
    public TextView	    txtToAye;
    RelativeLayout          panNav;
    public Button	    btnCurrentPage;
    public Button	    btnCurrentSure;
    public Button	    btnCurrentHizb;
    public Button	    btnCurrentJuz;
    public Spinner		    spinRepeatRange;
    private Activity activity = this;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        G.loadPrefrences(this);
        if (G.isFullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Must run before setContentView, because the framework only accepts window features
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.play_range_activity);
        panNav = (RelativeLayout) findViewById(R.id.panNav);
        TextView txtDialogHeader = (TextView) findViewById(R.id.txtDialogHeader);
        txtDialogHeader.setText(getString(R.string.محدوده_پخش_صوت));

        // When extras exist, FromSuraye and Resumeable are read from them, and a missing
        // Resumeable reads as false.
        Bundle extras = getIntent().getExtras();
        if(extras != null ) {
            fromSuraye = extras.getString("FromSuraye");
            resumeable = extras.getBoolean("Resumeable");
        }

        btnCurrentPage = (Button)findViewById(R.id.btnCurrentPage);
        btnCurrentPage.setText(getString(R.string.پایان) + "\n" + getString(R.string.صفحه));
        // Each of the four preset buttons sets the end to the last position of the page, sura,
        // hizb or juz that contains the current start, shows its title, and highlights itself
        // through refreshState, which also saves the choice. These listeners only run after
        // onCreate has assigned txtToAye.
        btnCurrentPage.setOnClickListener(new OnClickListener() {
            public void onClick(final View v) {
                toSuraye = QuranAye.getMaxByPage(activity,fromSuraye);
                txtToAye.setText(QuranAye.getSurayeTitleSpan(activity,toSuraye));
                refreshState(1);
            }
        });

        btnCurrentSure = (Button)findViewById(R.id.btnCurrentSure);
        btnCurrentSure.setText(getString(R.string.پایان) + "\n" + getString(R.string.سوره));
        btnCurrentSure.setOnClickListener(new OnClickListener() {
            public void onClick(final View v) {
                toSuraye = QuranAye.getMaxBySure(activity,fromSuraye);
                txtToAye.setText(QuranAye.getSurayeTitleSpan(activity,toSuraye));
                refreshState(2);
            }
        });

        btnCurrentHizb = (Button)findViewById(R.id.btnCurrentHizb);
        btnCurrentHizb.setText(getString(R.string.پایان) + "\n" + getString(R.string.حزب));
        btnCurrentHizb.setOnClickListener(new OnClickListener() {
            public void onClick(final View v) {
                toSuraye = QuranAye.getMaxByHizb(activity,fromSuraye);
                txtToAye.setText(QuranAye.getSurayeTitleSpan(activity,toSuraye));
                refreshState(3);
            }
        });

        btnCurrentJuz = (Button)findViewById(R.id.btnCurrentJuz);
        btnCurrentJuz.setText(getString(R.string.پایان) + "\n" + getString(R.string.جز));
        btnCurrentJuz.setOnClickListener(new OnClickListener() {
            public void onClick(final View v) {
                toSuraye = QuranAye.getMaxByJuz(activity,fromSuraye);
                txtToAye.setText(QuranAye.getSurayeTitleSpan(activity,toSuraye));
                refreshState(4);
            }
        });

        // Picks the default end from the saved preset, and for 0 or any other value toSuraye keeps
        // its default. For example, a saved 2 makes the end the last position of the sura
        // containing fromSuraye.
        switch (activeCurrent) {
            case 1:
               toSuraye = QuranAye.getMaxByPage(activity,fromSuraye);
              break;
            case 2:
                toSuraye = QuranAye.getMaxBySure(activity,fromSuraye);
                break;
            case 3:
                toSuraye = QuranAye.getMaxByHizb(activity,fromSuraye);
                break;
            case 4:
                toSuraye = QuranAye.getMaxByJuz(activity,fromSuraye);
                break;
        }

        // An explicit ToSuraye extra overrides the preset and clears the highlight by setting
        // activeCurrent to 0. With no extras at all, extras is null, the call throws, and the
        // empty catch leaves the preset end in place.
        try{
            if(extras.getString("ToSuraye") != null){
                activeCurrent = 0;
                toSuraye = extras.getString("ToSuraye");
            }
        }catch (Exception ex){}
        // Runs after the four preset buttons are looked up, since refreshState colours them. It
        // also saves activeCurrent again, so an explicit end stores 0.
        refreshState(activeCurrent);

        btnFrom = (Button)findViewById(R.id.btnFrom);
        // Opens the picker at the current start, and the chosen position comes back through
        // onActivityResult with request code 701.
        btnFrom.setOnClickListener(new OnClickListener() {
            public void onClick(final View v) {
                Intent intent = new Intent(PlayRangeActivity.this, NavigationActivity.class);
                intent.putExtra("Suraye", fromSuraye);
                startActivityForResult(intent, 701);
            }
        });

        btnTo = (Button)findViewById(R.id.btnTo);
        // Opens the picker at the current end with request code 702 and saves activeCurrent as 0
        // right away, before the picker returns. onActivityResult then recomputes and saves the
        // preset only if the user confirms a position.
        btnTo.setOnClickListener(new OnClickListener() {
            public void onClick(final View v) {
                Intent intent = new Intent(PlayRangeActivity.this, NavigationActivity.class);
                intent.putExtra("Suraye", toSuraye);
                startActivityForResult(intent, 702);
                Editor pref = G.preferences.edit();
                pref.putInt("activeCurrent", 0);
                pref.apply();
            }
        });


        spinRepeatRange = (Spinner)findViewById(R.id.spinRepeatRange);

        txtFromAye = (TextView)findViewById(R.id.txtFromAye);
        txtToAye = (TextView)findViewById(R.id.txtToAye);

        // Both titles are set only here, after the start and end have been settled from the extras
        // and the saved preset.
        txtFromAye.setText(QuranAye.getSurayeTitleSpan(activity,fromSuraye));
        txtToAye.setText(QuranAye.getSurayeTitleSpan(activity,toSuraye));

        // Tapping either title does exactly what its button does.
        txtFromAye.setOnClickListener(new OnClickListener() {
            public void onClick(final View v) {
                btnFrom.performClick();
            }
        });

        txtToAye.setOnClickListener(new OnClickListener() {
            public void onClick(final View v) {
                btnTo.performClick();
            }
        });

        String[] repeatItems = getResources().getStringArray(R.array.repeatTitles);
        // getDropDownView also calls super.getView, so the rows of the open list use the same
        // spinner_item layout as the closed spinner.
        ArrayAdapter<String> repeatAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, repeatItems) {

            public View getView(int position, View convertView, ViewGroup parent) {
                TextView TV =  (TextView) super.getView(position, convertView, parent);
                return TV;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView TV =  (TextView) super.getView(position, convertView, parent);
                return TV;
            }

        };
        (spinRepeatRange).setAdapter(repeatAdapter);
        // RepeatRange is stored one-based while spinner positions are zero-based. The default 1
        // selects position 0, and picking position 2 saves 3.
        spinRepeatRange.setSelection(G.preferences.getInt("RepeatRange", 1) - 1);

        // Every selection writes the count straight to preferences, so it persists even if the
        // dialog is closed without confirming.
        spinRepeatRange.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                Editor edit = G.preferences.edit();
                edit.putInt("RepeatRange", spinRepeatRange.getSelectedItemPosition() + 1);
                edit.apply();
            }
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });


        btnResumeLast = (Button)findViewById(R.id.btnResumeLast);
        // The resume button only appears when the caller passed Resumeable as true.
        if(resumeable)
            btnResumeLast.setVisibility(View.VISIBLE);
        else
            btnResumeLast.setVisibility(View.GONE);

        // Closes without calling setResult, so the caller receives RESULT_CANCELED, and resumes
        // the shared player instead of starting a new range.
        btnResumeLast.setOnClickListener(new OnClickListener() {
            public void onClick(final View v) {
                finish();
                G.player.resumePlayer();
            }
        });

        Button btnOK = (Button)findViewById(R.id.btnOK);
        // Returns the chosen range to the caller. RepeatRange goes back as a string: ArrayAdapter
        // item ids equal positions, so the third item gives id 2 and the string "3", which matches
        // the one-based value saved in preferences.
        btnOK.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent _data = new Intent();
                _data.putExtra("FromSuraye", fromSuraye);
                _data.putExtra("ToSuraye", toSuraye);
                _data.putExtra("RepeatRange", String.valueOf(spinRepeatRange.getSelectedItemId()+1));

                setResult(RESULT_OK, _data);
                finish();
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 701:
                    fromSuraye = data.getStringExtra("Suraye");
                    txtFromAye.setText(QuranAye.getSurayeTitleSpan(activity,fromSuraye));
                    break;
                case 702:
                    toSuraye = data.getStringExtra("Suraye");
                    txtToAye.setText(QuranAye.getSurayeTitleSpan(activity,toSuraye));
                    // Compares the picked end with each preset computed from the current start, in
                    // the order page, sura, hizb, juz, and highlights the first match, or none if
                    // nothing matches. If the picked end is both the end of the page and the end
                    // of the sura, the page button wins.
                    if(toSuraye.equals(QuranAye.getMaxByPage(activity,fromSuraye))){
                        refreshState(1);
                    }else if(toSuraye.equals(QuranAye.getMaxBySure(activity,fromSuraye))){
                        refreshState(2);
                    }else if(toSuraye.equals(QuranAye.getMaxByHizb(activity,fromSuraye))){
                        refreshState(3);
                    }else if(toSuraye.equals(QuranAye.getMaxByJuz(activity,fromSuraye))){
                        refreshState(4);
                    }else
                        refreshState(0);
                    break;
            }
        }
    }

    /**
     * Gives the accent colour to the button for type 1 to 4 and WarmWhite to the other three, and
     * any other type, such as 0, leaves all four WarmWhite. The type is then saved as
     * activeCurrent, which the next launch reads to choose its default end.
     */
    private void refreshState(int type){
        switch (type){
            case 1:
                btnCurrentPage.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                btnCurrentSure.setBackgroundColor(getResources().getColor(R.color.WarmWhite));
                btnCurrentHizb.setBackgroundColor(getResources().getColor(R.color.WarmWhite));
                btnCurrentJuz.setBackgroundColor(getResources().getColor(R.color.WarmWhite));
                break;
            case 2:
                btnCurrentPage.setBackgroundColor(getResources().getColor(R.color.WarmWhite));
                btnCurrentSure.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                btnCurrentHizb.setBackgroundColor(getResources().getColor(R.color.WarmWhite));
                btnCurrentJuz.setBackgroundColor(getResources().getColor(R.color.WarmWhite));
                break;
            case 3:
                btnCurrentPage.setBackgroundColor(getResources().getColor(R.color.WarmWhite));
                btnCurrentSure.setBackgroundColor(getResources().getColor(R.color.WarmWhite));
                btnCurrentHizb.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                btnCurrentJuz.setBackgroundColor(getResources().getColor(R.color.WarmWhite));
                break;
            case 4:
                btnCurrentPage.setBackgroundColor(getResources().getColor(R.color.WarmWhite));
                btnCurrentSure.setBackgroundColor(getResources().getColor(R.color.WarmWhite));
                btnCurrentHizb.setBackgroundColor(getResources().getColor(R.color.WarmWhite));
                btnCurrentJuz.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                break;
            default:
                btnCurrentPage.setBackgroundColor(getResources().getColor(R.color.WarmWhite));
                btnCurrentSure.setBackgroundColor(getResources().getColor(R.color.WarmWhite));
                btnCurrentHizb.setBackgroundColor(getResources().getColor(R.color.WarmWhite));
                btnCurrentJuz.setBackgroundColor(getResources().getColor(R.color.WarmWhite));
        }
        Editor edit = G.preferences.edit();
        edit.putInt("activeCurrent", type);
        edit.apply();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so the views this activity inflates pass through
        // its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
