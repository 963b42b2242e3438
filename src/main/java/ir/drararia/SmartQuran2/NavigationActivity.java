/*
 * Lets the user pick a place in the text by juz, page, or sure and verse, keeps the four inputs
 * consistent, and returns the chosen verse, sure and page as the activity result. All widgets and
 * the last accepted values live in static fields so the static validators can reach them. Each
 * input is checked when it loses focus, or on OK if it still has focus. A valid entry goes through
 * Navigation, and setNavTextBox rewrites all four inputs; an invalid one shows a toast and
 * restores the last accepted value. run_cnt keeps programmatic spinner changes from resetting the
 * verse.
 */
package ir.drararia.SmartQuran2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import ir.drararia.SmartQuran2.cls.Navigation;
import ir.drararia.SmartQuran2.cls.Sure;
import ir.drararia.SmartQuran2.libs.Utills;

import java.util.ArrayList;

public class NavigationActivity extends Activity {
    /**
     * Starting verse and sure come from the launch extras; because they are static, they keep the
     * previous launch's values when no extras come.
     */
    public static int mAye;
    public static int mSure;
    public static EditText edtNavJuz, edtNavPage, edtNavAye;
    public static Spinner spinNavSure;
    /**
     * Counts spinner selection callbacks. A callback only acts when the count is above zero, so
     * the one fired after setAdapter is skipped.
     */
    public static int run_cnt = 0;

    /**
     * Last values accepted through setNavTextBox; the focus listeners compare against them and
     * restore them after a failed entry.
     */
    public static int preAye, prePage, preJuz, preSure;

    @Override
    protected void onStart() {
        super.onStart();
        // Publishes this activity in G as the current page activity.
        G.activityPage = this;
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_activity);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAye = extras.getInt("Aye");
            mSure = extras.getInt("Sure");
        }
        // Reset so the first selection callback, fired after the adapter is set, does not
        // overwrite the verse with 1.
        run_cnt = 0;

        edtNavJuz = (EditText) findViewById(R.id.edtNavJuz);
        edtNavPage = (EditText) findViewById(R.id.edtNavPage);
        spinNavSure = (Spinner) findViewById(R.id.sipnNavSure);
        edtNavAye = (EditText) findViewById(R.id.edtNavAye);

        LinearLayout nav_dialog_layout = (LinearLayout) findViewById(R.id.nav_dialog_layout);

        Utills.overrideFonts(G.context, nav_dialog_layout, G.fontDefault);

        final ArrayList<Sure> surelist = Sure.getSurelist();


        // Both views take names from surelist by position, so a spinner position is the sure
        // number minus one.
        ArrayAdapter<Sure> adapter = new ArrayAdapter<Sure>(this, android.R.layout.simple_spinner_item, surelist) {


            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setText(surelist.get(position).NameofSure);
                v.setTypeface(G.fontDefault);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                TextView v = (TextView) super.getView(position, convertView, parent);
                // The dropdown puts the sure number before the name, as in "2- " followed by the
                // name.
                v.setText(surelist.get(position).NumbOfSure + "- " + surelist.get(position).NameofSure);
                v.setTypeface(G.fontDefault);
                return v;
            }

        };
        spinNavSure.setAdapter(adapter);
        spinNavSure.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (run_cnt > 0) {
                    edtNavAye.setText("1");
                    // For an ArrayAdapter, getSelectedItemId returns the position, so adding 1
                    // gives the sure number. A user choice resets the verse to 1 and recomputes
                    // juz and page from that.
                    ayeChanged(String.valueOf(spinNavSure.getSelectedItemId() + 1), edtNavAye.getText().toString());
                }
                run_cnt += 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        edtNavAye.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {


                if (!hasFocus) {
                    // Only a value that differs from the last accepted one is checked; on failure
                    // the toast appears and preAye is written back.
                    if (!edtNavAye.getText().toString().equals(String.valueOf(preAye))) {
                        if (!ayeChanged(String.valueOf(spinNavSure.getSelectedItemId() + 1), edtNavAye.getText().toString())) {
                            Toast.makeText(G.context, getString(R.string.آیه_نامعتبر), Toast.LENGTH_SHORT).show();
                            edtNavAye.setText(String.valueOf(preAye));
                        }

                    }

                }

            }
        });
        // Falls back in three steps: the requested verse, then verse 1 of the same sure, then sure
        // 1 verse 1.
        if (!ayeChanged(String.valueOf(mSure), String.valueOf(mAye))) {
            if (!ayeChanged(String.valueOf(mSure), String.valueOf(1))) {
                ayeChanged("1", "1");
            }
        }


        edtNavPage.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {


                if (!hasFocus) {

                    // A failed page entry shows the page error toast and restores prePage; a valid
                    // one rewrites juz, sure and verse from the Navigation result.
                    if (!edtNavPage.getText().toString().equals(String.valueOf(prePage))) {
                        if (!pageChanged(edtNavPage.getText().toString())) {
                            Toast.makeText(G.context, getString(R.string.صفحه_نامعتبر), Toast.LENGTH_SHORT).show();
                            edtNavPage.setText(String.valueOf(prePage));
                        }

                    }

                }

            }
        });

        edtNavJuz.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {


                if (!hasFocus) {
                    if (!edtNavJuz.getText().toString().equals(String.valueOf(preJuz))) {
                        // A juz number goes through Navigation.setJuz, whose result supplies the
                        // page, sure and verse to show.
                        if (!juzChanged(edtNavJuz.getText().toString())) {
                            Toast.makeText(G.context, getString(R.string.جز_نامعتبر), Toast.LENGTH_SHORT).show();
                            edtNavJuz.setText(String.valueOf(preJuz));
                        }

                    }

                }

            }
        });
        // init
        edtNavAye.clearFocus();
        Button btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                boolean validate = true;
                // Only the field still holding focus is validated here, since the others were
                // checked when they lost focus. With no field focused, validate stays true.
                if (edtNavJuz.hasFocus()) {
                    validate = juzChanged(edtNavJuz.getText().toString());
                    if (!validate) {
                        Toast.makeText(G.context, getString(R.string.جز_نامعتبر), Toast.LENGTH_SHORT).show();
                    }
                } else if (edtNavPage.hasFocus()) {
                    validate = pageChanged(edtNavPage.getText().toString());
                    if (!validate) {
                        Toast.makeText(G.context, getString(R.string.صفحه_نامعتبر), Toast.LENGTH_SHORT).show();
                    }

                } else if (edtNavAye.hasFocus()) {
                    validate = ayeChanged(String.valueOf(spinNavSure.getSelectedItemId() + 1), edtNavAye.getText().toString());
                    if (!validate) {
                        Toast.makeText(G.context, getString(R.string.آیه_نامعتبر), Toast.LENGTH_SHORT).show();
                    }
                }
                if (validate) {
                    Intent returnIntent = new Intent();
                    // The extras are read back from the inputs, which setNavTextBox filled from
                    // the last accepted Navigation result; Sure is the spinner position plus 1.
                    returnIntent.putExtra("Aye", Integer.valueOf(edtNavAye.getText().toString()));
                    returnIntent.putExtra("Sure", Integer.valueOf(String.valueOf(spinNavSure.getSelectedItemId() + 1)));
                    returnIntent.putExtra("Page", Integer.valueOf(edtNavPage.getText().toString()));
                    setResult(RESULT_OK, returnIntent);
                    // The keyboard is hidden for all three text inputs before the activity
                    // finishes.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edtNavJuz.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(edtNavAye.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(edtNavPage.getWindowToken(), 0);
                    finish();
                }

            }
        });
    }

    /**
     * Returns true only when parseInt accepts the whole string: "12" passes, while "12a", " 12",
     * null and "99999999999" (which overflows int) all return false.
     */
    public static boolean isInteger(String s) {
        boolean b = false;
        try {
            Integer.parseInt(s);
            b = true;
        } catch (NumberFormatException | NullPointerException e) {
            b = false;
        }
        return b;
    }

    /**
     * Non-numeric text fails before Navigation is called. A null from Navigation.setPage also
     * counts as invalid and leaves the inputs unchanged.
     */
    private static boolean pageChanged(String s) {
        boolean res = false;
        if (isInteger(s.toString())) {
            int i = Integer.valueOf(s.toString());
            Navigation nav = Navigation.setPage(i);
            if (nav != null) {
                res = true;
                setNavTextBox(nav);
            }

        }
        return res;
    }

    /**
     * Same flow as pageChanged, but through Navigation.setJuz.
     */
    private static boolean juzChanged(String s) {
        boolean res = false;
        if (isInteger(s.toString())) {
            int i = Integer.valueOf(s.toString());
            Navigation nav = Navigation.setJuz(i);
            if (nav != null) {
                setNavTextBox(nav);
                res = true;
            }

        }

        return res;
    }

    /**
     * Both strings must be integers, and the pair is accepted only when Navigation.setSureAye
     * returns a result, which then rewrites all four inputs.
     */
    protected static boolean ayeChanged(String sure, String aye) {
        boolean res = false;

        if (isInteger(aye.toString()) && isInteger(sure.toString())) {
            int ayeNumber = Integer.valueOf(aye.toString());
            int sureNumber = Integer.valueOf(sure.toString());
            Navigation nav = Navigation.setSureAye(sureNumber, ayeNumber);
            if (nav != null) {
                res = true;
                setNavTextBox(nav);
            }

        }
        return res;
    }


    /**
     * Writes one Navigation result into every input and records it as the last accepted position;
     * nav.sure is one-based, so sure 2 selects spinner position 1.
     */
    private static void setNavTextBox(Navigation nav) {
        edtNavJuz.setText(String.valueOf(nav.juz));
        edtNavPage.setText(String.valueOf(nav.page));
        // Zeroed before setSelection so the resulting callback is skipped instead of resetting the
        // aye to 1. A spinner already on that sure may fire no callback, so the count is then set
        // as if one had come.
        boolean sameSure = spinNavSure.getSelectedItemPosition() == nav.sure - 1;
        run_cnt = 0;
        spinNavSure.setSelection(nav.sure - 1);
        if (sameSure) run_cnt = 1;
        edtNavAye.setText(String.valueOf(nav.aye));
        preAye = nav.aye;
        preJuz = nav.juz;
        prePage = nav.page;
        // preSure keeps the zero-based spinner position, not the sure number.
        preSure = nav.sure - 1;
    }


}
