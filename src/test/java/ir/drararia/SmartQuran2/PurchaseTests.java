/*
 * Shared helpers for the purchase, activation and gift tests. They keep no state of their own:
 * each call reads Robolectric's shadows, so results reflect only what the current test has done.
 * Taps are checked through AppHost.nextStarted, store presence is faked in the package manager
 * shadow, and dialog text is read back from the message layout's text view.
 */
package ir.drararia.SmartQuran2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** What the tests of the purchase, activation and gift screens share. */
public final class PurchaseTests {

    /**
     * Private constructor: the class holds only static helpers.
     */
    private PurchaseTests() {
    }

    /** Clicks a view and returns the intent of the screen it starts, which must be of the given class. */
    public static Intent clickStarts(Activity from, int id, Class<? extends Activity> screen) throws InterruptedException {
        from.findViewById(id).performClick();
        // Waits up to ten seconds for the started intent; a null result fails the assertion below
        // with the screen's simple name.
        Intent next = AppHost.nextStarted(10000);
        assertNotNull(screen.getSimpleName() + " opens", next);
        // Compares full class names; an intent with no component would throw here instead of
        // failing the assertion.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The device has this store's app. */
    public static void installStore(Application app, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The ApplicationInfo gets the same package name, so lookups that read applicationInfo do
        // not find it null.
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The text of the message dialog (Utills.ShowDialog) showing last, or null. */
    public static String dialogText() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog backwards, so the latest one that still shows and has
        // the message text view wins; the list can hold dismissed dialogs, hence the isShowing
        // check.
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView text = shown.get(i).findViewById(R.id.txtDetailText);
            if (text != null && shown.get(i).isShowing())
                return text.getText().toString();
        }
        return null;
    }
}
