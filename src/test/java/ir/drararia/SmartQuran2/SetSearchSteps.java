/*
 * Setup and lookup steps shared by several screen tests. device() resets the host and writes a
 * fixed first-run preference set, and must run before any screen opens, because the screens read
 * these values as they start. The other steps reach a screen through the menu tiles, read the
 * message dialog, drive spinners through layout passes and fetch for-result requests.
 */
package ir.drararia.SmartQuran2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import ir.drararia.SmartQuran2.model.Reciter;

/** Steps shared by the tests of the settings, search, list, reciter and estekhare screens; message() by others too. */
public final class SetSearchSteps {
    private SetSearchSteps() {
    }

    /**
     * AppHost.device() with the settings of a first run (G keeps the last test's values as its defaults).
     */
    public static SharedPreferences device() {
        // The host is reset first, so the values written next belong to the fresh application.
        AppHost.device();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The reciter 53 and translator 202 chosen here are the first entries of the shipped
        // lists; commit rather than apply writes them synchronously, before the test opens a
        // screen.
        prefs.edit().putBoolean("OsmanTahaView", true).putInt("FontName2ID", 0).putInt("QuranViewType2", 0)
                .putInt("DetailNoneAyePage", 2).putInt("MTarjomeID2", 0).putInt("MTafsirID2", 0)
                .putInt("ReciterID2", 53).putInt("GoTarjomeID2", 202).putInt("PlayModeID", 0).putInt("Repeat", 1)
                .putInt("SmartShortActionID", 1).putInt("OrientationTypesID", 0).putBoolean("Fullscreen", false)
                .commit();
        return prefs;
    }

    /** Opens the main menu as the splash does, taps a tile and opens the screen the tile starts. */
    public static <T extends Activity> T fromMenu(int tile) throws Exception {
        Activity menu = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class));
        menu.findViewById(tile).performClick();
        // The tile's intent is awaited for up to one second before it is opened.
        return AppHost.open(AppHost.nextStarted(1000));
    }

    /** The text of the app's message dialog (Utills.ShowDialog) if one is showing, else null. */
    public static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is looked at: null if there is none, if it was dismissed, or if
        // it is not the message layout.
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.txtDetailText) == null)
            return null;
        return ((TextView) dialog.findViewById(R.id.txtDetailText)).getText().toString();
    }

    /** Picks an item of a laid-out spinner as a user does; its listener runs in the layout that follows. */
    public static void pick(Spinner spinner, int position) {
        // Idling before lays the spinner out; idling after runs the listener that the selection
        // triggers.
        AppHost.idle();
        spinner.setSelection(position);
        AppHost.idle();
    }

    /** The position of a reciter in one of G's lists, as the spinners list them. */
    public static int index(List<Reciter> list, int id) {
        // Linear search by id; a missing reciter fails the test naming that id.
        for (int i = 0; i < list.size(); i++)
            if (list.get(i).id == id)
                return i;
        throw new AssertionError("no reciter " + id);
    }

    /** The started-for-result request of an activity, with its code. */
    public static IntentForResult started(Activity activity) {
        // Takes the next for-result start from the shadow's queue, so a second call returns the
        // one after it or null.
        return shadowOf(activity).getNextStartedActivityForResult();
    }
}
