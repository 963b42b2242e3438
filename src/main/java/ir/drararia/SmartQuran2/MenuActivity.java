/*
 * Builds the app's main menu, where each image button opens another screen, and it restores the
 * wait dialog and the purchase/products buttons when that screen returns. onCreate loads
 * preferences through G, wires every button, and prepares the exit dialogs. It also may show a
 * monthly profile reminder or an offer to play the start recitation, and it checks whether
 * all-files access should be requested. The back key picks between two exit dialogs. The
 * contact-info exit dialog sends the entered name and mobile through SetDeviceActiveModeWS, and
 * only finishes the activity when the web service reports success.
 */
package ir.drararia.SmartQuran2;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import dev.jalvirex.khatm.Quran.KhatmShakhsiActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.drararia.Purchase.CallWebSerices;
import ir.drararia.SmartQuran2.download.DownloadActivity;
import ir.drararia.SmartQuran2.gift.MenuGiftActivity;
import ir.drararia.SmartQuran2.libs.ConnectionDetector;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.majlesi.MajlesiActivity;
import ir.drararia.SmartQuran2.mark.MarkActivity;
import ir.drararia.SmartQuran2.model.ProgressDialogEx;
import ir.drararia.SmartQuran2.page.PageActivity;
import ir.drararia.SmartQuran2.quranlist.QuranListActivity;
import ir.drararia.SmartQuran2.search.SearchActivity;
import ir.drararia.SmartQuran2.setting.SettingActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MenuActivity extends AppCompatActivity {
    ImageView imgQuran;
    ImageView imgHamrah;
    ImageView imgPurchace;
    ImageView imgDownload;
    ImageView imgSettings;
    ImageView imgMahsulat;
    ImageView imgSearch;
    ImageView imgEstekhare;
    ImageView imgSupport;
    ImageView imgMark;
    ImageView imgGift;
    ImageView imgKhatm;
    ImageView imgMajlesi;
    ImageView imgFehrest;
    /**
     * Kept so that lambdas and anonymous listeners can pass this activity as a Dialog context
     * without qualifying MenuActivity.this.
     */
    private MenuActivity activity = this;
    private Dialog closeDialog;
    private Dialog closeInfoDialog;
    private Dialog splashSound;
    private Dialog playSoundConfirmDialog;
    /**
     * Shown just before most screen launches and hidden again in onActivityResult, so it covers
     * the gap until the launched activity returns.
     */
    public ProgressDialogEx waitDialog;
    /**
     * Generic "please wait" progress dialog, shown while SetDeviceActiveModeWS runs and hidden in
     * its onPostExecute.
     */
    public ProgressDialogEx dialog;
    private Dialog reminderProfileDialog;
    private LinearLayout pMain;
    private LinearLayout pBottom;
    private LinearLayout pUp;
    private LinearLayout pLeft;
    private LinearLayout pRight;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Each panel's background is cleared to 0 before the same drawable is set again.
        // setBackgroundResource skips the work when the id is unchanged, so without the reset the
        // drawable would not be reloaded for the new configuration.
        super.onConfigurationChanged(newConfig);
        pRight.setBackgroundResource(0);
        pRight.setBackgroundResource(R.drawable.bg6_6);
        pLeft.setBackgroundResource(0);
        pLeft.setBackgroundResource(R.drawable.bg4_4);
        pUp.setBackgroundResource(0);
        pUp.setBackgroundResource(R.drawable.bg2_2);
        pBottom.setBackgroundResource(0);
        pBottom.setBackgroundResource(R.drawable.bg8_8);
        pMain.setBackgroundResource(0);
        pMain.setBackgroundResource(R.drawable.bg5_5);

        // Stops the vibrate animation started on the purchase button in onCreate. It is not
        // restarted here.
        imgPurchace.clearAnimation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The custom layout can only be applied to the dialog's window after show(). So the dialog
        // is shown, given its transparent custom layout, and hidden at once, ready for the buttons
        // below to show it again.
        waitDialog = new ProgressDialogEx(this);
        waitDialog.setCancelable(false);
        waitDialog.setInverseBackgroundForced(false);
        waitDialog.show();

        waitDialog.setContentView(R.layout.custom_progressdialog);
        if (waitDialog.getWindow() != null) {
            waitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        waitDialog.hide();


        if (dialog == null) {
            dialog = new ProgressDialogEx(this);
            dialog.setMessage(getString(R.string.صبر_کنید));
            dialog.setCancelable(false);
            dialog.setInverseBackgroundForced(false);
        }

        // Must run before G.isFullscreen or G.preferences are read below, because both come from
        // the loaded preferences.
        G.loadPrefrences(this);

        // Set Full Screen 
        if (G.isFullscreen) {
            // The fullscreen flag is set on the window before setContentView so the layout is
            // created without the status bar.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.menu_activity);

        pRight = (LinearLayout) findViewById(R.id.panRight);
        pLeft = (LinearLayout) findViewById(R.id.panLeft);
        pUp = (LinearLayout) findViewById(R.id.panUp);
        pBottom = (LinearLayout) findViewById(R.id.panBottom);
        pMain = (LinearLayout) findViewById(R.id.pan_main);

        imgQuran = (ImageView) findViewById(R.id.imgQuran);
        imgQuran.setOnClickListener(v -> {
            Intent i;
            // An empty stored position means nothing has been read yet, so the sura list opens.
            // Any other value reopens PageActivity at that position with Select set.
            String pos = G.preferences.getString("LastReadSuraye", "");
            if (!pos.equals("")) {
                i = new Intent(MenuActivity.this, PageActivity.class);
                i.putExtra("Pos", pos);
                i.putExtra("Select", true);

            } else {
                i = new Intent(MenuActivity.this, QuranListActivity.class);
            }

            // Every launch uses request code 1. onActivityResult does not check the code; any
            // return hides waitDialog and re-evaluates the premium buttons.
            waitDialog.show();
            MenuActivity.this.startActivityForResult(i, 1);
            MenuActivity.this.overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);

        });

        imgMark = (ImageView) findViewById(R.id.imgMark);
        imgMark.setOnClickListener(v -> {
            waitDialog.show();
            MenuActivity.this.startActivityForResult(new Intent(MenuActivity.this, MarkActivity.class), 1);
            MenuActivity.this.overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);

        });

        imgKhatm = findViewById(R.id.imgKhatm);
        imgKhatm.setOnClickListener(view -> {
            waitDialog.show();
            MenuActivity.this.startActivityForResult(new Intent(MenuActivity.this, KhatmShakhsiActivity.class), 1);
            MenuActivity.this.overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
        });

        imgMajlesi = findViewById(R.id.imgMajlesi);
        imgMajlesi.setOnClickListener(view -> {
            waitDialog.show();
            MenuActivity.this.startActivityForResult(new Intent(MenuActivity.this, MajlesiActivity.class), 1);
            MenuActivity.this.overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);

        });

        imgFehrest = findViewById(R.id.imgFehrest);
        imgFehrest.setOnClickListener(view -> {
            waitDialog.show();
            MenuActivity.this.startActivityForResult(new Intent(MenuActivity.this, QuranListActivity.class), 1);
            MenuActivity.this.overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
        });

        imgPurchace = (ImageView) findViewById(R.id.imgPurchace);

        //animation Button
        Animation anim = AnimationUtils.loadAnimation(G.context, R.anim.vibrate);
        // The vibrate animation draws attention to the purchase button. onConfigurationChanged
        // clears it.
        imgPurchace.startAnimation(anim);
        imgPurchace.setOnClickListener(v -> {
            waitDialog.show();
            MenuActivity.this.startActivityForResult(new Intent(MenuActivity.this, MahsulatActivity.class), 1);
            MenuActivity.this.overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
        });

        imgDownload = (ImageView) findViewById(R.id.imgDownload);
        imgDownload.setOnClickListener(v -> {
            waitDialog.show();
            MenuActivity.this.startActivityForResult(new Intent(MenuActivity.this, DownloadActivity.class), 1);
            MenuActivity.this.overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);

        });

        imgMahsulat = (ImageView) findViewById(R.id.imgMahsulat);
        imgMahsulat.setOnClickListener(v -> {
            // Unlike most buttons, this launch does not show waitDialog first. The same is true
            // for support, estekhare and gift.
            MenuActivity.this.startActivityForResult(new Intent(MenuActivity.this, MahsulatActivity.class), 1);
            MenuActivity.this.overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);

        });

        imgSettings = (ImageView) findViewById(R.id.imgSettings);
        imgSettings.setOnClickListener(v -> {
            waitDialog.show();
            MenuActivity.this.startActivityForResult(new Intent(MenuActivity.this, SettingActivity.class), 1);
            MenuActivity.this.overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);

        });

        imgSupport = (ImageView) findViewById(R.id.imgSupport);
        imgSupport.setOnClickListener(v -> {
            MenuActivity.this.startActivityForResult(new Intent(MenuActivity.this, SupportActivity.class), 1);
            MenuActivity.this.overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);

        });

        imgSearch = (ImageView) findViewById(R.id.imgSearch);
        imgSearch.setOnClickListener(v -> {

            waitDialog.show();
            MenuActivity.this.startActivityForResult(new Intent(MenuActivity.this, SearchActivity.class), 1);
            MenuActivity.this.overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);

        });

        imgEstekhare = (ImageView) findViewById(R.id.imgEstekhare);
        imgEstekhare.setOnClickListener(v -> {
            MenuActivity.this.startActivityForResult(new Intent(MenuActivity.this, EstekhareActivity.class), 1);
            MenuActivity.this.overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
        });

        imgHamrah = (ImageView) findViewById(R.id.imgHamrah);
        imgHamrah.setOnClickListener(v -> {
            // Opens an external URL through ACTION_VIEW. It uses startActivityForResult, so coming
            // back still runs onActivityResult.
            String url = getString(R.string.http_www_sabahamrah_ir);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            MenuActivity.this.startActivityForResult(i, 1);
        });

        ImageView img = (ImageView) findViewById(R.id.imgService);
        img.setVisibility(View.GONE);
        img.setOnClickListener(v -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://vendor.example/Services"));
            startActivity(i);

        });

        // The gift button appears only when the stored "GS" value is exactly 1 and the
        // G.ALLOW_ACTIVE_GIFT switch is on. The default -1 keeps it hidden.
        boolean isActiveGift = G.preferences.getInt("GS", -1) == 1;
        imgGift = (ImageView) findViewById(R.id.imgGift);
        imgGift.setVisibility(isActiveGift && G.ALLOW_ACTIVE_GIFT ? View.VISIBLE : View.GONE);
        imgGift.setOnClickListener(v -> {
            MenuActivity.this.startActivityForResult(new Intent(MenuActivity.this, MenuGiftActivity.class), 1);
            MenuActivity.this.overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
        });


        // Premium or gift users see the products button instead of the purchase button.
        // onActivityResult repeats this check, so a purchase made in a launched screen is
        // reflected on return.
        if (G.mIsPremium || G.ActiveGift) {
            imgPurchace.setVisibility(View.GONE);
            imgMahsulat.setVisibility(View.VISIBLE);
        } else {
            imgPurchace.setVisibility(View.VISIBLE);
            imgMahsulat.setVisibility(View.GONE);
        }

        //region dialog for get info
        closeInfoDialog = new Dialog(this);
        // The title feature must be requested before setContentView. The transparent window
        // background lets the layout's own shape show.
        closeInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (closeInfoDialog.getWindow() != null) {
            closeInfoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        closeInfoDialog.setContentView(R.layout.close_info_dialog);

        Button btnCancelClose = (Button) closeInfoDialog.findViewById(R.id.btnCancelClose);
        // Cancelling the info dialog still exits the activity. It just skips sending the contact
        // details.
        btnCancelClose.setOnClickListener(v -> {
            closeInfoDialog.dismiss();
            finish();
        });

        Button btnSubmitClose = (Button) closeInfoDialog.findViewById(R.id.btnSubmitClose);

        EditText cName = closeInfoDialog.findViewById(R.id.FullName);
        EditText cMobile = closeInfoDialog.findViewById(R.id.Mobile);

        btnSubmitClose.setOnClickListener(view -> {
            // Validation reports its own message and stops the submit here, so the progress dialog
            // and web call start only for valid input.
            if (!isValidContact(cName.getText().toString(), cMobile.getText().toString()))
                return;
            dialog.show();
            // Name and mobile are joined as "name:mobile" into the single string parameter that
            // SetDeviceActiveModeWS passes to the web service.
            new SetDeviceActiveModeWS()
                    .execute(cName.getText().toString() + ":" + cMobile.getText().toString());
        });
        //endregion


        //region Dialog For Closing
        closeDialog = new Dialog(this);
        closeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (closeDialog.getWindow() != null) {
            closeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        closeDialog.setContentView(R.layout.close_dialog);

        Button btnPurchace = (Button) closeDialog.findViewById(R.id.btnPurchace);
        btnPurchace.setOnClickListener(v -> {
            closeDialog.dismiss();
            startActivity(new Intent(MenuActivity.this, MahsulatActivity.class));
            MenuActivity.this.overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
        });

        // Checked on every show rather than once, so the purchase button disappears from the exit
        // dialog as soon as G.mIsPremium or G.ActiveGift becomes true.
        closeDialog.setOnShowListener(dialogInterface -> {
            if (G.mIsPremium || G.ActiveGift) {
                btnPurchace.setVisibility(View.GONE);
            } else {
                btnPurchace.setVisibility(View.VISIBLE);
            }
        });

        Button btnCancelClose1 = (Button) closeDialog.findViewById(R.id.btnCancelClose);
        btnCancelClose1.setOnClickListener(v -> closeDialog.dismiss());

        Button btnClose = (Button) closeDialog.findViewById(R.id.btnExit);
        btnClose.setOnClickListener(v -> {
            closeDialog.dismiss();
            finish();
        });

        Button btnNazar = (Button) closeDialog.findViewById(R.id.btnNazar);
        btnNazar.setOnClickListener(v -> {
            closeDialog.dismiss();
            // Opens this package's page in a store app. If no app handles the market scheme, the
            // ActivityNotFoundException is swallowed and the dialog simply stays closed.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException ignored) {
            }
        });


        Button btnKhatm = closeDialog.findViewById(R.id.btnKhatm);

        // Each click builds a fresh dialog and MediaPlayer for the khatm recitation. The dialog is
        // not cancelable, so it closes only when playback completes or its close button is
        // pressed.
        btnKhatm.setOnClickListener(view -> {
            //region Play SOUND
            final Dialog splashSound = new Dialog(activity);
            splashSound.requestWindowFeature(Window.FEATURE_NO_TITLE);
            splashSound.setCancelable(false);
            if (splashSound.getWindow() != null) {
                splashSound.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            splashSound.setContentView(R.layout.player_dialog);
            ((TextView) splashSound.findViewById(R.id.txtDialogHeader)).setText(getString(R.string.دعای_ختم_قرآن));
            ((TextView) splashSound.findViewById(R.id.txtFarsi)).setText(getString(R.string.ترجمه_متن_ختم_قرآن));
            ((TextView) splashSound.findViewById(R.id.txtArabi)).setText(getString(R.string.متن_ختم_قرآن));

            final MediaPlayer mp = MediaPlayer.create(G.context, R.raw.finish1);
            // Playback finishing dismisses the dialog by itself. The close button instead
            // dismisses and stops the player early.
            mp.setOnCompletionListener(mediaPlayer -> splashSound.dismiss());

            Button btnClose2 = splashSound.findViewById(R.id.btnClose);
            btnClose2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    splashSound.dismiss();
                    mp.stop();
                }
            });
            splashSound.show();
            mp.start();
            //endregion

        });

        //endregion

        //Play Sound Start Qoran & remind to buy

        if (G.preferences.getInt("RUNTIMES", 0) != 1) {

            //$$$$$$$ region BUY QURAN PROFILE $$$$$

            int monthYear = Integer.parseInt(new SimpleDateFormat("yyyyMM").format(new Date()));
            int nextRemind = G.preferences.getInt("ProfileDate", 0);
            // A stored ProfileDate of 0 disables the reminder entirely. Otherwise it fires once
            // the current month passes the stored month.
            if (nextRemind != 0 && monthYear > nextRemind) {
                // The current month is written before the dialog is shown, so the reminder appears
                // at most once per month even if the user dismisses it.
                G.preferences.edit().putInt("ProfileDate", monthYear).apply();

                reminderProfileDialog = new Dialog(activity);
                reminderProfileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                if (reminderProfileDialog.getWindow() != null) {
                    reminderProfileDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                reminderProfileDialog.setContentView(R.layout.custom_yesno_dialog);

                LinearLayout pDontAsk = (LinearLayout) reminderProfileDialog.findViewById(R.id.pDontAsk);
                // The "don't ask again" row is hidden because this reminder is throttled by month
                // instead.
                pDontAsk.setVisibility(View.GONE);

                ((TextView) reminderProfileDialog.findViewById(R.id.txtDetailText)).setText(activity.getString(R.string.پیام_پروفایل_قرآن));

                Button btnOK = (Button) reminderProfileDialog.findViewById(R.id.btnOK);
                btnOK.setOnClickListener(v -> {
                    reminderProfileDialog.dismiss();
                    MenuActivity.this.startActivityForResult(new Intent(MenuActivity.this, MahsulatActivity.class), 1);
                    MenuActivity.this.overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
                });

                Button btnCancel = (Button) reminderProfileDialog.findViewById(R.id.btnCancel);
                btnCancel.setOnClickListener(v -> reminderProfileDialog.dismiss());

                reminderProfileDialog.show();
            }

            //&&&&&& region for play sound&&&&&&

            else if (G.PlayStart) {

                playSoundConfirmDialog = new Dialog(activity);
                playSoundConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                if (playSoundConfirmDialog.getWindow() != null) {
                    playSoundConfirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                playSoundConfirmDialog.setContentView(R.layout.custom_yesno_dialog);

                LinearLayout pDontAsk = (LinearLayout) playSoundConfirmDialog.findViewById(R.id.pDontAsk);
                pDontAsk.setVisibility(View.VISIBLE);

                CheckBox chkDontAsk = (CheckBox) playSoundConfirmDialog.findViewById(R.id.chkDontAsk);
                chkDontAsk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Editor edit = G.preferences.edit();
                        // Ticking "don't ask" stores PlayStart as false, and unticking restores
                        // true. The change takes effect when G.loadPrefrences next reads it.
                        edit.putBoolean("PlayStart", !isChecked);
                        edit.apply();
                    }
                });

                ((TextView) playSoundConfirmDialog.findViewById(R.id.txtDetailText)).setText(activity.getString(R.string.پیام_شروع_قرآن));

                Button btnOK = (Button) playSoundConfirmDialog.findViewById(R.id.btnOK);
                btnOK.setOnClickListener(new View.OnClickListener() {
                    /**
                     * Called when a view has been clicked.
                     *
                     * @param v The view that was clicked.
                     */
                    @Override
                    public void onClick(View v) {
                        // The confirm dialog is dismissed first, then a separate non-cancelable
                        // player dialog plays the start recitation in the same way as the khatm
                        // button.
                        playSoundConfirmDialog.dismiss();

                        //region Play SOUND
                        final Dialog splashSound = new Dialog(activity);
                        splashSound.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        splashSound.setCancelable(false);
                        if (splashSound.getWindow() != null) {
                            splashSound.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        }
                        splashSound.setContentView(R.layout.player_dialog);
                        ((TextView) splashSound.findViewById(R.id.txtDialogHeader)).setText(getString(R.string.دعای_شروع_قرآن));
                        ((TextView) splashSound.findViewById(R.id.txtFarsi)).setText(getString(R.string.ترجمه_متن_شروع_قرآن));
                        ((TextView) splashSound.findViewById(R.id.txtArabi)).setText(getString(R.string.متن_شروع_قرآن));

                        final MediaPlayer mp = MediaPlayer.create(G.context, R.raw.start1);
                        mp.setOnCompletionListener(mediaPlayer -> splashSound.dismiss());

                        Button btnClose1 = splashSound.findViewById(R.id.btnClose);
                        btnClose1.setOnClickListener(v1 -> {
                            splashSound.dismiss();
                            mp.stop();
                        });
                        splashSound.show();
                        mp.start();
                        //endregion

                    }
                });

                Button btnCancel = (Button) playSoundConfirmDialog.findViewById(R.id.btnCancel);
                btnCancel.setOnClickListener(v -> playSoundConfirmDialog.dismiss());

                playSoundConfirmDialog.show();
            }
        } // end Play Sound StartQuran

        /***    CHECK WRITEABLE DIRS AND DISPLAY DIALOG TO GRANT ALL FILES ACCESS ***/
        {
            // Scans the writable storage roots, ordered by size, for the first one that already
            // holds a SmartQuran folder. The loop breaks on that first match whether or not a
            // dialog is shown, so only one location is ever considered.
            for (String basePath : G.loaclSDCards.sdListWriteAbleSortedBySize) {
                if (new File(basePath+"/SmartQuran/").exists()){
                    // A path containing the package name is app-specific storage, which needs no
                    // extra permission. Other locations on Android 11 (R) and above require
                    // all-files access.
                    if (!basePath.contains(getPackageName())) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            if (!Environment.isExternalStorageManager()) {
                                // Not forced, so a user who ticked "don't ask" before is not asked
                                // again.
                                showAllFilePermissionDialog(this, false);
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // GETINFOLAST becomes true only after a successful SetDeviceActiveModeWS submit, after
            // which the info dialog is never chosen again.
            Boolean getInfoLast = G.preferences.getBoolean("GETINFOLAST", false);
            // CheckInfos is offset by 2 before the modulo. For example, a stored 3 gives 5, and 5
            // % 5 == 0 selects the info dialog, while the default 1 gives 3, which selects the
            // normal close dialog.
            int CheckInfos = G.preferences.getInt("CheckInfos", 1) + 2;

            if (!getInfoLast && !G.mIsPremium && CheckInfos % 5 == 0) {
                closeInfoDialog.show();
            } else {
                closeDialog.show();
            }

            // Returning true consumes the back key, so the activity closes only through a dialog
            // button that calls finish.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hides the wait dialog shown before the launch, because control is back on the menu.
        waitDialog.hide();
        if (G.mIsPremium || G.ActiveGift) {
            imgPurchace.setVisibility(View.GONE);
            imgMahsulat.setVisibility(View.VISIBLE);
        } else {
            imgPurchace.setVisibility(View.VISIBLE);
            imgMahsulat.setVisibility(View.GONE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's inflation interceptors apply to every view
        // this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Sends the contact string to the web service off the main thread. The result code decides
     * whether the activity exits.
     */
    private class SetDeviceActiveModeWS extends AsyncTask<String, String, Integer> {
        @Override
        protected Integer doInBackground(String... strings) {
            int iProductID = G.ProdID;
            String imeiID = G.DeviceID;
            // The mode is 0 and the version 1 for this call. The device and product identifiers
            // come from the globals in G.
            int mode = 0;
            int version = 1;
            return CallWebSerices.SetDeviceActiveMode(iProductID, imeiID, mode, version, strings[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            dialog.hide();
            // A result of 0 counts as success. It records GETINFOLAST so the info dialog is not
            // offered again, then closes the activity. Any other code leaves the dialog open and
            // shows an error crouton so the user can retry.
            if (result == 0) {
                G.preferences.edit().putBoolean("GETINFOLAST", true).apply();
                closeInfoDialog.dismiss();
                finish();
            } else {
                Crouton.makeText(MenuActivity.this, R.string.خروج_خطا_ثبت, G.INFO_STYLE).show();
            }
        }
    }

    /**
     * The checks run in order and stop at the first failure, each showing its own message. The
     * connection check comes first, so offline users never see the field errors.
     */
    private boolean isValidContact(String name, String mobile) {
        if (!ConnectionDetector.isConnected(G.context)) {
            Toast.makeText(G.context, getString(R.string.عدم_اتصال_به_اینترنت), Toast.LENGTH_LONG).show();
            return false;
        }

        // Names shorter than 5 characters are rejected. Blank input fails here, but five spaces
        // would pass.
        if (name.length() < 5) {
            Utills.ShowDialog(MenuActivity.this, getString(R.string.هدیه_تکمیل_اطلاعات), false);
            return false;
        }

        // The mobile must be exactly 11 characters long; 10 or 12 both fail. Only the length is
        // checked, not whether they are digits.
        if (mobile.length() != 11) {
            Utills.ShowDialog(MenuActivity.this, getString(R.string.هدیه_ورود_موبایل), false);
            return false;
        }

        return true;
    }

    /**
     * Static so other activities can reuse it. With force set to true it ignores the stored "don't
     * ask" choice and always shows the dialog.
     */
    public static void showAllFilePermissionDialog(Activity activity, boolean force) {
        boolean showDialog = G.preferences.getBoolean("ALL_FILES_ACCESS_DIALOG", true);
        if (!force && !showDialog)
            return;
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.custom_yesno_dialog);

        LinearLayout pDontAsk = dialog.findViewById(R.id.pDontAsk);
        pDontAsk.setVisibility(View.VISIBLE);

        CheckBox chkDontAsk = dialog.findViewById(R.id.chkDontAsk);

        chkDontAsk.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            Editor edit = G.preferences.edit();
            // The checkbox stores the inverse of its state. Ticked means false, so later
            // non-forced calls return before building the dialog.
            edit.putBoolean("ALL_FILES_ACCESS_DIALOG", !isChecked);
            edit.apply();
        });


        ((TextView) dialog.findViewById(R.id.txtDetailText)).setText(activity.getString(R.string.grant_all_files_permission));


        Button btnOK = dialog.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(view -> {
            dialog.dismiss();

            // Opens the system settings screen where the user can grant all-files access. The
            // result is not checked here.
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
        });

        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(view -> dialog.dismiss());

        dialog.show();
    }
}
