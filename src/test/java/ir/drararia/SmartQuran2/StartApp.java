/*
 * Starts the local server through AppHost, opens the package's launch intent and prints what the
 * first screen shows, then waits up to sixty seconds for the screen it starts and prints that one
 * too. Printing walks each decor view depth-first, skipping invisible subtrees, and adds the
 * latest dialog when it is still showing.
 */
package ir.drararia.SmartQuran2;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, not a test: Robolectric is the app's host. Run it with the README's start command. It starts the
 * server stand-in and points the app at it, grants what the splash asks for, launches the manifest's launcher
 * activity the way the launcher does (G.onCreate has run), lets the main looper run until the splash opens the next
 * screen, opens it, and prints which screen shows and the texts of its visible views.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.startServer();
        Application app = AppHost.device();
        Activity screen = AppHost.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        show(screen);
        Intent next = AppHost.nextStarted(60_000);
        // If nothing is started within sixty seconds the run ends normally with a message instead
        // of failing.
        if (next == null) {
            System.out.println("No screen followed " + screen.getClass().getName());
            return;
        }
        show(AppHost.open(next));
    }

    private static void show(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "  ");
        // Only the latest dialog is printed, and only while it still shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog over it:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
    }

    private static void print(View view, String indent) {
        // An invisible view hides its whole subtree, so returning here skips its children too.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Text views with empty text print nothing; buttons, being text views, print their label;
        // images print only when they have a content description.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        else if (view instanceof ImageView && view.getContentDescription() != null)
            System.out.println(indent + "image: " + view.getContentDescription());
        // Children keep the same indent, so the output is a flat list in tree order.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }
}
