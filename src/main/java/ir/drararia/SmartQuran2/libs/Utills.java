/*
 * Stateless static helpers for the screens; the only shared state they read is in G (context,
 * language, chosen storage path, storage roots). The storage helpers take several roots and one
 * folder and join them as text. Each root is searched or written in turn, so the same file may
 * show up on more than one. The media helpers pass a MediaPlayer along: each releases the player
 * it gives up, so the caller must keep only the one returned.
 */
package ir.drararia.SmartQuran2.libs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Static helpers shared by the screens: dialogs, digits, sizes, files on the storage roots and
 * media players.
 */
public class Utills {

    /**
     * The three strings list the digits 0 to 9 in the same order, so a digit's index in one picks
     * its counterpart in another.
     */
    private static final String LATIN_DIGITS = "0123456789";
    private static final String PERSIAN_DIGITS = "۰۱۲۳۴۵۶۷۸۹";
    private static final String ARABIC_DIGITS = "٠١٢٣٤٥٦٧٨٩";

    /**
     * Shows a message with an OK button (layout custom_dialog). With finishActivity the activity
     * is closed once the dialog goes away, for messages after which the screen can't go on.
     */
    public static void ShowDialog(final Activity activity, String message, final boolean finishActivity) {
        final Dialog customDialog = new Dialog(activity);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        customDialog.setContentView(R.layout.custom_dialog);

        ((TextView) customDialog.findViewById(R.id.txtDetailText)).setText(message);
        ((Button) customDialog.findViewById(R.id.btnOK)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        // The finish hangs on dismissal, not on the button, so closing the dialog with back also
        // finishes the activity.
        if (finishActivity)
            customDialog.setOnDismissListener(dialog -> activity.finish());
        customDialog.show();
    }

    private static String replaceDigits(String s, String from, String to) {
        StringBuilder sb = new StringBuilder(s);
        for (int i = 0; i < sb.length(); i++) {
            // Characters not in from are kept, so separators and letters pass through; e.g.
            // "12:05" keeps its colon and changes four digits.
            int d = from.indexOf(sb.charAt(i));
            if (d >= 0)
                sb.setCharAt(i, to.charAt(d));
        }
        return sb.toString();
    }

    /**
     * Latin digits to Arabic-Indic digits, as used in the Quran text (aye numbers).
     */
    public static String ReplaceAdad(String s) {
        return replaceDigits(s, LATIN_DIGITS, ARABIC_DIGITS);
    }

    /**
     * Latin digits to the digits of G.Language: Persian for FA, Arabic for AR, unchanged for EN.
     */
    public static String ReplaceAdadLocal(String s) {
        // The match ignores case, so "fa" and "Fa" count as FA.
        if (G.Language.equalsIgnoreCase("FA"))
            return replaceDigits(s, LATIN_DIGITS, PERSIAN_DIGITS);
        if (G.Language.equalsIgnoreCase("AR"))
            return replaceDigits(s, LATIN_DIGITS, ARABIC_DIGITS);
        return s;
    }

    /**
     * Persian and Arabic digits to Latin digits.
     */
    public static String CTE(String s) {
        // Persian digits are replaced first, then Arabic ones; Latin digits are left as they are.
        return replaceDigits(replaceDigits(s, PERSIAN_DIGITS, LATIN_DIGITS), ARABIC_DIGITS, LATIN_DIGITS);
    }

    /**
     * 7 gives "007"; a sura and an aye give the six-character suraye id and the mp3 names.
     */
    public static String zerroPad3(int n) {
        // Locale.US keeps the digits Latin whatever the default locale. Numbers of more than three
        // digits are not cut, e.g. 1234 gives "1234".
        return String.format(Locale.US, "%03d", n);
    }

    /**
     * Now as yyyyMMdd_HHmmss: sorts by time as text, is safe in a file name, and AyeAdapter reads
     * the date and HHmm back from it.
     */
    public static String getNow() {
        // A new SimpleDateFormat per call means no formatter is shared between threads.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /**
     * "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String milliSecondsToTimer(long milliseconds) {
        // E.g. 3725000 ms is 3725 s, or 1 h, 2 min and 5 s, giving "1:02:05"; 65000 ms gives
        // "1:05".
        long seconds = milliseconds / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        if (hours > 0)
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * A reciter's total time "h:mm" as hours, e.g. "82:30" gives "82.5"; text without ':' is kept.
     */
    public static String HourMin2Hour(String time) {
        if (time == null)
            return "";
        String[] parts = time.split(":");
        if (parts.length < 2)
            return time;
        // E.g. "10:00" gives 10.0, shown as "10". Parts that are not integers make parseInt throw
        // NumberFormatException.
        double hours = Integer.parseInt(parts[0].trim()) + Integer.parseInt(parts[1].trim()) / 60d;
        return String.valueOf(round(hours, 1)).replace(".0", "");
    }

    public static double round(double value, int places) {
        // new BigDecimal(value) takes the double's exact binary value, so a half that is stored
        // just below, like 2.675, rounds down to 2.67.
        return new BigDecimal(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * A dimension resource in sp, for TextView.setTextSize(float).
     */
    public static float getSize(Context context, int dimenId) {
        // getDimension gives pixels, and dividing by scaledDensity gives sp; e.g. 24 px at 1.5
        // gives 16.
        return context.getResources().getDimension(dimenId) / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static float convertDpToPixel(float dp, Context context) {
        // densityDpi over DENSITY_DEFAULT (160) is the number of pixels per dp, so 10 dp at 480
        // dpi gives 30 px. The cast keeps the division in float.
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Configuration.ORIENTATION_LANDSCAPE when the screen is wider than high, else ORIENTATION_PORTRAIT.
     */
    public static int getScreenOrientation(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A square screen counts as portrait.
        return metrics.widthPixels > metrics.heightPixels ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Sets the typeface on every TextView under view.
     */
    public static void overrideFonts(Context context, View view, Typeface typeface) {
        // Recurses through every ViewGroup; views that are neither a ViewGroup nor a TextView are
        // left alone.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                overrideFonts(context, group.getChildAt(i), typeface);
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        }
    }

    /**
     * A square colour swatch of size dp, for a button's compound drawable.
     */
    public static Drawable makeBitmap(int size, int color) {
        // The pixel size comes from convertDpToPixel and is truncated to an int. G.context is
        // used, so no activity is needed.
        int px = (int) convertDpToPixel(size, G.context);
        Bitmap bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return new BitmapDrawable(G.context.getResources(), bitmap);
    }

    /**
     * True for a light colour, on which black text (or a dark tick) reads better.
     */
    public static boolean getContrastYIQ(int color) {
        // Weighted brightness on 0 to 255: white gives 255 and true, pure red gives 76 and false,
        // and pure green gives 149 and true.
        int yiq = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return yiq >= 128;
    }

    public static boolean isPackageInstalled(String packageName) {
        try {
            // A package that is not installed throws NameNotFoundException, which becomes false.
            G.context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The first root+folder/fileName that exists, or null. folder may come with or without its
     * trailing slash.
     */
    public static File fileExist(String[] roots, String folder, String fileName) {
        for (String root : roots) {
            // Roots are tried in order, so the first root wins when the file is on several. Root
            // and folder are joined as text, so one of them must carry the separator.
            File file = new File(root + folder, fileName);
            if (file.exists())
                return file;
        }
        return null;
    }

    /**
     * Makes the folder if needed and tells whether it can be written.
     */
    public static boolean checkWriteAbility(String path) {
        File dir = new File(path);
        // The mkdirs result is not needed: isDirectory covers a folder that was already there, and
        // canWrite covers the permission.
        dir.mkdirs();
        return dir.isDirectory() && dir.canWrite();
    }

    /**
     * The index of the root in which folder can be made and written, or -1: the card chosen in the
     * settings (G.DEFAULT_PATH) when it is one of roots and can take it, else the first that can.
     */
    public static int checkWriteAbility(String[] roots, String folder) {
        // E.g. with roots [A, B] and B chosen, the result is 1 when B/folder can be written;
        // otherwise the loop tries A, then B again. Each root tried gets the folder created as a
        // side effect.
        int chosen = Arrays.asList(roots).indexOf(G.DEFAULT_PATH);
        if (chosen >= 0 && checkWriteAbility(roots[chosen] + folder))
            return chosen;
        for (int i = 0; i < roots.length; i++)
            if (checkWriteAbility(roots[i] + folder))
                return i;
        return -1;
    }

    public static boolean makeFolder(String path) {
        File dir = new File(path);
        dir.mkdirs();
        return dir.isDirectory();
    }

    /**
     * The files in root+folder of every root whose names start with prefix ("" for all).
     */
    public static ArrayList<File> loadDirsFile(String[] roots, String folder, String prefix) {
        ArrayList<File> files = new ArrayList<>();
        for (String root : roots) {
            // listFiles gives null for a missing or unreadable folder, which is skipped.
            // Subfolders are left out, and a name present on two roots is listed twice.
            File[] list = new File(root + folder).listFiles();
            if (list == null)
                continue;
            for (File file : list)
                if (file.isFile() && file.getName().startsWith(prefix))
                    files.add(file);
        }
        return files;
    }

    /**
     * The names of the files in root+folder of every root.
     */
    public static ArrayList<String> loadDirsFileList(String[] roots, String folder) {
        ArrayList<String> names = new ArrayList<>();
        for (File file : loadDirsFile(roots, folder, ""))
            names.add(file.getName());
        return names;
    }

    public static int loadDirsFileCount(String[] roots, String folder) {
        return loadDirsFile(roots, folder, "").size();
    }

    /**
     * Adds a .nomedia file to every folder under SmartQuran on each root, or removes them when
     * the files may show in the gallery.
     */
    public static void recursiveAddNomedia(boolean saveToGallery) {
        for (String root : G.loaclSDCards.getList())
            addNomedia(new File(root + G.SMARTQURAN_PATH), saveToGallery);
    }

    private static void addNomedia(File dir, boolean remove) {
        // The listing is taken first, so a missing folder is left untouched and the .nomedia file
        // made here is never walked itself. Each subfolder gets the same treatment recursively.
        File[] list = dir.listFiles();
        if (list == null)
            return;
        File nomedia = new File(dir, ".nomedia");
        try {
            // Deleting a missing .nomedia file and creating an existing one both just return
            // false, so repeated calls change nothing.
            if (remove)
                nomedia.delete();
            else
                nomedia.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (File file : list)
            if (file.isDirectory())
                addNomedia(file, remove);
    }

    /**
     * Unpacks dir/zipName into dir; false when that fails.
     */
    public static boolean unpackZip(String dir, String zipName) {
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(new File(dir, zipName)))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            // Each entry's canonical path must be the target folder or lie under it. A name that
            // resolves outside, such as one with "..", stops the whole unpack with false, and
            // files already written stay in place.
            String target = new File(dir).getCanonicalPath();
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                String outPath = out.getCanonicalPath();
                if (!outPath.equals(target) && !outPath.startsWith(target + File.separator))
                    throw new IOException("Entry outside target folder: " + entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made for each file, so entries work even when no folder entry
                // comes before them.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int count;
                    while ((count = zis.read(buffer)) != -1)
                        os.write(buffer, 0, count);
                }
                zis.closeEntry();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Overwrites destPath, whose folder must already exist. An IOException reaches the caller
     * after both streams are closed.
     */
    public static void copyFileFromAssets(Context context, String assetName, String destPath) throws IOException {
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1)
                out.write(buffer, 0, count);
        }
    }

    /**
     * Releases the old player, if any, and gives a new one.
     */
    public static MediaPlayer newMediaPlayer(MediaPlayer oldPlayer) {
        // The old player is released, so the caller must drop its reference to it and use the
        // returned one.
        if (oldPlayer != null)
            oldPlayer.release();
        return new MediaPlayer();
    }

    /**
     * Sets the file and prepares the player synchronously, so duration and start can follow at
     * once (a prepared listener set beforehand is called too). Null when the file can't be played.
     */
    public static MediaPlayer preapareMediaPlayer(MediaPlayer mediaPlayer, String path) {
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            return mediaPlayer;
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the passed player is released too. After null the caller must not
            // touch that player again and should get a new one from newMediaPlayer.
            mediaPlayer.release();
            return null;
        }
    }
}
