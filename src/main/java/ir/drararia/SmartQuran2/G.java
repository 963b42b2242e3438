/*
 * Holds the app's global state in static fields of a custom Application, fills them at process
 * start and on demand from an activity, and offers a few shared helpers. onCreate stores the
 * application context and default SharedPreferences, installs the default font through ViewPump,
 * restores the card paths when a card was saved earlier, caches the translation and tafsir name
 * arrays in preferences, counts launches and loads locale and typefaces. An activity then calls
 * loadPrefrences: it picks the storage card through loadSDCARD, opens the databases, loads the
 * reciter lists and copies most settings from preferences into the static fields. The static
 * loaders read context and preferences, so none of them works before onCreate has run. Two
 * AsyncTask subclasses load an image from a URL and play a splash sound.
 */
package ir.drararia.SmartQuran2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import de.keyboardsurfer.android.widget.crouton.Style;

import dev.jalvirex.khatm.Alarm.MyAlarmManager;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import ir.drararia.SmartQuran2.libs.QuranDatabase;
import ir.drararia.SmartQuran2.libs.Utills;
import ir.drararia.SmartQuran2.model.Player;
import ir.drararia.SmartQuran2.model.QuranAye;
import ir.drararia.SmartQuran2.model.Reciter;
import ir.drararia.SmartQuran2.model.SDCards;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

@SuppressWarnings({"unused", "WeakerAccess", "FieldCanBeLocal", "resource", "ResultOfMethodCallIgnored"})
public class G extends Application {

    // Preference key whose boolean onCreate copies into mIsPremium, defaulting to false when
    // absent.
    public static final String ACTIVE_KEY = "SALAM";
    public static final String DATA_PATH = "Data/";
    public static final String MAJLESI_PATH = "Majlesi/";
    // Has slashes on both sides so it can be appended straight to a card root, e.g.
    // "/storage/sdcard0" + SMARTQURAN_PATH + DATA_PATH gives "/storage/sdcard0/SmartQuran/Data/".
    public static final String SMARTQURAN_PATH = "/SmartQuran/";
    public static final int UPDATE_PLAYERTIME = 100;
    public static final String PAGE_PATH = "Page/";
    public static final int RADUS = 12;
    public static final int FONT_OFFEST = 10;
    public static final int FIRST_PAGE = 1;
    public static final int SHOW_TAFSIR = 1;
    public static final int SHOW_TARJOME = 2;
    public static final int LAST_PAGE = 604;
    // Key passed to QuranAye.getText in loadPrefrences to build BesmStr; LastReadSuraye starts at
    // the same value.
    public static final String BESM_FILENAME = "001001";
    public static final int PRIMUM_PAGE = 582;
    public static final int DB_VER_MAJLESI = 16;
    public static final int DB_VER = 17;
    public static final int DB_VER_DATA_USER = 2;
    public static final int DB_VER_TARJOME = 1;
    public static final int DB_VER_TAFSIR = 1;
    public static final int TOTAL_AYE = 6236;
    public static final int CANCEL_COPMLETED_PAY = 80;
    public static final int PAY_SHOW = 160;
    public static final int TRIAL_HINT_STEP = 5;
    public static final int TRIAL_TOTAL_AYE = 20;
    public static final int DIRECT_PAY = 200;
    public static final int FONT_OFFSET_TARJOME = 4;
    public static final int ACTIVE_TAB_TAFSIR = 0;
    public static final int ACTIVE_TAB_TARJOME = 1;
    public static final int ACTIVE_TAB_QURAN = 2;
    public static final int SPLASH_EDIT = 90;
    public static final int TAHA_FONTNAME_ID = 0;
    public static final boolean isShowWordByWord = true;
    public static final int ALTER_FONTNAME_ID = 1;
    public static boolean MasterGiftMode=false;
    // Default SharedPreferences, assigned in onCreate; every static loader here reads it, so they
    // must run after onCreate.
    public static SharedPreferences preferences;
    public static int GiftID = 37;
    public static boolean ActiveGift=false;
    public static int WSVer = 2;
    public static boolean consuming = false;
    // Application context stored in onCreate and read by changeLang, loadLocale, starNotif and
    // PlaySplash, so it is null until onCreate runs.
    @SuppressLint("StaticFieldLeak")
    public static Context context;
    public static Boolean OsmanTahaView = true;
    public static Boolean ShowMarks = true;
    public static Boolean ShowMajlesiColor = true;
    public static Boolean ALLOW_ACTIVE_DRARARIA = true;
    public static Boolean ALLOW_ACTIVE_DIRECT = true;
    public static Boolean ALLOW_ACTIVE_AP = false;
    public static Boolean ALLOW_ACTIVE_BAZAAR = true;
    public static Boolean ALLOW_ACTIVE_PLAY = false;
    public static Boolean ALLOW_ACTIVE_FREE = false;
    public static Boolean ALLOW_ACTIVE_IRANAPPS=false;
    public static Boolean ALLOW_ACTIVE_MYKET = true;
    public static Boolean ALLOW_ACTIVE_CHARKHOONE=false;
    public static Boolean ALLOW_ACTIVE_GIFT = true;
    public static Boolean REMOVE_GHARATI = false;
    public static Boolean SANA_ANDISH = false;
    public static boolean isFullscreen = false;
    public static int QuranViewType = 0;
    // Chooses the card root DEFAULT_PATH and the data folder WRITABLE_PATH, returning false when
    // checkWriteAbility finds no card that can take SMARTQURAN_PATH + DATA_PATH. A saved
    // DefaultPath wins if its SmartQuran folder still exists; otherwise the entries of
    // sdListWriteAbleSortedBySize are searched in order for an existing SmartQuran folder, and
    // failing that the first entry, or the external storage directory when there is no list, is
    // taken and saved. It reads preferences, so onCreate must have set them; onCreate calls it
    // with a null activity.
    private static boolean loadSDCARD(Activity activity) {

        // A fresh SDCards is made on every call and kept in loaclSDCards for other code.
        loaclSDCards = new SDCards();
        String path;
        // The assignment inside the test sets DEFAULT_PATH even when nothing was saved; every
        // branch of the search below then overwrites it, so "NO_DEFAULT_VALUE" never outlives the
        // method.
        if (!(DEFAULT_PATH=preferences.getString("DefaultPath","NO_DEFAULT_VALUE")).equals("NO_DEFAULT_VALUE")
        &&new File(DEFAULT_PATH+"/SmartQuran/").exists())
        {
            path=DEFAULT_PATH;
        }
        else //search in sd cards
        {
            // "-1" marks that no card has been chosen yet; it is tested again before and after the
            // search loop.
            path="-1";
        }

        if(path.equals("-1"))//nothing in Cached and mybe not exist
        {
            // With a null list the loop is skipped and the fallback below uses the external
            // storage directory.
            if (loaclSDCards.sdListWriteAbleSortedBySize != null)
            for (String mydir : loaclSDCards.sdListWriteAbleSortedBySize) {
                File tmp = new File(mydir + "/SmartQuran/");

                if (tmp.exists()) {
                    path = mydir;
                    break;
                }
            }
            // E.g. cards [A, B] where only B holds a SmartQuran folder gives DEFAULT_PATH = B; if
            // neither holds one, A, the first entry, is taken.
            if (!path.equals("-1"))
            {
                DEFAULT_PATH=path+"";
            }
            else
            if (loaclSDCards.sdListWriteAbleSortedBySize == null)
                DEFAULT_PATH=Environment.getExternalStorageDirectory()+"";
            else DEFAULT_PATH=loaclSDCards.sdListWriteAbleSortedBySize[0];

            // The choice is saved so the next start takes the short branch above, as long as the
            // SmartQuran folder then exists on that card.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("DefaultPath", DEFAULT_PATH);
            editor.apply();
        }
        final int i;
        // The index refers to getList(), not to sdListWriteAbleSortedBySize. WRITABLE_PATH sits on
        // DEFAULT_PATH's card when that card can take it, else on the first card that can.
        if ((i=Utills.checkWriteAbility(loaclSDCards.getList(), SMARTQURAN_PATH + DATA_PATH)) == -1)
            return false;
        // E.g. a list entry "/storage/sdcard1" gives "/storage/sdcard1/SmartQuran/Data/".
        WRITABLE_PATH = loaclSDCards.getList()[i] + SMARTQURAN_PATH + DATA_PATH;
        return true;
    }

    public static int versionCode;
    public static String versionName;
    public static Player player = null;
    public static Typeface fontBESM;
    public static Typeface fontQuran;
    public static Typeface fontDefault, fontNirizi, fontMatn;

    public static MediaPlayer mp;
    public static int BackgroundColor, WindowWidth, WindowHeight;
    // Replaced on each loadSDCARD call.
    public static SDCards loaclSDCards;
    public static String IMSI;
    public static String Serial = "43211";
    public static boolean keepScreenOn = true;

    public static String Language = "FA";
    // Split positions in pixels; loadPrefrences replaces both with saved or height-derived values.
    public static int TarjomePos = 100;
    public static int TafsirPos = 50;

    public static Boolean ShowTutorial = false;
    // Filled in loadPrefrences from the IDs saved under ReciterID2, GoTarjomeID2 and GoTafsirID2,
    // and loaded again only when that ID changes.
    public static Reciter CurrentReciter = null, CurrentGTranslate = null, CurrentGTafsir = null;
    public static int Repeat = 1;
    public static int SmartShortActionID = 1;
    public static int PlayModeID = 0;
    public static int FontNameID = 0;
    public static int OrientationTypesID = 0;
    public static int FontTarjomeNameID = 0;
    public static int fontSize = 6;
    // Both defaults are replaced by loadSDCARD; WRITABLE_PATH then ends in SMARTQURAN_PATH +
    // DATA_PATH.
    public static String DEFAULT_PATH = "/storage/sdcard0";
    public static String WRITABLE_PATH = "/storage/sdcard0";
    // Null until the first loadPrefrences call; the null checks there mean each list is loaded
    // once per process.
    public static ArrayList<Reciter> reciterList = null;
    public static ArrayList<String> reciterTitles = null;

    public static ArrayList<Reciter> tarjomeList = null;
    public static ArrayList<String> tarjomeTitles = null;
    public static ArrayList<Reciter> tafsirList = null;
    public static ArrayList<String> tafsirTitles = null;
    // Restored from the "DetailTafsirTarjome" preference; holds SHOW_TARJOME or SHOW_TAFSIR.
    public static int DetailTafsirTarjome = SHOW_TARJOME;
    public static String DownloadPath = "http://files.example/data/";
    public static int HighLightTextColor = Color.parseColor("#da196f");

    // The Crouton styles below all use the Shabnam font, right gravity, tiling and wrap-content
    // height; they differ only in background colour, padding, text colour and text size.
    public static Style FOOTNOTE_STYLE = new Style.Builder().setBackgroundColorValue(Color.parseColor("#EEf4a62a")).setPaddingInPixels(15).setTileEnabled(true).setFontName("fonts/Shabnam.ttf").setGravity(Gravity.RIGHT)
            .setTextSize(16).setTextColorValue(Color.BLACK).setHeight(LayoutParams.WRAP_CONTENT).build();
    public static Style INFO_STYLE = new Style.Builder().setBackgroundColorValue(Color.parseColor("#EE00b3ce")).setPaddingInPixels(10).setTileEnabled(true).setFontName("fonts/Shabnam.ttf").setGravity(Gravity.RIGHT)
            .setTextSize(16).setHeight(LayoutParams.WRAP_CONTENT).build();
    // Text size 18 + 2 = 20, against 16 in the other styles.
    public static Style INFO_STYLE_LARGE = new Style.Builder().setBackgroundColorValue(Color.parseColor("#EE00b3ce")).setPaddingInPixels(10).setTileEnabled(true).setFontName("fonts/Shabnam.ttf").setGravity(Gravity.RIGHT)
            .setTextSize(18 + 2).setHeight(LayoutParams.WRAP_CONTENT).build();
    public static Style MEANINIG_STYLE = new Style.Builder().setBackgroundColorValue(Color.parseColor("#EE285103")).setPaddingInPixels(10).setTileEnabled(true).setFontName("fonts/Shabnam.ttf").setGravity(Gravity.RIGHT)
            .setTextSize(16).setHeight(LayoutParams.WRAP_CONTENT).build();
    public static Style ERROR_STYLE = new Style.Builder().setBackgroundColorValue(Color.parseColor("#DDd62409")).setPaddingInPixels(10).setTileEnabled(true).setFontName("fonts/Shabnam.ttf").setGravity(Gravity.RIGHT)
            .setTextSize(16).setHeight(LayoutParams.WRAP_CONTENT).build();
    // Uses the same values as ERROR_STYLE.
    public static Style NAVIGATON_STYLE = new Style.Builder().setBackgroundColorValue(Color.parseColor("#DDd62409")).setPaddingInPixels(10).setTileEnabled(true).setFontName("fonts/Shabnam.ttf").setGravity(Gravity.RIGHT)
            .setTextSize(16).setHeight(LayoutParams.WRAP_CONTENT).build();

    public static Boolean enableWordTranslate = false;
    public static Boolean showWordTranslate = false;


    public static int MTafsirID = 0;
    public static int MTarjomeID = 0;
    public static Boolean PlaySplash = false;
    public static Boolean PlayStart = true;
    public static Boolean PlayFinish = true;
    public static Boolean ShowReciterImage = true;
    public static Boolean PlayFlip = true;
    public static Boolean saveToGallery = false;
    public static Boolean vibrateTouch = false;

    public static int SmartLongActionIDv8 = 8;

    public static int LanguageID = 0;
    // The MTarjome and MTafsir arrays are filled in onCreate from resources or their cached
    // copies; MTarjomeID and MTafsirID index into MTarjomeNames and MTafsirNames.
    public static String[] MTarjomeTitles, MTarjome_GID, MTarjomeNames, MTafsirNames, MTafsirTitles, MTafsirVer, BesmStr;
    public static int DetailNoneAyePage = 2;
    public static int NotationID = 1;
    public static int fontSizeTarjome = 2;
    public static int PlayerSpeed = 10;
    public static int TextColor = Color.BLACK;
    public static String LastReadSuraye = "001001";
    public static String AdditionalData;
    public static int ProdID=1000;
    public static String DeviceID;
    // Set to true to end a running PlaySplash early; the task resets it to false whenever it
    // finishes.
    public static boolean breakSplash=false;

    // Package-private; restored from the "SearchInID" preference.
    static int SearchInID = 0;

    // Applies the language through changeLang and re-creates every typeface from assets; runs from
    // onCreate and after each configuration change, and needs context and preferences to be set.
    public static void loadLocale() {

        int lngId=preferences.getInt("LanguageID", 0);
        switch (lngId) {
            case 0:
                Language = "FA";
                break;
            case 1:
                Language = "EN";
                break;
            case 2:
                Language = "AR";
                break;
        }
        Language="FA";
        changeLang(Language);
        fontBESM = Typeface.createFromAsset(G.context.getAssets(), "fonts/BSML.ttf");
        fontQuran = Typeface.createFromAsset(G.context.getAssets(), "fonts/QuranFont.ttf");
        fontDefault = Typeface.createFromAsset(G.context.getAssets(), G.context.getString(R.string.default_font));
        fontNirizi=Language.equalsIgnoreCase("EN")?fontDefault:Typeface.createFromAsset(G.context.getAssets(), "fonts/arabicNeirizi.ttf");
        // The file name comes from the FontTarjomeNames array at the index saved as
        // FontTarjomeNameID, with the field as fallback, so the saved index must lie within that
        // array.
        fontMatn=Language.equalsIgnoreCase("EN")?fontDefault:Typeface.createFromAsset(G.context.getAssets(),"fonts/"+context.getResources().getStringArray(R.array.FontTarjomeNames)[preferences.getInt("FontTarjomeNameID", FontTarjomeNameID)]);
    }

    // Sets the JVM default locale and pushes a Configuration holding only that locale into the
    // application resources, so later string lookups through context use it; an empty code returns
    // at once and changes nothing.
    public static void changeLang(final String lang) {
        if (lang.equalsIgnoreCase("")) return;
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    // Resets the translation and tafsir splits to 65% and 35% of WindowHeight and saves them with
    // the current orientation, so the next loadPrefrences sees no orientation change and does not
    // rescale them. E.g. WindowHeight 1920 gives 1248 and 672. WindowHeight is set in
    // loadPrefrences; while it is 0 both become 0.
    public static void resetTranslatePos() {
        TarjomePos = (WindowHeight * 65 / 100);
        TafsirPos = (WindowHeight * 35 / 100);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat("TarjomePos", ((float) TarjomePos));
        editor.putFloat("TafsirPos", (float) TafsirPos);
        editor.putInt("Orientation", Utills.getScreenOrientation(context));
        editor.apply();
    }
    // Copies the stored settings into the static fields after picking storage. It needs onCreate
    // to have filled preferences, MTarjomeNames and MTafsirNames. When no card can take the data
    // folder it posts the memory-card dialog and returns before any database or setting is loaded.
    public static void loadPrefrences(Activity activity) {
        if (!loadSDCARD(activity)) {
            // The dialog is posted to the UI thread so it is shown even when this method runs on
            // another thread.
            activity.runOnUiThread(() -> Utills.ShowDialog(activity, activity.getString(R.string.خطای_کارت_حافظه), false));
            return;
        }

        // These QuranDatabase objects are constructed only for what their constructors do; no
        // reference is kept.
        new QuranDatabase(activity, "SmartQuran");
        new QuranDatabase(activity, "SmartQuranData");
        new QuranDatabase(activity, "Majlesi");

        // Type code 1 fills the reciter lists, 2 the tarjome lists and 3 the tafsir lists; lists
        // already loaded are kept as they are.
        if (reciterList == null)
            reciterList = Reciter.getRecitersList(activity, 1);
        if (reciterTitles == null)
            reciterTitles = Reciter.getRecitersNames(activity, 1);

        if (tarjomeList == null)
            tarjomeList = Reciter.getRecitersList(activity, 2);
        if (tarjomeTitles == null)
            tarjomeTitles = Reciter.getRecitersNames(activity, 2);

        if (tafsirList == null)
            tafsirList = Reciter.getRecitersList(activity, 3);
        if (tafsirTitles == null)
            tafsirTitles = Reciter.getRecitersNames(activity, 3);

        // When nothing is saved the sizes come from integer resources.
        fontSize = preferences.getInt("fontSize", context.getResources().getInteger(R.integer.font_size_arabi));
        fontSizeTarjome = preferences.getInt("fontSizeTarjome", context.getResources().getInteger(R.integer.font_size_tarjome));
        // Read from the key "PlaySpeed", with default 5 rather than the field's initial 10.
        PlayerSpeed = preferences.getInt("PlaySpeed", 5);

        // Several keys differ from the field names (FontName2ID, MTafsirID2, MTarjomeID2), so a
        // rename must keep the stored keys.
        FontNameID = preferences.getInt("FontName2ID", FontNameID);
        FontTarjomeNameID = preferences.getInt("FontTarjomeNameID", FontTarjomeNameID);
        MTafsirID = preferences.getInt("MTafsirID2", MTafsirID);
        // A saved index beyond the current name array falls back to 0, e.g. saved 7 with five
        // names gives 0.
        if(MTafsirID>=MTafsirNames.length)MTafsirID=0;
        MTarjomeID = preferences.getInt("MTarjomeID2", MTarjomeID);
        if(MTarjomeID>=MTarjomeNames.length)MTarjomeID=0;

        // Opened only after both clamps above, so the indexes are within range.
        new QuranDatabase(activity, MTarjomeNames[MTarjomeID]);
        new QuranDatabase(activity, MTafsirNames[MTafsirID]);

        SearchInID = preferences.getInt("SearchInID", SearchInID);
        PlayModeID = preferences.getInt("PlayModeID", PlayModeID);
        SmartShortActionID = preferences.getInt("SmartShortActionID", SmartShortActionID);
        SmartLongActionIDv8 = preferences.getInt("SmartLongActionIDv8", SmartLongActionIDv8);
        NotationID = preferences.getInt("NotationID", NotationID);
        DetailNoneAyePage = preferences.getInt("DetailNoneAyePage", DetailNoneAyePage);

        // Must follow the FontNameID read above, because the opening text is normalized for that
        // font before being split on spaces into words.
        BesmStr = QuranAye.normalizeText(QuranAye.getText(activity, BESM_FILENAME), FontNameID).split(" ");
        Repeat = preferences.getInt("Repeat", Repeat);

        // These defaults apply only when no ID has been saved yet.
        final int ReciterID = preferences.getInt("ReciterID2", 53);
        final int GoTafsirID = preferences.getInt("GoTafsirID2", 900);
        final int GoTarjomeID = preferences.getInt("GoTarjomeID2",  202);

        // Each entry is loaded again only when it is null or its id differs from the saved one, so
        // repeated calls keep the same objects.
        if (CurrentReciter == null || CurrentReciter.id != ReciterID)
            CurrentReciter = Reciter.Load(activity, ReciterID);
        if (CurrentGTranslate == null || CurrentGTranslate.id != GoTarjomeID)
            CurrentGTranslate = Reciter.Load(activity, GoTarjomeID);
        if (CurrentGTafsir == null || CurrentGTafsir.id != GoTafsirID )
            CurrentGTafsir = Reciter.Load(activity, GoTafsirID );
        OrientationTypesID = preferences.getInt("OrientationTypesID", OrientationTypesID);

        // Needs CurrentGTafsir loaded just above; a tafsir entry of type 3 forces REMOVE_GHARATI
        // to false.
        if(CurrentGTafsir.type==3)REMOVE_GHARATI=false;
        DetailTafsirTarjome = preferences.getInt("DetailTafsirTarjome", DetailTafsirTarjome);
        ShowTutorial = preferences.getBoolean("ShowTutorial4", ShowTutorial);
        PlaySplash = preferences.getBoolean("PlaySplash", PlaySplash);
        PlayStart = preferences.getBoolean("PlayStart", PlayStart);
        PlayFinish = preferences.getBoolean("PlayFinish", PlayFinish);
        ShowReciterImage = preferences.getBoolean("ShowReciterImage", ShowReciterImage);
        QuranViewType = preferences.getInt("QuranViewType2", QuranViewType);
        ShowMajlesiColor = preferences.getBoolean("ShowMajlesiColor", ShowMajlesiColor);
        PlayFlip = preferences.getBoolean("PlayFlip", PlayFlip);
        vibrateTouch = preferences.getBoolean("VibrateTouch", vibrateTouch);
        showWordTranslate = preferences.getBoolean("ShowWordTranslate", showWordTranslate);
        OsmanTahaView = preferences.getBoolean("OsmanTahaView", OsmanTahaView);
        HefzMode = preferences.getBoolean("HefzMode", HefzMode);
        LineSpace = preferences.getBoolean("LineSpace", LineSpace);

        ShowMarks = preferences.getBoolean("ShowMarks", ShowMarks);
        saveToGallery = preferences.getBoolean("saveToGallery", saveToGallery);
        keepScreenOn = preferences.getBoolean("keepScreenOn", keepScreenOn);
        isFullscreen = preferences.getBoolean("Fullscreen", isFullscreen);

        // Display size is read before the split positions below, whose defaults depend on
        // WindowHeight.
        final DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        WindowHeight = metrics.heightPixels;
        WindowWidth = metrics.widthPixels;

        // The positions are stored as floats but kept as ints; with nothing saved they default to
        // 65% and 35% of the height, as in resetTranslatePos.
        TarjomePos = (int) preferences.getFloat("TarjomePos", (WindowHeight * 65 / 100));
        TafsirPos = (int) preferences.getFloat("TafsirPos", (WindowHeight * 35 / 100));
        // The saved orientation defaults to the current one, so with nothing stored nothing is
        // rescaled. On a change each position is scaled by the new height over the new width, e.g.
        // 1248 saved in portrait, now 1080 high and 1920 wide: 1080 * 1248 / 1920 = 702. The
        // result is saved with the new orientation, so the scaling happens once per rotation.
        if (preferences.getInt("Orientation", Utills.getScreenOrientation(activity)) != Utills.getScreenOrientation(activity)) {
            TarjomePos = (int) (WindowHeight * ((float) TarjomePos / WindowWidth));
            TafsirPos = (int) (WindowHeight * ((float) TafsirPos / WindowWidth));
            SharedPreferences.Editor editor = preferences.edit();
            editor.putFloat("TarjomePos", ((float) TarjomePos));
            editor.putFloat("TafsirPos", (float) TafsirPos);
            editor.putInt("Orientation", Utills.getScreenOrientation(activity));
            editor.apply();
        }

        LastReadSuraye = preferences.getString("LastReadSuraye", LastReadSuraye);

        LanguageID = preferences.getInt("LanguageID", 0);

        // With nothing saved the background colour comes from the BackgrounColor resource.
        BackgroundColor = preferences.getInt("BackgroundColor", ContextCompat.getColor(activity, R.color.BackgrounColor));
        HighLightTextColor = preferences.getInt("HighLightTextColor", HighLightTextColor);
        TextColor = preferences.getInt("TextColor", TextColor);

        // Ensures the current reciter's folder exists under DEFAULT_PATH + SMARTQURAN_PATH; needs
        // CurrentReciter to be non-null.
        Utills.makeFolder(DEFAULT_PATH+SMARTQURAN_PATH + G.CurrentReciter.folder);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    // Copied in onCreate from the ACTIVE_KEY preference.
    public static boolean mIsPremium = false;
    // LineSpace and HefzMode are restored in loadPrefrences.
    public static boolean LineSpace = false;
    public static boolean HefzMode = false;

    // Runs once per process before any activity, service or receiver object is created. The order
    // matters: context, then fonts, then preferences, which loadSDCARD and everything after it
    // read, with loadLocale last.
    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, since loadLocale and starNotif read G.context.
        context = getApplicationContext();
        // Calligraphy through ViewPump gives inflated text views the font named by
        // R.string.default_font unless a view sets its own fontPath attribute.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(context.getString(R.string.default_font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        MyAlarmManager.setAlarm(this);

        // preferences must be assigned here, before loadSDCARD reads DefaultPath from it.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A khatm reminder can start the process with no activity: its receiver reads the
        // databases on the card chosen at an earlier start.
        if (preferences.contains("DefaultPath"))
            loadSDCARD(null);
        mIsPremium = preferences.getBoolean(ACTIVE_KEY, false) ;

        ActiveGift = preferences.getBoolean("ActiveGift",false) ;
        isFullscreen = preferences.getBoolean("Fullscreen", isFullscreen);
        // On the first start the name arrays come from resources and are saved as comma-joined
        // strings; after that the saved strings are used and the resource arrays are not read
        // again while MTarjomeTitles holds a value.
        if (preferences.getString("MTarjomeTitles", "").equals("")) {

            MTarjomeTitles = context.getResources().getStringArray(R.array.MTarjomeTitles);
            MTarjome_GID = context.getResources().getStringArray(R.array.MTarjome_GID);
            MTarjomeNames = context.getResources().getStringArray(R.array.MTarjomeNames);
            MTafsirNames = context.getResources().getStringArray(R.array.MTafsirNames);
            MTafsirTitles = context.getResources().getStringArray(R.array.MTafsirTitles);
            MTafsirVer = context.getResources().getStringArray(R.array.MTafsirVer);

            SharedPreferences.Editor editor = preferences.edit();

            // Each entry is followed by a comma, so entries a and b are stored as "a,b,".
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < MTarjomeTitles.length; i++)
                stringBuilder.append(MTarjomeTitles[i]).append(",");
            StringBuilder stringBuilder1 = new StringBuilder();
            for (int i = 0; i < MTarjome_GID.length; i++)
                stringBuilder1.append(MTarjome_GID[i]).append(",");
            StringBuilder stringBuilder2 = new StringBuilder();
            for (int i = 0; i < MTarjomeNames.length; i++)
                stringBuilder2.append(MTarjomeNames[i]).append(",");
            StringBuilder stringBuilder3 = new StringBuilder();
            for (int i = 0; i < MTafsirNames.length; i++)
                stringBuilder3.append(MTafsirNames[i]).append(",");
            StringBuilder stringBuilder4 = new StringBuilder();
            for (int i = 0; i < MTafsirTitles.length; i++)
                stringBuilder4.append(MTafsirTitles[i]).append(",");
            StringBuilder stringBuilder5 = new StringBuilder();
            for (int i = 0; i < MTafsirVer.length; i++)
                stringBuilder5.append(MTafsirVer[i]).append(",");

            editor.putString("MTarjomeTitles", stringBuilder.toString());
            editor.putString("MTarjome_GID", stringBuilder1.toString());
            editor.putString("MTarjomeNames", stringBuilder2.toString());
            editor.putString("MTafsirNames", stringBuilder3.toString());
            editor.putString("MTafsirTitles", stringBuilder4.toString());
            editor.putString("MTafsirVer", stringBuilder5.toString());

            editor.apply();
        } else {

            // String.split drops trailing empty strings, so "a,b," comes back as ["a", "b"] with
            // no empty last element.
            MTarjomeTitles = preferences.getString("MTarjomeTitles", "").split(",");
            MTarjome_GID = preferences.getString("MTarjome_GID", "").split(",");
            MTarjomeNames = preferences.getString("MTarjomeNames", "").split(",");

            MTafsirNames = preferences.getString("MTafsirNames", "").split(",");
            MTafsirTitles = preferences.getString("MTafsirTitles", "").split(",");
            MTafsirVer = preferences.getString("MTafsirVer", "").split(",");
        }

        SharedPreferences.Editor mEditor = preferences.edit();
        // Holds the count before this launch, 0 on the first: the tutorial flag is set when it is
        // 3 (fourth launch) and the rating notice shows when it is 4, 9, 14 and so on (fifth,
        // tenth, fifteenth launch) while RATED is false.
        final int RUNTIMES = preferences.getInt("RUNTIMES", 0);
        if (RUNTIMES == 3)
            mEditor.putBoolean("ShowTutorial4", ShowTutorial = true);
        if (RUNTIMES % 5 == 4 && !preferences.getBoolean("RATED", false))
            starNotif(context);

        // The count is saved only after both checks, so they see the value from before this
        // launch.
        mEditor.putInt("RUNTIMES", RUNTIMES + 1);
        // These tab preferences are reset to fixed values on every launch.
        mEditor.putInt("QuranListActiveTab", 1);
        mEditor.putInt("SearchActiveTab", 3);
        mEditor.putInt("SettingActiveTab", 2);
        mEditor.apply();

        PackageInfo pInfo;
        try {
            // If the lookup fails, versionCode stays 0 and versionName stays null.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pInfo.versionCode;
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        loadLocale();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the chosen locale and re-creates the typefaces after each configuration
        // change, such as a rotation or a system language change.
        loadLocale();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here so the secondary dex files are available before onCreate and
        // any class loaded from them.
        MultiDex.install(this);
    }

    // Posts the rating request notification that opens RateActivity when tapped; onCreate calls it
    // on every fifth launch until the app is rated.
    public static void starNotif(Context context) {
        Intent AlarmIntent = new Intent(context, RateActivity.class);
        AlarmIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent;
        //	noinspection ConstantConditions
        if (Build.VERSION.SDK_INT > 29)
            pendingIntent = PendingIntent.getActivity(context, 0, AlarmIntent, PendingIntent.FLAG_IMMUTABLE);
        else
            pendingIntent = PendingIntent.getActivity(context, 0, AlarmIntent, 0);

        // The same channel id ties the builder to the channel created below.
        final String NOTIFICATION_CHANNEL_ID = "STAR";
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.tool_hamrah)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setTicker("قلم هوشمند قرآنی")
                .setContentTitle("منتظر نظرات شما هستیم")
                .setContentText("اگر از قلم قرآنی راضی هستید با ثبت نظر و امتیاز از ما حمایت کنید")
                .setColor(ContextCompat.getColor(G.context, R.color.colorPrimary))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentIntent(pendingIntent)
                .setOngoing(false).setSound(null)
                .setColorized(true)
                .setAutoCancel(false);
        // From Android 8 a notification is only shown on a registered channel; registering an
        // existing id again leaves its importance unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = null;
            //noinspection ConstantConditions
            notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "پیامهای برنامه", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("پیامهای برنامه");
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            //noinspection ConstantConditions
            if (Build.VERSION.SDK_INT >= 29)
                notificationChannel.setAllowBubbles(true);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NotificationManager.class);
            //noinspection ConstantConditions
            notificationManager.createNotificationChannel(notificationChannel);

        }


        // Without POST_NOTIFICATIONS granted the method returns silently and nothing is posted.
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
           if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=   PackageManager.PERMISSION_GRANTED)
          return;
        // Fixed id 504, so a later call replaces the earlier notification instead of adding a
        // second one.
        notificationManager.notify(504, mBuilder.build());

    }

    // Fetches one image from the first URL argument off the UI thread and puts it into the given
    // ImageView, stretched to 300 by 400 pixels when byResize is set.
    public static class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        boolean byResize;

        public DownloadImageTask(ImageView bmImage, boolean byResize) {
            this.bmImage = bmImage;
            this.byResize = byResize;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try {
                // FirebasePerfUrlConnection.openStream opens the stream as URL.openStream does
                // while recording the request for Firebase Performance Monitoring.
                InputStream in = FirebasePerfUrlConnection.openStream(new URL(urldisplay));
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Scaling ignores the aspect ratio; a null result skips it and is set directly, which
            // clears the view.
            if (byResize && result != null) {
                Bitmap sc = Bitmap.createScaledBitmap(result, 300, 400, true);
                bmImage.setImageBitmap(sc);
            } else
                bmImage.setImageBitmap(result);
        }
    }


    // Plays the zekr sound in the background and then waits up to 15 seconds, or until breakSplash
    // is set, before returning "Executed"; execute must get at least one argument.
    public static class PlaySplash extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(final String... params) {
            // The player is created on every run and kept in the static mp so other code can reach
            // it.
            mp = MediaPlayer.create(context, R.raw.zekr);
            // "demo" plays regardless of the setting; any other argument plays only when the
            // PlaySplash preference is true.
            if ("demo".equals(params[0])) mp.start();
            else if (preferences.getBoolean("PlaySplash", false)) mp.start();
            // breakSplash is checked once per second, so a stop request takes effect within about
            // a second.
            for (int i = 0; i < 15; i++) {
                try {
                    if (breakSplash) {
                        // Stopping and clearing the flag together leave the next run free to
                        // start.
                        mp.stop();
                        breakSplash = false;
                        return "Executed";
                    }
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Clearing the flag on timeout too keeps a late stop request from cutting the next run
            // short.
            breakSplash = false;
            return "Executed";
        }

        @Override
        protected void onPostExecute(final String result) {

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(final Void... values) {

        }
    }


}
