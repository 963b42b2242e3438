/*
 * Settings screen for the reader. onCreate seeds every widget from the static G state that
 * G.loadPrefrences fills. Each widget's listener writes its own SharedPreferences key as soon as
 * it changes, so there is no save step. Most listeners only store the value; the two color buttons
 * and the storage spinner also update the matching G field. The notation, font and color controls
 * call refreshArabiSample, which rebuilds the Arabic preview from the stored preferences. Reciter
 * details are loaded through Reciter.Load and Reciter.loadReciterInfos, both at creation and again
 * when the reciter picker returns.
 */
package ir.drararia.SmartQuran2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import colorpicker.ColorPicker;
import colorpicker.OpacityBar;
import colorpicker.SVBar;

import com.flurry.android.FlurryAgent;

import ir.drararia.SmartQuran2.cls.QuranText;
import ir.drararia.SmartQuran2.cls.Reciter;
import ir.drararia.SmartQuran2.cls.SDCards;
import ir.drararia.SmartQuran2.libs.Utills;

import java.io.File;
import java.util.Arrays;

/**
 * Every control is looked up once in onCreate and then kept either in a field or captured by an
 * anonymous listener. All listeners share the single G.preferences instance and call commit after
 * each change, so every change is written synchronously.
 */
public class SettingActivity extends Activity {
    private SeekBar fontSeekBar;
    private SeekBar fontSeekBarTarjome;
    private CheckBox chkPlaySplash, chkPlayFlip,chkDownloadNotExist,chkVibrateTouch;
    private TextView txtFarsiSample;
    private TextView txtArabiSample;
    private Button btnTR;
    private Button btnTL;
    private Spinner spinFontName,spinNotation,spinSD,spinPlayMode,spinRepeat,spinSmartAction;
    private Spinner spinLanguage;
    private Spinner spinTarjome;

    private LinearLayout pHelp;

    /**
     * Sized to three because onCreate fills indices 0 to 2 from the three bitrate image ids in
     * order; the whole array is handed to Reciter.loadReciterInfos together with the other reciter
     * views.
     */
    ImageView imgBtnBitRates[]= new ImageView[3];
    ImageView imgCurrentRecitation;
    TextView txtCurrentRecitation;
    LinearLayout pRecitation;
    TextView txtNazar,txtShare ,txtOther;
    private TextView txtTotalSize;

    /**
     * Instance field, so a recreated activity starts again at 0 and again skips its first language
     * callback.
     */
    private int Count= 0;

    @Override
    protected void onStart() {
        super.onStart();
        // Published in G so other code can reach this screen. It is cleared in onDestroy rather
        // than onStop, so the reference stays set while the activity is stopped but not yet
        // destroyed.
        G.activitySetting = this;
        // Each onStart opens an analytics session that onStop closes, so the two callbacks must
        // stay paired.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        G.activitySetting = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the toast repeats for as long as
        // G.CurrentReciter stays null; onActivityResult uses the same null check to skip its
        // reload.
        if (G.CurrentReciter == null )
            Toast.makeText(G.context, "Can't load data", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        // Must run before any widget below is seeded, because the spinners, seek bars, check boxes
        // and color buttons all take their starting values from the G fields this call fills.
        G.loadPrefrences(this);
        Utills.overrideFonts(this, findViewById(android.R.id.content), G.fontDefault);

        txtFarsiSample = (TextView) findViewById(R.id.txtFarsiSample);
        txtArabiSample = (TextView) findViewById(R.id.txtArabiSample);

        Utills.resizeImage(this, R.id.imgHelp_setting_top, 0.435f);
        pHelp = (LinearLayout) findViewById(R.id.pHelp);
        Utills.overrideFonts(this, findViewById(R.id.pHelp), G.fontMatn);

        // HELP_SettingInt counts how many times this screen has been created. The panel shows only
        // when the stored count is exactly 1: the first visit reads 0 and hides it, the second
        // reads 1 and shows it, and the third and later read 2 or more and hide it.
        int skipWelcome = G.preferences.getInt("HELP_SettingInt", 0);
        if (skipWelcome == 1)
            pHelp.setVisibility(View.VISIBLE);
        else
            pHelp.setVisibility(View.GONE);

        // The count is written back on every creation, including recreation after a rotation, so a
        // configuration change also counts as a visit.
        skipWelcome += 1;
        SharedPreferences.Editor edtior = G.preferences.edit();
        edtior.putInt("HELP_SettingInt", skipWelcome);
        edtior.commit();



        btnTL = (Button)findViewById(R.id.btnTL);
        btnTL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // Lets the user reopen the help panel on demand; onKeyDown hides it again on back
                // or menu.
                pHelp.setVisibility(View.VISIBLE);
            }
        });
        ImageView vu = (ImageView)findViewById(R.id.ImgVuInfo);
        btnTR = (Button)findViewById(R.id.btnTR);
        btnTR.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {

                Intent intent = new Intent(SettingActivity.this,MahsulatActivity.class);
                startActivity(intent);

            }
        });

        txtShare = (TextView) findViewById(R.id.txtShare);
        txtShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                try {
                    // Shares the installed package file itself. publicSourceDir is the path of the
                    // app's own APK, which is sent as a file URI with the package-archive MIME
                    // type through a chooser. Any failure, such as the package lookup throwing, is
                    // only logged.
                    PackageManager pm = getPackageManager();
                    ApplicationInfo ai = pm.getApplicationInfo(SettingActivity.this.getPackageName(), 0);
                    final File srcFile = new File(ai.publicSourceDir);

                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.setType("application/vnd.android.package-archive");
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(srcFile));

                    startActivity(Intent.createChooser(share, getString(R.string.ارسال_برنامه_با)));
                } catch (Exception e) {
                    Log.e("ShareApp", e.getMessage());
                }
            }
        });

        txtNazar = (TextView) findViewById(R.id.txtNazar);
        txtNazar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                if (Utills.isPackageInstalled("com.farsitel.bazaar", G.context) == false) {
                    Utills.ShowDialog(SettingActivity.this, getString(R.string.عدم_وجود_مارکت_برای_نظر));
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + SettingActivity.this.getPackageName()));
                    SettingActivity.this.startActivity(intent);
                }
            }
        });

        txtOther = (TextView) findViewById(R.id.txtOther);
        txtOther.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // Opens the developer's collection in the store only when that store app is
                // installed and G.ALLOW_ACTIVE_BAZAAR is set. In the else branch it falls back to
                // MahsulatActivity, the same screen btnTR opens.
                if (Utills.isPackageInstalled("com.farsitel.bazaar", G.context) && G.ALLOW_ACTIVE_BAZAAR) {
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri
                            .parse("bazaar://collection?slug=by_author&aid=YOUR_DEVELOPER_ID"));
                    // Starts the store in its own task instead of stacking it on this activity's
                    // task.
                    goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(goToMarket);
                } else {
                    Intent intent = new Intent(SettingActivity.this,MahsulatActivity.class);
                    startActivity(intent);
                }
            }
        });


        txtTotalSize = (TextView)findViewById(R.id.txtTotalSize);

        imgBtnBitRates[0] = (ImageView)findViewById(R.id.imgBtnBitrate1);
        imgBtnBitRates[1] = (ImageView)findViewById(R.id.imgBtnBitrate2);
        imgBtnBitRates[2] = (ImageView)findViewById(R.id.imgBtnBitrate3);

        imgCurrentRecitation = (ImageView)findViewById(R.id.imgCurrentRecitation);
        txtCurrentRecitation = (TextView)findViewById(R.id.txtCurrentRecitation);

        // Reloads the current reciter by its id so the panel below shows fresh data rather than
        // the object cached in G; onActivityResult repeats this reload after the picker returns.
        G.CurrentReciter = Reciter.Load(G.CurrentReciter.id);

        Reciter.loadReciterInfos(imgBtnBitRates,imgCurrentRecitation,txtCurrentRecitation,txtTotalSize, G.CurrentReciter);

        refreshArabiSample();

        txtFarsiSample.setTypeface(G.fontMatn);
        // Uses the same size formula as the translation seek bar, G.FontOffset plus the stored
        // size, so the preview does not jump when the bar is first moved.
        txtFarsiSample.setTextSize(G.fontSizeTarjome + G.FontOffset);

        imgCurrentRecitation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
               arg0.startAnimation(AnimationUtils.loadAnimation(G.context, R.anim.image_click));
                Intent intent = new Intent(SettingActivity.this,RecitationActivity.class);
                // Request code 101 is passed to the picker, but onActivityResult checks neither
                // the request nor the result code. Both this image and the list icon below open
                // the same picker.
                startActivityForResult(intent, 101);
            }
        });

        ImageView imgReciterList = (ImageView)findViewById(R.id.imgReciterList);
        imgReciterList.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                arg0.startAnimation(AnimationUtils.loadAnimation(G.context, R.anim.image_click));
                Intent intent = new Intent(SettingActivity.this,RecitationActivity.class);
                startActivityForResult(intent, 101);
            }
        });

        ImageView imgDownloadBathReciter = (ImageView)findViewById(R.id.imgDownloadBathReciter);
        imgDownloadBathReciter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                arg0.startAnimation(AnimationUtils.loadAnimation(G.context, R.anim.image_click));
                Intent i = new Intent(SettingActivity.this, SureListDownloadActivity.class);
                // The batch download screen receives the reciter id under "RecitationID"; the
                // translation batch button further down uses the same key for a translation id.
                i.putExtra("RecitationID",G.CurrentReciter.id);
                startActivity(i);
            }
        });

        spinNotation = (Spinner)findViewById(R.id.spinNotation);
        String[] NotationTitles = getResources().getStringArray(R.array.NotationTitles);

        ArrayAdapter<String> adapterNotation = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, NotationTitles) {

            // Both overrides exist only to set G.fontDefault on each row. getDropDownView builds
            // its row through super.getView, so drop-down rows use the same simple_spinner_item
            // layout as the closed spinner. The same adapter pattern repeats for each spinner
            // below; the storage spinner's version sets no font.
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTypeface(G.fontDefault);
                return v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTypeface(G.fontDefault);
                return v;
            }

        };

        spinNotation.setAdapter(adapterNotation);
        // The selection is set before the listener is attached, but Android still reports the
        // selection after layout. As a result each spinner listener runs once at startup and
        // stores the value it was seeded with.
        spinNotation.setSelection(G.NotationID);
        spinNotation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
                SharedPreferences.Editor pref = G.preferences.edit();
                // Writes only the preference, not G.NotationID. refreshArabiSample reads the
                // preference first and falls back to G, so the preview follows the new choice
                // right away while G keeps the old value until preferences are loaded again.
                pref.putInt("NotationID", spinNotation.getSelectedItemPosition());
                pref.commit();
                refreshArabiSample();
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        spinFontName = (Spinner)findViewById(R.id.spinFontName);
        String[] FontTitles = getResources().getStringArray(R.array.FontTitles);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, FontTitles) {

            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTypeface(G.fontDefault);
                return v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTypeface(G.fontDefault);
                return v;
            }

        };

        spinFontName.setAdapter(adapter);
        // FontNameID indexes both FontTitles here and FontNames in refreshArabiSample, so the two
        // string arrays must keep the same order and length.
        spinFontName.setSelection(G.FontNameID);
        spinFontName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
                SharedPreferences.Editor pref = G.preferences.edit();
                pref.putInt("FontNameID", spinFontName.getSelectedItemPosition());
                pref.commit();
                refreshArabiSample();
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        // One dialog serves both color buttons. It is built once here, and only its OK and Cancel
        // listeners are replaced each time it opens.
        final Dialog customDialog = new Dialog(this);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        customDialog.setContentView(R.layout.color_picker);
        final ColorPicker picker = (ColorPicker) customDialog.findViewById(R.id.picker);
        final SVBar svBar = (SVBar) customDialog.findViewById(R.id.svbar);
        final OpacityBar opacityBar = (OpacityBar) customDialog.findViewById(R.id.opacitybar);
        final View.OnClickListener showColorDialog = new View.OnClickListener() {
            public void onClick(View v) {

                LinearLayout color_dialog_layout = (LinearLayout) customDialog.findViewById(R.id.color_dialog_layout);
                Utills.overrideFonts(G.context, color_dialog_layout, G.fontDefault);

                // The clicked button also holds the value: its current text color seeds the
                // picker's old and new center colors, and OK writes the picked color back to it,
                // so the button always shows the saved color.
                final Button b = (Button) v;
                // addSVBar and addOpacityBar run on every open, attaching the same bars to the
                // same picker each time.
                picker.addSVBar(svBar);
                picker.addOpacityBar(opacityBar);
                picker.setNewCenterColor(b.getCurrentTextColor());
                picker.setOldCenterColor(b.getCurrentTextColor());
                picker.setColor(b.getCurrentTextColor());

                Button btnOK = (Button) customDialog.findViewById(R.id.btnOk);
                // Each open installs a new OK listener that captures this click's button b, so the
                // switch below knows which of the two colors to store. A button with any other id
                // would only change its text color and commit an empty edit.
                btnOK.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        b.setTextColor(picker.getColor());
                        SharedPreferences.Editor pref = G.preferences.edit();
                        // Unlike most settings on this screen, both colors update their G field as
                        // well as the preference; refreshArabiSample then reapplies them from
                        // preferences.
                        switch (b.getId()) {
                            case R.id.btnSetHighlightTextColor:
                                G.HighLightTextColor = picker.getColor();
                                pref.putInt("HighLightTextColor", G.HighLightTextColor);
                                break;
                            case R.id.btnSetTextColor:
                                G.TextColor = picker.getColor();
                                pref.putInt("TextColor", G.TextColor);
                                break;
                        }
                        pref.commit();

                        customDialog.dismiss();
                        refreshArabiSample();
                    }
                });

                Button btnCancel = (Button) customDialog.findViewById(R.id.btnCancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Cancel leaves the button color, the G fields and the preferences
                        // untouched.
                        customDialog.dismiss();
                    }
                });

                customDialog.show();

            }
        };



        Button btnSetTextColor = (Button)findViewById(R.id.btnSetTextColor);
        Button btnSetHighlightTextColor = (Button)findViewById(R.id.btnSetHighlightTextColor);
        btnSetTextColor.setOnClickListener(showColorDialog);
        // Each button's text color is seeded with the saved color because showColorDialog reads
        // the starting color from the button, not from G.
        btnSetTextColor.setTextColor(G.TextColor);
        btnSetHighlightTextColor.setOnClickListener(showColorDialog);
        btnSetHighlightTextColor.setTextColor(G.HighLightTextColor);


        spinTarjome = (Spinner)findViewById(R.id.spinTarjome);
        String[] TarjomeTitles = getResources().getStringArray(R.array.TarjomeTitles);

        ArrayAdapter<String> adapterTarjome = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, TarjomeTitles) {

            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTypeface(G.fontDefault);
                return v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTypeface(G.fontDefault);
                return v;
            }

        };

        spinTarjome.setAdapter(adapterTarjome);
        try{
            // If restoring G.TarjomeID throws, the spinner falls back to the first translation.
            spinTarjome.setSelection(G.TarjomeID);
        }catch (Exception ex){
            spinTarjome.setSelection(0);
        }
        spinTarjome.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
                SharedPreferences.Editor pref = G.preferences.edit();
                pref.putInt("TarjomeID", spinTarjome.getSelectedItemPosition());
                pref.commit();
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        ImageView imgDownloadBatchTarjome = (ImageView)findViewById(R.id.imgDownloadBatchTarjome);
        imgDownloadBatchTarjome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                arg0.startAnimation(AnimationUtils.loadAnimation(G.context, R.anim.image_click));
                Intent i = new Intent(SettingActivity.this, SureListDownloadActivity.class);
                // The id sent to the download screen is parsed from the TarjomeNames entry at the
                // same position as the selected title. TarjomeTitles and TarjomeNames must
                // therefore line up, and each name must be an integer string, otherwise
                // Integer.valueOf throws NumberFormatException.
                i.putExtra("RecitationID",Integer.valueOf(getResources().getStringArray(R.array.TarjomeNames)[spinTarjome.getSelectedItemPosition()]));
                startActivity(i);
            }
        });

        spinPlayMode = (Spinner)findViewById(R.id.spinPlayMode);
        String[] PlayModeTitles = getResources().getStringArray(R.array.PlayModeTitles);

        ArrayAdapter<String> _adapterPlayMode = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, PlayModeTitles) {

            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTypeface(G.fontDefault);
                return v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTypeface(G.fontDefault);
                return v;
            }

        };

        spinPlayMode.setAdapter(_adapterPlayMode);
        spinPlayMode.setSelection(G.PlayModeID);
        spinPlayMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
                SharedPreferences.Editor pref = G.preferences.edit();
                pref.putInt("PlayModeID", spinPlayMode.getSelectedItemPosition());
                pref.commit();
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        spinRepeat = (Spinner)findViewById(R.id.spinRepeat);
        String[] repeatTitles = getResources().getStringArray(R.array.repeatTitles);

        ArrayAdapter<String> adapterRepeat = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, repeatTitles) {

            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTypeface(G.fontDefault);
                return v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTypeface(G.fontDefault);
                return v;
            }

        };

        spinRepeat.setAdapter(adapterRepeat);
        // Repeat is stored 1-based while spinner positions are 0-based. A stored Repeat of 3
        // selects position 2, and choosing position 2 stores 3 again.
        spinRepeat.setSelection(G.Repeat -1);
        spinRepeat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
                SharedPreferences.Editor pref = G.preferences.edit();
                pref.putInt("Repeat", spinRepeat.getSelectedItemPosition() +1 );
                pref.commit();
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        spinLanguage = (Spinner)findViewById(R.id.spinLanguage);
        String[] LanguageTitles = getResources().getStringArray(R.array.LanguageTitles);

        ArrayAdapter<String> _adapterLanguage = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, LanguageTitles) {

            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTypeface(G.fontDefault);
                return v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTypeface(G.fontDefault);
                return v;
            }

        };

        spinLanguage.setAdapter(_adapterLanguage);
        spinLanguage.setSelection(G.LanguageID);
        spinLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
                SharedPreferences.Editor pref = G.preferences.edit();
                pref.putInt("LanguageID", spinLanguage.getSelectedItemPosition());
                pref.commit();

                // The first call comes from the initial selection; only later changes prompt a restart
                if(Count>0){
                    G.loadLocale();
                    final Dialog customDialog = new Dialog(SettingActivity.this);
                    customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    customDialog.setContentView(R.layout.custom_dialog);

                    TextView txtDetailText = (TextView) customDialog.findViewById(R.id.txtDetailText);
                    txtDetailText.setText(getString(R.string.پیام_تغییر_زبان_برنامه));

                    LinearLayout custom_dialog_layout = (LinearLayout) customDialog.findViewById(R.id.custom_dialog_layout);
                    Utills.overrideFonts(G.context, custom_dialog_layout, G.fontDefault);

                    Button btnOK = (Button) customDialog.findViewById(R.id.btnOK);
                    btnOK.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            customDialog.dismiss();
                            // OK closes the app through G.closeApp and then relaunches it from the
                            // package's launch intent with CLEAR_TOP, so the new language is
                            // picked up from a fresh start.
                            G.closeApp();
                            Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                    });
                    customDialog.show();
                }
                // Incremented after the check, so the first callback sees 0 and every later one
                // sees 1 or more.
                Count = Count+1;
            }

            public void onNothingSelected(AdapterView<?> arg0) {
         }

         });

        spinSmartAction = (Spinner)findViewById(R.id.spinSmartAction);
        String[] SmartActionTitles = getResources().getStringArray(R.array.SmartActionTitles);

        ArrayAdapter<String> _adapterSmartAction = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, SmartActionTitles) {

            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTypeface(G.fontDefault);
                return v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTypeface(G.fontDefault);
                return v;
            }

        };

        spinSmartAction.setAdapter(_adapterSmartAction);
        spinSmartAction.setSelection(G.SmartActionID);
        spinSmartAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
                SharedPreferences.Editor pref = G.preferences.edit();
                pref.putInt("SmartActionID", spinSmartAction.getSelectedItemPosition());
                pref.commit();
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        spinSD = (Spinner)findViewById(R.id.spinSD);
        final SDCards sd = new SDCards();
        sd.loadList();

        LinearLayout pSDCard =(LinearLayout) findViewById(R.id.pSDCard);
        // loadList fills sdList and Count. When Count is 1 or less, the storage panel is hidden,
        // but the spinner below is still filled and wired.
        if(sd.Count >1){
            pSDCard.setVisibility(View.VISIBLE);
        }else{
            pSDCard.setVisibility(View.GONE);
        }

        ArrayAdapter<String> _adapterSD = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, sd.sdList) {

            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                return v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                return v;
            }

        };

        spinSD.setAdapter(_adapterSD);
        // The starting selection is found by matching G.sdcardPath against the listed paths with
        // String equality.
        spinSD.setSelection(Arrays.asList(sd.sdList).indexOf(G.sdcardPath));
        spinSD.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
                // Like the colors, the storage path updates G as well as its preference, so code
                // that reads G.sdcardPath sees the new location at once.
                G.sdcardPath = sd.sdList[spinSD.getSelectedItemPosition()];
                SharedPreferences.Editor pref = G.preferences.edit();
                pref.putString("SDCardPath", G.sdcardPath);
                pref.commit();
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });


        fontSeekBar = (SeekBar) findViewById(R.id.seekBarfont);
        // Progress is the raw stored size, and the shown text size adds G.FontOffset, so progress
        // 10 displays at G.FontOffset + 10. setProgress runs before the listener is attached and
        // so writes nothing; after that, every drag step commits a preference write.
        fontSeekBar.setProgress(G.fontSize);
        fontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar arg0) { }
            public void onStartTrackingTouch(SeekBar arg0) { }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {
                SharedPreferences.Editor pref = G.preferences.edit();
                pref.putInt("fontSize", progress);
                pref.commit();
                txtArabiSample.setTextSize(G.FontOffset + progress);
            }
        });

        fontSeekBarTarjome = (SeekBar) findViewById(R.id.seekBarfontTarjome);
        // Works the same way as the Arabic bar, but drives txtFarsiSample, which is otherwise set
        // only once in onCreate from G.fontSizeTarjome.
        fontSeekBarTarjome.setProgress(G.fontSizeTarjome);
        fontSeekBarTarjome.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar arg0) { }
            public void onStartTrackingTouch(SeekBar arg0) { }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {
                SharedPreferences.Editor pref = G.preferences.edit();
                pref.putInt("fontSizeTarjome", progress);
                pref.commit();
                txtFarsiSample.setTextSize(G.FontOffset + progress);
            }
        });

        chkPlaySplash = (CheckBox)findViewById(R.id.chkPlaySplash);
        // Each check box is seeded before its listener is attached, so setChecked here writes
        // nothing; each later toggle commits the boolean under its own key.
        chkPlaySplash.setChecked(G.PlaySplash);
        chkPlaySplash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                SharedPreferences.Editor pref = G.preferences.edit();
                pref.putBoolean("PlaySplash", arg1);
                pref.commit();
            }
        });

        chkPlayFlip = (CheckBox)findViewById(R.id.chkPlayFlip);
        chkPlayFlip.setChecked(G.PlayFlip);
        chkPlayFlip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                SharedPreferences.Editor pref = G.preferences.edit();
                pref.putBoolean("PlayFlip", arg1);
                pref.commit();
            }
        });

        chkDownloadNotExist = (CheckBox)findViewById(R.id.chkDownloadNotExist);
        chkDownloadNotExist .setChecked(G.DownloadNotExist);
        chkDownloadNotExist .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                SharedPreferences.Editor pref = G.preferences.edit();
                pref.putBoolean("DownloadNotExist", arg1);
                pref.commit();
            }
        });

        chkVibrateTouch = (CheckBox)findViewById(R.id.chkVibrateTouch);
        chkVibrateTouch.setChecked(G.VibrateTouch);
        chkVibrateTouch .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                SharedPreferences.Editor pref = G.preferences.edit();
                pref.putBoolean("VibrateTouch", arg1);
                pref.commit();
            }
        });

        chkDownloadNotExist = (CheckBox)findViewById(R.id.chkDownloadNotExist);
        chkDownloadNotExist.setChecked(G.DownloadNotExist);
        chkDownloadNotExist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                SharedPreferences.Editor pref = G.preferences.edit();
                pref.putBoolean("DownloadNotExist", arg1);
                pref.commit();
            }
        });

    }

    /**
     * Rebuilds the Arabic preview from the text returned by QuranText.getAye(1, 1, notationID).
     * Each display setting is read from preferences with the G value as fallback, because most
     * listeners write preferences without updating G. This way the preview reflects choices made
     * on this screen before G is reloaded.
     */
    private void refreshArabiSample() {
        int notationID =  G.preferences.getInt("NotationID", G.NotationID);
        int fontNameID =  G.preferences.getInt("FontNameID", G.FontNameID);
        int highLightTextColor = G.preferences.getInt("HighLightTextColor", G.HighLightTextColor);
        int textColor = G.preferences.getInt("TextColor", G.TextColor);
        int fontSize = G.preferences.getInt("fontSize", G.fontSize);

        // The font file is looked up under assets/fonts by the FontNames entry at fontNameID and
        // is loaded again on every refresh.
        txtArabiSample.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/"
                + getResources().getStringArray(R.array.FontNames)[fontNameID]));
        txtArabiSample.setTextSize(G.FontOffset + fontSize);

        // The text is normalized with the font index as well as the notation, so both settings
        // shape the characters that end up in the preview.
        String aye = QuranText.normalizeText(QuranText.getAye(1, 1, notationID),fontNameID);

        // Highlight a sample word; its offset depends on the notation
        Spannable wordtoSpan ;
        // Spans are half-open. Notation 0 colors characters 6 through 13 and any other notation
        // colors 7 through 14, eight characters in both cases; the text must be at least 14 or 15
        // characters long for setSpan to accept the range.
        if( notationID ==0) {
            wordtoSpan = new SpannableString(aye);
            wordtoSpan.setSpan(new ForegroundColorSpan(highLightTextColor), 6,14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }else{
             wordtoSpan = new SpannableString(aye);
             wordtoSpan.setSpan(new ForegroundColorSpan(highLightTextColor), 7,15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        // The base color is set on the TextView, and the span overrides it only over the
        // highlighted range.
        txtArabiSample.setTextColor(textColor);
        txtArabiSample.setText(wordtoSpan);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no current reciter there is nothing to refresh. Otherwise the reciter is reloaded
        // by id and the panel is redrawn, whatever request or result code came back.
        if (G.CurrentReciter == null)
            return;
        G.CurrentReciter = Reciter.Load(G.CurrentReciter.id);
        Reciter.loadReciterInfos(imgBtnBitRates,imgCurrentRecitation,txtCurrentRecitation,txtTotalSize, G.CurrentReciter);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rtn;
        switch (keyCode) {
            // Back and menu share one path: a press first closes the help panel if it is open, and
            // the next press finishes the screen. Both keys are consumed; any other key goes to
            // the default handling.
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
                if(pHelp.getVisibility() == View.VISIBLE)
                    pHelp.setVisibility(View.GONE);
                else
                {
                    finish();
                    // Called right after finish so this exit uses the push-up animations instead
                    // of the default transition.
                    overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                }
             rtn = true;
             break;
            default:
            rtn = super.onKeyDown(keyCode, event);
            break;
        }  return rtn;
    }

}
