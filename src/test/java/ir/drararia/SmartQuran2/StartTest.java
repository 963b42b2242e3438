/*
 * Tests the launch path and the app-wide rules kept in G: the splash's hand-over to the menu after
 * it fetches the catalogue and copies the databases, the storage permission request, how
 * G.loadPrefrences picks a storage root, the lists copied to preferences on first run, the launch
 * counter, and the phone-state receiver pausing the player. G's static fields outlive a test in
 * this JVM, so setUp resets the ones the tests depend on, and tests that let the splash run call
 * endZekr so its task does not block later ones. Every MediaPlayer made is collected through a
 * create listener, so playback is checked on the real player objects.
 */
package ir.drararia.SmartQuran2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ir.drararia.SmartQuran2.model.Navigation;
import ir.drararia.SmartQuran2.model.Player;
import ir.drararia.SmartQuran2.model.QuranAye;
import ir.drararia.SmartQuran2.model.Reciter;
import ir.drararia.SmartQuran2.model.SDCards;
import ir.drararia.SmartQuran2.model.SessionTiming;
import ir.drararia.SmartQuran2.model.Sure;

/** The start of the app: splash to menu, the storage choice, the first-run and per-launch rules, the call receiver. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Application app;
    /**
     * Every MediaPlayer made in the test, in creation order, so the newest is the last; a fresh
     * test instance starts it empty.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        app = AppHost.device();
        // A new process: the choices G keeps in memory (they outlive a test in this JVM) start at their defaults.
        G.MTarjomeID = 0;
        G.MTafsirID = 0;
        G.PlayStart = true;
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @Test
    public void launcherReachesMenuWithShippedData() throws Exception {
        AppHost.startServer();
        Activity splash = AppHost.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(splash instanceof SplashActivity);

        // Waits up to twenty seconds for the splash's next screen.
        Intent next = AppHost.nextStarted(20_000);
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        MenuActivity menu = AppHost.open(next);

        // The splash asked the catalogue and the gift state of the server stand-in.
        assertEquals("2024-03-01 10:00", G.preferences.getString("LAST_RECITER_UPDATE", null));
        assertEquals("2024-03-01 10:00", G.preferences.getString("LAST_TAFTAR_UPDATE", null));
        assertEquals(1, G.preferences.getInt("GS", -1));
        // The shipped data: databases in the storage folder, the reciter lists, the default reciters, the suras.
        for (String db : new String[]{"SmartQuran", "SmartQuranData", "Majlesi", "fa_makarem", "tafsir_nemooneh"})
            assertTrue(db, new File(G.WRITABLE_PATH, db + ".db3").isFile());
        // Lists are compared as ordered lists, so catalogue order is checked too.
        assertEquals(Arrays.asList(53, 36, 500), ids(G.reciterList));
        assertEquals(Arrays.asList(202, 203), ids(G.tarjomeList));
        assertEquals(Arrays.asList(900), ids(G.tafsirList));
        // The current choices equal the first entry of each list: 53, 202 and 900.
        assertEquals(53, G.CurrentReciter.id);
        assertEquals(202, G.CurrentGTranslate.id);
        assertEquals(900, G.CurrentGTafsir.id);
        // The current reciter's folder is made under the chosen storage root.
        assertTrue(new File(G.DEFAULT_PATH + "/SmartQuran/Reciter53").isDirectory());
        assertEquals(114, Sure.getSurelist(menu).size());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.imgQuran).getVisibility());

        // Run before the test ends, so later tests' AsyncTasks are not stuck behind the splash's
        // task.
        endZekr();
    }

    @Test
    public void splashAsksForStorageAndClosesWhenRefused() throws Exception {
        AppHost.startServer();
        // A first start: storage is not granted yet, so the splash asks for it.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = AppHost.open(launcher);
        // Robolectric shows the request as a started activity; reading it also takes it off the
        // queue, so the check after the refusal sees only what followed.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);

        // Refused: the splash says why and closes with its dialog.
        splash.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Dialog why = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.تایید_دسترسی), ((TextView) why.findViewById(R.id.txtDetailText)).getText().toString());
        why.findViewById(R.id.btnOK).performClick();
        AppHost.idle();
        assertTrue(splash.isFinishing());
        // Nothing started after the refusal: the menu is not reached.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Granted at the next start: the splash goes on to the menu.
        splash = AppHost.open(launcher);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        // Only the granted result array changes, and it is enough for the splash to go on to the
        // menu.
        splash.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(MenuActivity.class.getName(), AppHost.nextStarted(20_000).getComponent().getClassName());
        endZekr();
    }

    @Test
    public void catalogueUpdateKeepsTheChosenReciters() throws Exception {
        AppHost.startServer();
        // apply updates the in-memory preferences at once, so the splash opened next reads these
        // choices.
        G.preferences.edit().putInt("ReciterID2", 500).putInt("GoTarjomeID2", 203).apply(); // chosen in the settings
        AppHost.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The splash refreshed the reciters from the catalogue before it hands over to the menu.
        assertNotNull(AppHost.nextStarted(20_000));
        // The saved 500 and 203 survive the catalogue refresh; the tafsir stays at 900, its only
        // entry.
        assertEquals(500, G.CurrentReciter.id);
        assertEquals(203, G.CurrentGTranslate.id);
        assertEquals(900, G.CurrentGTafsir.id);
        endZekr();
    }

    @Test
    public void storageChoiceKeepsCachedPathOnlyWhileItsFolderExists() throws Exception {
        // The test uses indices 0 to 2, so it needs at least three roots.
        String[] roots = new SDCards().getList();
        // A cached path (the settings' card choice) is used while its folder exists, though others have one.
        assertTrue(new File(roots[2], "SmartQuran").mkdirs());
        G.preferences.edit().putString("DefaultPath", roots[2]).apply();
        // Opening the menu runs the storage choice.
        MenuActivity menu = AppHost.open(new Intent(app, MenuActivity.class));
        assertEquals(roots[2], G.DEFAULT_PATH);
        assertTrue(new File(roots[2], "SmartQuran/Reciter53").isDirectory());

        // Its folder gone (card removed): the first writable card that has a SmartQuran folder is chosen and
        // cached, and the databases go to that card too.
        deleteTree(new File(roots[2], "SmartQuran"));
        deleteTree(new File(roots[0], "SmartQuran"));
        assertTrue(new File(roots[1], "SmartQuran").mkdirs());
        // Called directly to rerun the choice without opening a new screen.
        G.loadPrefrences(menu);
        assertEquals(roots[1], G.DEFAULT_PATH);
        assertEquals(roots[1], G.preferences.getString("DefaultPath", null));
        // The writable path is the chosen root plus /SmartQuran/Data/, ending in a slash.
        assertEquals(roots[1] + "/SmartQuran/Data/", G.WRITABLE_PATH);
        assertTrue(new File(G.WRITABLE_PATH, "SmartQuran.db3").isFile());

        // No card can take SmartQuran/Data (a file stands in its way, as a read-only card would): the
        // memory card error is shown.
        for (String root : roots) {
            deleteTree(new File(root, "SmartQuran"));
            // A plain file named SmartQuran on every root makes creating SmartQuran/Data fail on
            // all of them.
            assertTrue(new File(root, "SmartQuran").createNewFile());
        }
        G.loadPrefrences(menu);
        // Idling lets the error dialog show before it is read.
        AppHost.idle();
        assertEquals(menu.getString(R.string.خطای_کارت_حافظه),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDetailText)).getText().toString());
    }

    @Test
    public void firstRunCopiesTextListsAndLaterRunsReadThem() throws Exception {
        // The first launch (G.onCreate has run) copied the resource arrays into preferences.
        assertEquals("fa_makarem,fa_ansarian,", G.preferences.getString("MTarjomeNames", null));
        assertEquals("ترجمه مکارم شیرازی,ترجمه انصاریان,", G.preferences.getString("MTarjomeTitles", null));
        assertEquals("202,203,", G.preferences.getString("MTarjome_GID", null));
        assertEquals("tafsir_nemooneh,tafsir_almizan,", G.preferences.getString("MTafsirNames", null));
        assertEquals("تفسیر نمونه,تفسیر المیزان,", G.preferences.getString("MTafsirTitles", null));
        assertEquals("1,1,", G.preferences.getString("MTafsirVer", null));

        // The user picks the second translation; the screens load it.
        G.preferences.edit().putInt("MTarjomeID2", 1).apply();
        AppHost.open(new Intent(app, MenuActivity.class));
        assertEquals(1, G.MTarjomeID);

        // The splash's catalogue update then lists one translation; the lists are read back from preferences
        // (G.onCreate reads them the same way), and the menu that follows in the same process falls back to
        // the first entry.
        G.preferences.edit().putString("MTarjomeTitles", "ترجمه مکارم شیرازی,").putString("MTarjome_GID", "202,")
                .putString("MTarjomeNames", "fa_makarem,").apply();
        // Reruns G's start code in the same process, which reads the lists back from preferences.
        app.onCreate();
        assertArrayEquals(new String[]{"fa_makarem"}, G.MTarjomeNames);
        assertArrayEquals(new String[]{"tafsir_nemooneh", "tafsir_almizan"}, G.MTafsirNames);
        AppHost.open(new Intent(app, MenuActivity.class));
        // The saved index 1 is out of range for a one-entry list, so the menu falls back to 0.
        assertEquals(0, G.MTarjomeID);
    }

    @Test
    public void launchCounterSetsTutorialAndRateNotification() {
        // Granted so the rate notification can be posted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Launch 1 ran before the test; launches 2..11 follow.
        for (int launch = 2; launch <= 11; launch++) {
            // Cleared each launch, so notification 504 can only come from this launch.
            notifications.cancelAll();
            app.onCreate();
            assertEquals(launch, G.preferences.getInt("RUNTIMES", 0));
            // The tutorial flag is false for launches 2 and 3 and true from launch 4 on.
            assertEquals("tutorial on launch " + launch, launch >= 4, G.preferences.getBoolean("ShowTutorial4", false));
            Notification rate = shadowOf(notifications).getNotification(504);
            // The rate notification comes at launches divisible by 5, which in this loop are 5 and
            // 10.
            assertEquals("rate notification on launch " + launch, launch % 5 == 0, rate != null);
            if (rate != null)
                assertEquals(RateActivity.class.getName(),
                        shadowOf(rate.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        // Once rated, launch 15 asks no more.
        G.preferences.edit().putBoolean("RATED", true).putInt("RUNTIMES", 14).apply();
        notifications.cancelAll();
        app.onCreate();
        assertNull(shadowOf(notifications).getNotification(504));
    }

    @Test
    public void phoneCallPausesAndResumesThePlayer() throws Exception {
        AppHost.startServer();
        // The receiver gets only broadcasts sent with this permission, which call() requires.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // No player yet (a new process has none): the call is let through without harm.
        G.player = null;
        // With G.player null the broadcast must pass without throwing.
        call(TelephonyManager.EXTRA_STATE_RINGING);

        // A player reciting Al-Fatiha 1, made as the page screen makes it (the menu has loaded the settings).
        MenuActivity menu = AppHost.open(new Intent(app, MenuActivity.class));
        G.player = new Player(menu);
        // Without the listener feeding states back, the player would not record that it plays.
        G.player.OnPlayerListener = new QuietListener();
        G.player.setMatn(QuranAye.getAyatByPage(menu, 1));
        G.player.playQuran("001001", "001001", 1, 0, -1);
        // Polls up to ten seconds, since the newest MediaPlayer plays only after preparation.
        assertTrue(AppHost.runUntil(() -> !players.isEmpty() && players.get(players.size() - 1).isPlaying(), 10_000));
        MediaPlayer recitation = players.get(players.size() - 1);

        call(TelephonyManager.EXTRA_STATE_RINGING);
        // Ringing pauses and off-hook keeps it paused; idle then resumes the same MediaPlayer
        // instead of making a new one.
        assertFalse(recitation.isPlaying());
        call(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertFalse(recitation.isPlaying());
        call(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(recitation.isPlaying());

        // A majlesi session is paused and resumed the same way.
        G.player.playMajlesi(SessionTiming.getSessionTiming(menu, 1));
        // Waits for a newer player than the recitation's to be playing, so the session is checked
        // on its own MediaPlayer.
        assertTrue(AppHost.runUntil(() -> players.get(players.size() - 1) != recitation && players.get(players.size() - 1).isPlaying(), 10_000));
        MediaPlayer session = players.get(players.size() - 1);
        call(TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(session.isPlaying());
        call(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(session.isPlaying());
        // Stopped and cleared, so G.player does not carry into the next test.
        G.player.stopPlayer();
        G.player = null;
    }

    /** The splash's zekr task holds the AsyncTask queue for 15 s; end it as GiftSplashActivity does. */
    private static void endZekr() throws InterruptedException {
        // The splash's task clears the flag when it ends; runUntil's result is not checked, so a
        // flag still set after three seconds does not fail the test.
        G.breakSplash = true;
        AppHost.runUntil(() -> !G.breakSplash, 3_000);
    }

    /** The system's call-state broadcast, sent to receivers that hold READ_PHONE_STATE. */
    private void call(String state) {
        // Sent with READ_PHONE_STATE as the receiver permission; idling delivers it before the
        // test checks the player.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state), Manifest.permission.READ_PHONE_STATE);
        AppHost.idle();
    }

    private static List<Integer> ids(List<Reciter> reciters) {
        // Ids are kept in list order, so comparisons check order as well.
        List<Integer> ids = new ArrayList<>();
        for (Reciter reciter : reciters)
            ids.add(reciter.id);
        return ids;
    }

    /**
     * Depth-first, children before the parent, because a directory that still has files cannot be
     * deleted; a plain file or a missing path has no children and is deleted directly or skipped.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteTree(child);
        file.delete();
    }

    /** The page screen's part of playing: it records each state in the player; the rest is drawing. */
    private static class QuietListener implements Player.PlayerListener {
        public void onInit(String suraye) { }
        public void onRepeatChange(int down) { }
        public boolean onCheckFree(Navigation repeatState) { return true; }
        public void onUpdateTime(int currentSec, int totalSec) { }
        public void onStateChange(int state) { G.player.setPlayState(state); }
        public void onPlayError(String message) { }
        public void onAyeChange(ArrayList<String> aya, int stopPlayerHendel) { }
        public void onPageChange(int pageNumber, String suarayt, boolean animatePage) { }
        public void onLoadBarChangeState(boolean isBusy) { }
    }
}
