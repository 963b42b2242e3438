/*
 * Hosts the app for the Robolectric tests: one server per JVM, a device set up with the
 * permissions and storage the app expects, and helpers that open screens and wait. The app's
 * background work runs on real threads, so waiting is done by polling in runUntil, which idles the
 * main looper between checks; nextStarted and the tests' asynchronous checks are built on it.
 */
package ir.drararia.SmartQuran2;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** The host's part, shared by the start and the tests: the device the app runs on, the server stand-in, screens. */
public final class AppHost {
    /**
     * Static, so every test class in the JVM shares one running server.
     */
    private static StandInServer server;

    private AppHost() {
    }

    /** Starts the server stand-in once per JVM and points the app at it with the one setting. */
    public static void startServer() throws Exception {
        if (server == null) {
            server = new StandInServer();
            // System properties are JVM-wide, so the setting holds for every later test class as
            // well.
            System.setProperty("smartquran.server", server.start());
        }
    }

    /**
     * A device as the splash expects it: its storage permissions granted, a shared storage volume, and a media
     * player that can play any sound it is given (one second long).
     */
    public static Application device() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_AUDIO);
        ShadowEnvironment.addExternalDir("emulated");
        // Every data source reports a 1000 ms length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        return app;
    }

    /** Opens the screen an intent names, as the system does for startActivity, and lets the main looper run. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // The intent must name a component: for an implicit intent getComponent is null and this
        // line throws a NullPointerException.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be clicked.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Work the screen posted while starting runs before it is returned.
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the app's background threads run until the condition holds or the time is up. */
    public static boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        // A wall-clock deadline, since the background threads run in real time.
        long end = System.currentTimeMillis() + millis;
        // A condition that already holds returns at once without idling; otherwise the looper is
        // idled with a 20 ms sleep between checks, and false comes back once the time is up.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            idle();
            Thread.sleep(20);
        }
        return true;
    }

    /** Waits for the next screen the app starts and returns its intent, or null. */
    public static Intent nextStarted(long millis) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the lambda hand out the intent it took.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes what it returns, so each call yields the next start; on
        // timeout the slot stays null.
        runUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, millis);
        return next[0];
    }
}
