/*
 * Shows a compact settings screen: each spinner, the seek bar and the two checkboxes start from a
 * static value on G, and when the user changes one, the new value is written to G.preferences with
 * apply(). Reader and translation changes also set Reciter.isChanged. Three private refresh
 * methods keep the screen consistent with those values. refreshPlayMode shows or hides the
 * recitation and translation panels, and refreshOsmanTaha switches panels and the size controls by
 * font. Both refreshOsmanTaha and the font spinner call refreshArabiSample, which restyles the
 * sample text. onCreate wires every control and then ends with refreshOsmanTaha, so the first
 * panel state matches the stored settings.
 */
package ir.drararia.SmartQuran2.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatSpinner;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.model.QuranAye;
import ir.drararia.SmartQuran2.model.QuranViewer;
import ir.drararia.SmartQuran2.model.Reciter;

public class SettingMiniActivity extends AppCompatActivity {

    /**
     * pTarjome and pRecitation are toggled by refreshPlayMode, pOsmanTahaSetting by
     * refreshOsmanTaha, and pHefzMode by the OsmanTahaView checkbox.
     */
    private LinearLayout pTarjome, pRecitation, pOsmanTahaSetting, pHefzMode;
    private AppCompatSpinner spinReciter, spinGTarjome, spinPlayMode, spinQuranViewType;
    /**
     * Counts onItemSelected callbacks from spinPlayMode. While it is zero, the callback is treated
     * as the initial one and nothing is saved.
     */
    int spinPlayModeCounter= 0;
    private AppCompatSpinner spinFontName;
    private TextView txtArabiSample, txtFontSizeTitle;
    private AppCompatSeekBar fontSeekBar;
    private AppCompatCheckBox chkHefzMode, chkOsmanTahaView;
    /**
     * Serves the font spinner the same way spinPlayModeCounter serves the play-mode spinner: the
     * zeroth callback is not saved.
     */
    private int spinFontNameCount= 0;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag is set before setContentView, so the window is already fullscreen for the first
        // layout.
        if (G.isFullscreen) getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.setting_mini);

        ((Button) findViewById(R.id.btnSettingMore)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingMiniActivity.this, SettingActivity.class);
                // Finishing before starting the full settings screen keeps this screen off the
                // back stack, so Back from SettingActivity does not return here. The activity is
                // still a valid context for startActivity until it is destroyed.
                finish();
                startActivity(intent);
            }
        });
        ((Button) findViewById(R.id.btnOK)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        pTarjome = (LinearLayout) findViewById(R.id.pTarjome);
        pRecitation = (LinearLayout) findViewById(R.id.pRecitation);
        txtArabiSample = (TextView) findViewById(R.id.txtArabiSample);
        txtFontSizeTitle = (TextView)findViewById(R.id.txtFontSizeTitle);
        pOsmanTahaSetting = (LinearLayout) findViewById(R.id.pOsmanTahaSetting);
        pHefzMode = (LinearLayout) findViewById(R.id.pHefzMode);

        spinReciter = (AppCompatSpinner) findViewById(R.id.spinReciter);
        // Each row view is tagged with the Reciter at the same index in G.reciterList.
        // G.reciterTitles and G.reciterList must therefore line up index by index, because the
        // listener reads the Reciter from the tag, not from the position.
        ArrayAdapter reciterAdapter = new ArrayAdapter(this, R.layout.spinner_item, G.reciterTitles) {
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTag(G.reciterList.get(position));
                return v;
            }
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTag(G.reciterList.get(position));
                return v;
            }
        };
        spinReciter.setAdapter(reciterAdapter);
        spinReciter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The saved ID comes from the row view's tag, so with no view there is nothing to
                // read and nothing is stored.
                if (view == null) return;
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putInt("ReciterID2", ((Reciter) view.getTag()).id);
                editor.apply();
                Reciter reciter = (Reciter) view.getTag();
                // The flag is only raised for a different ID. Selecting the reader that is already
                // current still rewrites the preference but leaves Reciter.isChanged untouched.
                if (reciter.id != G.CurrentReciter.id) {
                    G.CurrentReciter = reciter;
                    Reciter.isChanged = true;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        Reciter.loadReciterInfos(null, null, null, spinReciter, null, G.CurrentReciter);

        spinGTarjome = (AppCompatSpinner) findViewById(R.id.spinGTarjome);
        // Rows are tagged from G.tarjomeList by index, the same way as the reader adapter, so the
        // titles and the list must stay the same length and order.
        ArrayAdapter TarjomeAdapter = new ArrayAdapter(this, R.layout.spinner_item, G.tarjomeTitles) {
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTag(G.tarjomeList.get(position));
                return v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTag(G.tarjomeList.get(position));
                return v;
            }
        };
        spinGTarjome.setAdapter(TarjomeAdapter);
        spinGTarjome.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (view == null) return;
                SharedPreferences.Editor editor = G.preferences.edit();
                // The tag is cast to Reciter, so every element of G.tarjomeList must be a Reciter,
                // or this cast throws ClassCastException.
                editor.putInt("GoTarjomeID2", ((Reciter)view.getTag()).id);
                editor.apply();
                Reciter TarjomeInfo = (Reciter) view.getTag();
                if (TarjomeInfo.id != G.CurrentGTranslate.id) {
                    G.CurrentGTranslate = TarjomeInfo;
                    Reciter.isChanged = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        Reciter.loadReciterInfos(null, null, null, spinGTarjome, null, G.CurrentGTranslate);

        spinPlayMode = (AppCompatSpinner) findViewById(R.id.spinPlayMode);
        String[] PlayModeTitles = getResources().getStringArray(R.array.PlayModeTitles);
        ArrayAdapter PlayModeAdapter = new ArrayAdapter(this, R.layout.spinner_item, PlayModeTitles) {
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                return v;
            }
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                return v;
            }
        };
        spinPlayMode.setAdapter(PlayModeAdapter);
        // The selected position doubles as the stored PlayModeID. G.PlayModeID must therefore be a
        // valid index into PlayModeTitles.
        spinPlayMode.setSelection(G.PlayModeID);
        spinPlayMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // the first call comes from the initial selection and is skipped
                if (spinPlayModeCounter > 0) {
                    Reciter.isChanged = true;
                    SharedPreferences.Editor editor = G.preferences.edit();
                    // Only the preference is written; G.PlayModeID keeps the value it had when
                    // this screen opened.
                    editor.putInt("PlayModeID", spinPlayMode.getSelectedItemPosition());
                    editor.apply();
                    refreshPlayMode();
                }
                spinPlayModeCounter++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Sets the panels from the starting selection directly, because the guarded listener skips
        // the first callback.
        refreshPlayMode();

        spinQuranViewType = (AppCompatSpinner) findViewById(R.id.spinQuranViewType);
        final String[] QuranViewTypeTitles = getResources().getStringArray(R.array.QuranViewTypeTitles);
        ArrayAdapter QuranViewTypeAdapter = new ArrayAdapter(this, R.layout.spinner_item, QuranViewTypeTitles) {
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                return v;
            }
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                return v;
            }
        };
        spinQuranViewType.setAdapter(QuranViewTypeAdapter);
        spinQuranViewType.setSelection(G.QuranViewType);
        spinQuranViewType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This listener has no first-call guard. When the spinner reports its starting
                // selection, G.QuranViewType is written back unchanged.
                SharedPreferences.Editor editor = G.preferences.edit();
                G.QuranViewType = spinQuranViewType.getSelectedItemPosition();
                editor.putInt("QuranViewType2", G.QuranViewType);
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        fontSeekBar = (AppCompatSeekBar) findViewById(R.id.seekBarfont);
        // Progress is set before the listener is attached, so opening the screen does not save the
        // font size.
        fontSeekBar.setProgress(G.fontSize);
        fontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putInt("fontSize", progress);
                editor.apply();
                // G.fontSize is not updated here. refreshArabiSample reads "fontSize" from
                // preferences instead, so later refreshes use the new value. For example, progress
                // 8 gives a preview of 18 sp.
                txtArabiSample.setTextSize(progress + 10);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        chkOsmanTahaView = (AppCompatCheckBox) findViewById(R.id.chkOsmanTahaView);
        chkOsmanTahaView.setChecked(G.OsmanTahaView);
        chkOsmanTahaView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // refreshOsmanTaha below may call setChecked(false) on this same box when the font
                // is not TAHA. That re-enters this listener once with isChecked false.
                G.OsmanTahaView = isChecked;
                if (G.OsmanTahaView) {
                    pHefzMode.setVisibility(View.VISIBLE);
                } else {
                    pHefzMode.setVisibility(View.GONE);
                }
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putBoolean("OsmanTahaView", G.OsmanTahaView);
                editor.apply();
                refreshOsmanTaha();
            }
        });
        // setChecked ran before the listener was attached, so the listener never set the starting
        // visibility; it is applied here instead.
        if (G.OsmanTahaView)
            pHefzMode.setVisibility(View.VISIBLE);
        else
            pHefzMode.setVisibility(View.GONE);

        chkHefzMode = (AppCompatCheckBox) findViewById(R.id.chkHefzMode);
        // Set before the listener is attached, so the stored HefzMode is not saved again on
        // startup.
        chkHefzMode.setChecked(G.HefzMode);
        chkHefzMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                G.HefzMode = isChecked;
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putBoolean("HefzMode", G.HefzMode);
                editor.apply();
                refreshOsmanTaha();
            }
        });

        spinFontName = (AppCompatSpinner) findViewById(R.id.spinFontName);
        String[] FontTitles = getResources().getStringArray(R.array.FontTitles);
        ArrayAdapter FontNameAdapter = new ArrayAdapter(this, R.layout.spinner_item, FontTitles) {
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                return v;
            }
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                return v;
            }
        };
        spinFontName.setAdapter(FontNameAdapter);
        spinFontName.setOnItemSelectedListener(null);
        spinFontName.setSelection(G.FontNameID);
        spinFontName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // the first call comes from the initial selection and is skipped
                if (spinFontNameCount > 0) {
                    // refreshOsmanTaha may uncheck chkOsmanTahaView when the new font is not TAHA.
                    // It then ends with its own refreshArabiSample, so the sample reflects that
                    // change too.
                    G.FontNameID = spinFontName.getSelectedItemPosition();
                    SharedPreferences.Editor editor = G.preferences.edit();
                    editor.putInt("FontName2ID", G.FontNameID);
                    editor.apply();
                    refreshArabiSample();
                    refreshOsmanTaha();
                }
                spinFontNameCount++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // If the stored font is not TAHA while OsmanTahaView is true, this call unchecks the box.
        // That fires its listener, which saves OsmanTahaView as false, so the stored pair is
        // brought into line on every open.
        refreshOsmanTaha();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that view inflation in setContentView goes
        // through ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * With the TAHA font, the settings panel is shown and the size title and seek bar are hidden
     * while OsmanTahaView is on. With any other font, OsmanTahaView is forced off through the
     * checkbox, whose listener saves it and calls this method once more. On that second pass
     * setChecked(false) changes nothing, so the recursion stops. The method always ends by
     * rebuilding the sample.
     */
    private void refreshOsmanTaha() {
        if (G.FontNameID==G.TAHA_FONTNAME_ID) {
            pOsmanTahaSetting.setVisibility(View.VISIBLE);
            if (G.OsmanTahaView) {
                txtFontSizeTitle.setVisibility(View.GONE);
                fontSeekBar.setVisibility(View.GONE);
            } else {
                txtFontSizeTitle.setVisibility(View.VISIBLE);
                fontSeekBar.setVisibility(View.VISIBLE);
            }
        } else{
            txtFontSizeTitle.setVisibility(View.VISIBLE);
            fontSeekBar.setVisibility(View.VISIBLE);
            pOsmanTahaSetting.setVisibility(View.GONE);
            txtArabiSample.setTextSize(G.fontSize+G.FONT_OFFEST);
            chkOsmanTahaView.setChecked(false);
        }
        refreshArabiSample();
    }

    /**
     * Maps the play-mode position to the two panels. For example, position 1 shows only pTarjome,
     * position 0 only pRecitation, and positions 2 and 3 show both.
     */
    private void refreshPlayMode() {
        int pos= spinPlayMode.getSelectedItemPosition();
        // Any other position, including -1 when nothing is selected, leaves both panels as they
        // were.
        switch (pos) {
            case 3:
            case 2:
                pRecitation.setVisibility(View.VISIBLE);
                pTarjome.setVisibility(View.VISIBLE);
                break;
            case 1:
                pRecitation.setVisibility(View.GONE);
                pTarjome.setVisibility(View.VISIBLE);
                break;
            case 0:
                pRecitation.setVisibility(View.VISIBLE);
                pTarjome.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Every value is read from preferences, with the G field only as a fallback. Settings saved by
     * listeners that do not update G, such as fontSize, still show, because apply() updates the
     * in-memory preferences at once.
     */
    private void refreshArabiSample() {
        int FontNameID = G.preferences.getInt("FontName2ID", G.FontNameID);
        int HighLightTextColor = G.preferences.getInt("HighLightTextColor", G.HighLightTextColor);
        int TextColor = G.preferences.getInt("TextColor", G.TextColor);
        int fontSize = G.preferences.getInt("fontSize", G.fontSize);
        final boolean OsmanTahaView = G.preferences.getBoolean("OsmanTahaView", G.OsmanTahaView);
        String FontNames[] = getResources().getStringArray(R.array.FontNames);
        // FontNameID indexes R.array.FontNames and must be within that array. The font file is
        // loaded from the assets "fonts/" folder.
        Typeface FONT = Typeface.createFromAsset(this.getAssets(), "fonts/" + FontNames[FontNameID]);
        txtArabiSample.setTypeface(FONT);

        // With OsmanTahaView on, the size comes from QuranViewer.calcFontSize instead of the seek
        // bar value.
        if (OsmanTahaView) {
            txtArabiSample.setTextSize(QuranViewer.calcFontSize(this, 3, G.fontBESM));
        } else {
            txtArabiSample.setTextSize(fontSize + G.FONT_OFFEST);
        }
        Spannable spanStr;
        if (FontNameID == G.TAHA_FONTNAME_ID) {
            spanStr = new SpannableString("\ufb5a \ufb5b \ufb5c \ufb5d");
            // The exclusive range 1 to 3 colors indices 1 and 2 of the seven-character sample: the
            // first space and the second code point.
            spanStr.setSpan(new ForegroundColorSpan(HighLightTextColor), 1, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Takes the text stored under "001001", removes the literal parenthesized marker, and
            // then normalizes it for the chosen font.
            spanStr = new SpannableString(QuranAye.normalizeText(QuranAye.getText(this, "001001").replace("(\u0661)", ""), FontNameID));
            // Highlights characters 6 through 13. The normalized text must be at least 14
            // characters long, or setSpan throws IndexOutOfBoundsException.
            spanStr.setSpan(new ForegroundColorSpan(HighLightTextColor), 6, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // TextColor applies to every character outside the span; the ForegroundColorSpan overrides
        // it inside.
        txtArabiSample.setTextColor(TextColor);
        txtArabiSample.setText(spanStr);
    }
}
