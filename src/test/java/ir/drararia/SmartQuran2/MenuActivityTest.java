/*
 * Opens the main menu under Robolectric against a local server and checks its tiles, the prompts
 * of later launches, the back-key exit dialog and the FAQ web page. A later launch is simulated by
 * calling app.onCreate again and reopening the menu, so preferences carry over while dialogs are
 * found through ShadowDialog. tile clicks a tile, checks the request and opens the screen it
 * started. rows and texts walk the whole view tree through collect, so assertions do not depend on
 * where a view sits. Every MediaPlayer created is recorded, so a test can check that the newest
 * one is playing.
 */
package ir.drararia.SmartQuran2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import dev.jalvirex.khatm.Quran.KhatmShakhsiActivity;
import ir.drararia.SmartQuran2.download.DownloadActivity;
import ir.drararia.SmartQuran2.gift.MenuGiftActivity;
import ir.drararia.SmartQuran2.majlesi.MajlesiActivity;
import ir.drararia.SmartQuran2.mark.MarkActivity;
import ir.drararia.SmartQuran2.model.Bookmark;
import ir.drararia.SmartQuran2.page.PageActivity;
import ir.drararia.SmartQuran2.quranlist.QuranListActivity;
import ir.drararia.SmartQuran2.search.SearchActivity;
import ir.drararia.SmartQuran2.setting.SettingActivity;

/** The main menu: its tiles, the prompts of later launches, the exit dialog, and the FAQ page behind Support. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    private Application app;
    /**
     * Filled by the create listener in creation order, so the last element is the most recently
     * made player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        app = AppHost.device();
        // A new process: the choices G keeps in memory (they outlive a test in this JVM) start at their defaults.
        G.MTarjomeID = 0;
        G.MTafsirID = 0;
        G.PlayStart = true;
        // Registered in every setUp so that only the players made during the current test are
        // collected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @Test
    public void tilesOpenTheirScreens() throws Exception {
        G.preferences.edit().putInt("GS", 1).apply(); // the splash stored the server's gift state
        MenuActivity menu = AppHost.open(new Intent(app, MenuActivity.class));
        Bookmark.addBookmark("002003");

        // No last-read aya yet: the Quran tile opens the sura list; the wait dialog shows until the screen returns.
        Activity screen = tile(menu, R.id.imgQuran, QuranListActivity.class);
        // The wait dialog stays up while the started screen is out and closes when its result
        // comes back, sent here as cancelled.
        assertTrue(menu.waitDialog.isShowing());
        // At least one of the list screen's lists must have a row for each of the 114 suras.
        assertTrue(rows(screen, R.id.lstQuranList).contains(114));
        shadowOf(menu).receiveResult(screen.getIntent(), Activity.RESULT_CANCELED, null);
        assertFalse(menu.waitDialog.isShowing());

        assertTrue(rows(tile(menu, R.id.imgFehrest, QuranListActivity.class), R.id.lstQuranList).contains(114));
        // The marks list holds exactly the one bookmark added above.
        assertTrue(rows(tile(menu, R.id.imgMark, MarkActivity.class), R.id.lstMarks).contains(1));
        assertTrue(texts(tile(menu, R.id.imgKhatm, KhatmShakhsiActivity.class)).contains("هنوز ختمی ثبت نشده است"));
        assertTrue(rows(tile(menu, R.id.imgMajlesi, MajlesiActivity.class), R.id.p1lstvu).contains(2)); // suras with sessions
        assertTrue(rows(tile(menu, R.id.imgDownload, DownloadActivity.class), R.id.p1lstvu).contains(3)); // reciters
        assertTrue(texts(tile(menu, R.id.imgSearch, SearchActivity.class)).contains("ترجمه مکارم شیرازی"));
        assertEquals(View.VISIBLE, tile(menu, R.id.imgEstekhare, EstekhareActivity.class).findViewById(R.id.btnDo).getVisibility());
        assertTrue(texts(tile(menu, R.id.imgSupport, SupportActivity.class)).contains("نسخه ۱۲.۴"));

        // Unpaid: the purchase tile shows (the products tile doesn't), and leads to the products screen.
        assertEquals(View.GONE, menu.findViewById(R.id.imgMahsulat).getVisibility());
        // Only that the product list is non-empty is checked, and its count includes header rows.
        assertTrue(rows(tile(menu, R.id.imgPurchace, MahsulatActivity.class), R.id.listViewMahsulat).get(0) > 0);
        assertEquals(View.VISIBLE, tile(menu, R.id.imgGift, MenuGiftActivity.class).findViewById(R.id.button1).getVisibility());

        menu.findViewById(R.id.imgHamrah).performClick();
        // The web tile is also started for a result, so its intent is read from the for-result
        // queue.
        Intent web = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(menu.getString(R.string.http_www_sabahamrah_ir), web.getDataString());

        // Without the server's gift state the gift tile is hidden.
        G.preferences.edit().putInt("GS", 0).apply();
        // Reopening the menu reads GS again, so the gift tile follows the stored value.
        menu = AppHost.open(new Intent(app, MenuActivity.class));
        assertEquals(View.GONE, menu.findViewById(R.id.imgGift).getVisibility());
    }

    @Test
    public void quranTileWithLastReadAndSettingsTileOpenTheirScreens() throws Exception {
        // With a last-read aya stored, the Quran tile goes straight to the page reader at that aya
        // with Select set, instead of to the sura list.
        G.preferences.edit().putString("LastReadSuraye", "002003").apply();
        MenuActivity menu = AppHost.open(new Intent(app, MenuActivity.class));
        menu.findViewById(R.id.imgQuran).performClick();
        Intent reader = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals("002003", reader.getStringExtra("Pos"));
        assertTrue(reader.getBooleanExtra("Select", false));
        Activity page = AppHost.open(reader);
        assertTrue(page instanceof PageActivity);
        // Aya 002003 sits on page 2, shown in Persian digits.
        assertEquals("۲", ((TextView) page.findViewById(R.id.txtPageNumber)).getText().toString());

        assertTrue(texts(tile(menu, R.id.imgSettings, SettingActivity.class)).contains("قاری نمونه ۱ (ترتیل)"));
    }

    @Test
    public void laterLaunchesPromptForStartPrayerAndProfile() throws Exception {
        // Launch 1: no start-of-Quran prompt. The folder is outside the app's own, so all-files access is asked
        // on a device that has not granted it (the host grants every app op unless told).
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        MenuActivity menu = AppHost.open(new Intent(app, MenuActivity.class));
        // On the first launch only the access prompt shows. shown searches every dialog shown so
        // far and returns one that is still showing.
        assertNull(shown(menu.getString(R.string.پیام_شروع_قرآن)));
        Dialog access = shown(menu.getString(R.string.grant_all_files_permission));
        access.findViewById(R.id.btnOK).performClick();
        // OK on the access prompt opens the system's all-files access settings, started from the
        // application.
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());

        // Launch 2: the prompt; "yes" plays the start prayer with its text. "Don't ask" on the access prompt,
        // then on launch 3 on the start prompt.
        app.onCreate();
        menu = AppHost.open(new Intent(app, MenuActivity.class));
        Dialog prompt = shown(menu.getString(R.string.پیام_شروع_قرآن));
        prompt.findViewById(R.id.btnOK).performClick();
        Dialog prayer = ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.دعای_شروع_قرآن),
                ((TextView) prayer.findViewById(R.id.txtDialogHeader)).getText().toString());
        // Yes starts playing the prayer, and closing its dialog stops the same player.
        assertTrue(players.get(players.size() - 1).isPlaying());
        prayer.findViewById(R.id.btnClose).performClick();
        assertFalse(prayer.isShowing());
        assertFalse(players.get(players.size() - 1).isPlaying());
        // Ticking don't-ask on the access prompt leaves only the start prompt on launch three, and
        // its don't-ask is ticked too.
        shown(menu.getString(R.string.grant_all_files_permission)).findViewById(R.id.chkDontAsk).performClick();
        app.onCreate();
        menu = AppHost.open(new Intent(app, MenuActivity.class));
        shown(menu.getString(R.string.پیام_شروع_قرآن)).findViewById(R.id.chkDontAsk).performClick();

        // Launch 4: asked neither again.
        app.onCreate();
        // Clears the record of shown dialogs, so the null checks below only see dialogs from this
        // launch.
        ShadowDialog.reset();
        AppHost.open(new Intent(app, MenuActivity.class));
        assertNull(shown(menu.getString(R.string.پیام_شروع_قرآن)));
        assertNull(shown(menu.getString(R.string.grant_all_files_permission)));

        // A profile bought in an earlier month: once a month the reminder replaces the prompt and leads to the products.
        G.preferences.edit().putInt("ProfileDate", 202001).apply();
        app.onCreate();
        menu = AppHost.open(new Intent(app, MenuActivity.class));
        // OK on the reminder starts the products screen for a result.
        shown(menu.getString(R.string.پیام_پروفایل_قرآن)).findViewById(R.id.btnOK).performClick();
        assertEquals(MahsulatActivity.class.getName(),
                shadowOf(menu).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // A second launch after the reminder shows no reminder again.
        ShadowDialog.reset();
        app.onCreate();
        AppHost.open(new Intent(app, MenuActivity.class));
        assertNull(shown(menu.getString(R.string.پیام_پروفایل_قرآن)));
    }

    @Test
    public void backKeyOpensExitDialog() throws Exception {
        MenuActivity menu = AppHost.open(new Intent(app, MenuActivity.class));
        Dialog exit = back(menu);
        for (int button : new int[]{R.id.btnExit, R.id.btnNazar, R.id.btnKhatm, R.id.btnCancelClose, R.id.btnPurchace})
            assertEquals(View.VISIBLE, exit.findViewById(button).getVisibility()); // unpaid: the purchase button too
        // Cancel closes the dialog and leaves the menu running.
        exit.findViewById(R.id.btnCancelClose).performClick();
        assertFalse(exit.isShowing());
        assertFalse(menu.isFinishing());

        back(menu).findViewById(R.id.btnNazar).performClick();
        // These buttons start their screens through the application, so they are read from the
        // app's queue rather than the menu's.
        assertEquals("market://details?id=ir.drararia.SmartQuran2", shadowOf(app).getNextStartedActivity().getDataString());
        back(menu).findViewById(R.id.btnPurchace).performClick();
        assertEquals(MahsulatActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The khatm button opens the khatm prayer dialog and starts a player.
        back(menu).findViewById(R.id.btnKhatm).performClick();
        assertEquals(menu.getString(R.string.دعای_ختم_قرآن),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogHeader)).getText().toString());
        assertTrue(players.get(players.size() - 1).isPlaying());

        back(menu).findViewById(R.id.btnExit).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void supportFaqShowsFaqPage() throws Exception {
        MenuActivity menu = AppHost.open(new Intent(app, MenuActivity.class));
        Activity support = tile(menu, R.id.imgSupport, SupportActivity.class);
        support.findViewById(R.id.txtFaq).performClick();
        // The FAQ screen is not started for a result. nextStarted waits up to a second for it.
        Activity faq = AppHost.open(AppHost.nextStarted(1_000));
        assertTrue(faq instanceof FaqActivity);

        WebView web = faq.findViewById(R.id.webDetail);
        assertEquals("https://goo.gl/FUXe8n", shadowOf(web).getLastLoadedUrl());
        // The wait dialog shows while the page loads, and the finished-load callback closes it.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://goo.gl/FUXe8n");
        assertFalse(wait.isShowing());
        // A link opens in the same page, with the wait dialog again.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://goo.gl/next"));
        assertEquals("https://goo.gl/next", shadowOf(web).getLastLoadedUrl());
        assertTrue(wait.isShowing());
    }

    /** Clicks a tile, checks the screen it starts (with request code 1) and opens it as the system would. */
    private static Activity tile(MenuActivity menu, int tile, Class<? extends Activity> screen) throws Exception {
        menu.findViewById(tile).performClick();
        ShadowActivity.IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
        // Every tile starts its screen with request code 1.
        assertEquals(1, started.requestCode);
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return AppHost.open(started.intent);
    }

    private static Dialog back(MenuActivity menu) {
        // Only the key-down event is sent, and that alone opens the exit dialog.
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The showing dialog whose message is the text, or null. */
    private static Dialog shown(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs without a message view are skipped, as are dialogs that have since been
            // dismissed.
            TextView message = dialog.findViewById(R.id.txtDetailText);
            if (dialog.isShowing() && message != null && text.equals(message.getText().toString()))
                return dialog;
        }
        return null;
    }

    /** The row counts of the screen's lists with that id (tabs may hold several). */
    private static List<Integer> rows(Activity activity, int listId) {
        List<Integer> rows = new ArrayList<>();
        // A null texts list makes collect gather row counts only.
        collect(activity.getWindow().getDecorView(), listId, rows, null);
        return rows;
    }

    private static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        // Id 0 with a null rows list makes collect gather texts only.
        collect(activity.getWindow().getDecorView(), 0, null, texts);
        return texts;
    }

    private static void collect(View view, int listId, List<Integer> rows, List<String> texts) {
        // A list counts only when its id matches and it has an adapter. The count is the
        // adapter's, header rows included.
        if (rows != null && view.getId() == listId && view instanceof AbsListView && ((AbsListView) view).getAdapter() != null)
            rows.add(((AbsListView) view).getAdapter().getCount());
        if (texts != null && view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        // Walks depth-first through all children, hidden ones included, since visibility is never
        // checked.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), listId, rows, texts);
    }
}
