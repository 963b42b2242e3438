/*
 * Exercises audio playback from the reader under Robolectric. A test opens PageActivity and starts
 * a range, repeat, tafsir or session through its buttons, answering PlayRangeActivity itself with
 * playRange, then reads the queue from G.player. Downloads land on test storage found through
 * Reader.card. finishAye waits for the next file, then idles the main looper 1100 ms so the
 * current sound ends and the Player moves on. items() flattens the playlist into suraye/detail
 * strings so a whole queue, repeat counts included, compares in one assert.
 */
package ir.drararia.SmartQuran2.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ir.drararia.SmartQuran2.AppHost;
import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.RecitationActivity;
import ir.drararia.SmartQuran2.model.Player;
import ir.drararia.SmartQuran2.model.Playlist;

/** Audio through the reader: the playlist the Player builds, what it downloads, highlights and repeats. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * The preferences the reader uses, seeded before a page opens and read back for stored values
     * such as Repeat and PLAY_FREE_ITEMS.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        prefs = Reader.device();
    }

    @Test
    public void playsTheChosenRangeAyeByAye() throws Exception {
        PageActivity page = Reader.open("001001");
        // btnBL asks PlayRangeActivity for a range, seeded with the current aye as FromSuraye.
        page.findViewById(R.id.btnBL).performClick();
        Intent range = AppHost.nextStarted(1000);
        assertEquals(PlayRangeActivity.class.getName(), range.getComponent().getClassName());
        assertEquals("001001", range.getStringExtra("FromSuraye"));

        // Ayat 1 to 3 with a range repeat of 1 queue one QURAN item each.
        playRange(page, range, "001001", "001003", "1");
        assertEquals(Arrays.asList("001001/QURAN", "001002/QURAN", "001003/QURAN"), items());
        // Reciter53 holds the current reciter's files; the first aye is on the card by the time it
        // plays, and the play button has turned to pause.
        File folder = Reader.card("Reciter53");
        assertTrue(Reader.playing(page));
        assertTrue(new File(folder, "001001.mp3").length() > 0);
        assertEquals(R.drawable.btn_pause_page, shadowOf(((ImageView) page.findViewById(R.id.btnBL)).getDrawable()).getCreatedFromResId());

        // each aye that ends hands on to the next one, fetched while the aye before it played, and lit in its turn
        finishAye(new File(folder, "001002.mp3"));
        // Once 001001 ends, 001002 becomes the last read aye and its first word is lit.
        assertTrue(Reader.playing(page));
        assertEquals("001002", G.LastReadSuraye);
        assertEquals(G.HighLightTextColor, PageActivityTest.colorAt(Reader.quranText(page), Reader.word(Reader.quranText(page), "001002", 1).start));
        finishAye(new File(folder, "001003.mp3"));
        assertTrue(Reader.playing(page));
        assertEquals("001003", G.LastReadSuraye);
        // The folder already exists, so this only lets the last aye end; with nothing left in the
        // queue the Player stops.
        finishAye(folder);
        assertEquals("STOP", G.player.getPlayStopPause());
    }

    @Test
    public void repeatDialogAndRangeRepeatMultiplyThePlaylist() throws Exception {
        // Toolbar slot 0 is set to the repeat tool before opening, so btnToolbar0 opens
        // RepeatDialog.
        prefs.edit().putInt("TOOLBAR_ACTION0", PageActivity.TOOL_REPEAT).commit();
        PageActivity page = Reader.open("001001");
        page.findViewById(R.id.btnToolbar0).performClick();
        RepeatDialog repeat = AppHost.open(AppHost.nextStarted(1000));
        ((Spinner) repeat.findViewById(R.id.spinRepeat)).setSelection(2);
        // Spinner position 2 is stored as Repeat 3, so each aye is queued three times, R:1 to R:3.
        repeat.findViewById(R.id.btnOK).performClick();
        assertTrue(repeat.isFinishing());
        assertEquals(3, prefs.getInt("Repeat", 0));

        page.findViewById(R.id.btnBL).performClick();
        // RepeatRange 2 then repeats the whole range: 2 ayat × 3 repeats × 2 rounds gives the 12
        // items below.
        playRange(page, AppHost.nextStarted(1000), "001001", "001002", "2");
        List<String> once = Arrays.asList("001001/QURAN,R:1", "001001/QURAN,R:2", "001001/QURAN,R:3",
                "001002/QURAN,R:1", "001002/QURAN,R:2", "001002/QURAN,R:3");
        List<String> twice = new ArrayList<>(once);
        twice.addAll(once);
        assertEquals(twice, items());
        // the repeat counter shows the turn
        assertTrue(Reader.playing(page));
        assertNotNull(((ImageView) page.findViewById(R.id.imgRepeat)).getDrawable());
    }

    @Test
    public void playModeQueuesTheVoiceTranslationAndBasmala() throws Exception {
        // Slot 1 gets the play-mode tool and SHOW_TRAIL is off so no trial dialog interrupts; two
        // clicks step the mode to PLAY_MODE_MATN_TARJOME.
        prefs.edit().putInt("TOOLBAR_ACTION1", PageActivity.TOOL_PLAY_MODE).putBoolean("SHOW_TRAIL", false).commit();
        PageActivity page = Reader.open("002001");
        View mode = page.findViewById(R.id.btnToolbar1);
        mode.performClick();
        mode.performClick();
        assertEquals(Player.PLAY_MODE_MATN_TARJOME, prefs.getInt("PlayModeID", -1));

        page.findViewById(R.id.btnBL).performClick();
        playRange(page, AppHost.nextStarted(1000), "002001", "002002", "1");
        // Al-Baqarah 1 opens with the basmala (reciter 53 recites it apart), each aye then its translation
        assertEquals(Arrays.asList("002001/BESM", "002001/QURAN", "002001/TARJOME", "002002/QURAN", "002002/TARJOME"), items());
        // The third item, the first TARJOME, has reciter id 202, not the Quran reciter's.
        assertEquals(202, G.player.getPlayLists().get(2).getReciter().id);
        // The basmala item is served by the Reciter53 file 001001.mp3, which must appear within
        // 5000 ms.
        assertTrue(AppHost.runUntil(() -> Reader.card("Reciter53/001001.mp3").exists(), 5000));
    }

    @Test
    public void ayeMarkerTapPlaysTheAyeAndItsLongPressTheTafsir() throws Exception {
        PageActivity page = Reader.open("001001");
        TextView quran = Reader.quranText(page);
        // A tap (false) on word 3 of aye 001004, its marker, queues that aye alone.
        Reader.touch(quran, Reader.word(quran, "001004", 3), false);
        assertTrue(AppHost.runUntil(() -> G.player.getPlayStopPause().equals("PLAY"), 5000));
        assertEquals(Arrays.asList("001004/QURAN"), items());

        // true makes it a long press, which plays the tafsir recording covering the aye.
        Reader.touch(Reader.quranText(page), Reader.word(Reader.quranText(page), "001002", 3), true);
        // one tafsir recording covers Al-Fatiha 1-7: the overlay player shows and all seven are selected
        assertTrue(AppHost.runUntil(() -> G.player.getQuranTarjomeTafsir().equals("TAFSIR"), 5000));
        // The file name 001001-007 gives the range one recording covers; all seven ayat are
        // selected and the reader moves to the first of them.
        assertTrue(Reader.card("Tafsir900/001001-007.mp3").exists());
        assertEquals("001001", G.LastReadSuraye);
        assertEquals(7, PageActivity.currentWordSelection.getSurAyat().size());
        assertEquals(View.VISIBLE, page.findViewById(R.id.pPlayerLayout).getVisibility());
        // The detail text shows that range in Persian digits as ۱-۷.
        assertTrue(((TextView) page.findViewById(R.id.txtTafsirDetail)).getText().toString().contains("۱-۷"));
    }

    @Test
    public void tafsirToolPlaysOnIntoTheNextPage() throws Exception {
        // Slot 0 gets the voiced-tafsir tool and SHOW_TRAIL is off so no trial dialog interrupts.
        prefs.edit().putInt("TOOLBAR_ACTION0", PageActivity.TOOL_TAFSIR_SOTI).putBoolean("SHOW_TRAIL", false).commit();
        PageActivity page = Reader.open("001003");
        page.findViewById(R.id.btnToolbar0).performClick();
        // Started at 001003, the tool moves to the first aye of the recording that covers it,
        // 001001.
        assertTrue(AppHost.runUntil(() -> G.player.getQuranTarjomeTafsir().equals("TAFSIR"), 5000));
        assertEquals("001001", G.LastReadSuraye);

        // the recording of Al-Fatiha ends: the next one, Al-Baqarah 1-5, plays on page 2
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // After 1100 ms the 1 s sound has ended; the next recording, five ayat of sura 2, plays
        // and the reader turns to page ۲.
        assertTrue(AppHost.runUntil(() -> G.player.getQuranTarjomeTafsir().equals("TAFSIR") && "002001".equals(G.LastReadSuraye), 5000));
        assertEquals(5, PageActivity.currentWordSelection.getSurAyat().size());
        assertEquals("۲", ((TextView) page.findViewById(R.id.txtPageNumber)).getText().toString());
    }

    @Test
    public void freeTrialCountsAyatOffTheFirstPageAndThenAsksForPurchase() throws Exception {
        PageActivity page = Reader.open("001001");
        page.findViewById(R.id.btnBL).performClick();
        playRange(page, AppHost.nextStarted(1000), "001001", "001001", "1");
        assertTrue(AppHost.runUntil(() -> G.player.getPlayStopPause().equals("PLAY"), 5000));
        // Ayat on page 1 play without adding to the trial list, which stays empty.
        assertEquals("", prefs.getString("PLAY_FREE_ITEMS", ""));

        // the first aya off page 1 starts the trial: counted, the trial dialog shown and the playing paused
        page.findViewById(R.id.txtNextPage).performClick();
        page.findViewById(R.id.btnBL).performClick();
        // 002002 lies off page 1, so it is added to PLAY_FREE_ITEMS as "002002, ", the trial
        // dialog opens and play pauses until OK turns SHOW_TRAIL off and resumes.
        playRange(page, AppHost.nextStarted(1000), "002002", "002002", "1");
        assertTrue(AppHost.runUntil(() -> G.player.getPlayStopPause().equals("PAUSE"), 5000));
        assertEquals("002002, ", prefs.getString("PLAY_FREE_ITEMS", ""));
        Dialog trial = ShadowDialog.getLatestDialog();
        trial.findViewById(R.id.btnOK).performClick();
        assertFalse(prefs.getBoolean("SHOW_TRAIL", true));
        assertEquals("PLAY", G.player.getPlayStopPause());

        // with the 20 free ayat used, nothing more plays and the premium dialog offers the purchase or the demo
        StringBuilder used = new StringBuilder();
        // Twenty entries in the same comma-and-space form fill the trial list.
        for (int i = 1; i <= 20; i++)
            used.append(i).append(", ");
        prefs.edit().putString("PLAY_FREE_ITEMS", used.toString()).commit();
        page.findViewById(R.id.btnBL).performClick();
        page.findViewById(R.id.btnBL).performClick();
        playRange(page, AppHost.nextStarted(1000), "002003", "002003", "1");
        // With the trial used up, the premium dialog shows, nothing plays and 002003 is never
        // downloaded.
        Dialog premium = ShadowDialog.getLatestDialog();
        assertTrue(premium.isShowing());
        assertEquals("STOP", G.player.getPlayStopPause());
        assertFalse(Reader.card("Reciter53/002003.mp3").exists());
        // Demo moves the reader to page ۵۸۲.
        premium.findViewById(R.id.btnDemo).performClick();
        assertEquals("۵۸۲", ((TextView) page.findViewById(R.id.txtPageNumber)).getText().toString());
    }

    @Test
    public void sharesTheRecitationOnceItIsOnTheCard() throws Exception {
        // Slot 0 gets the share-sound tool; its dialog list's first item shares the current aye's
        // recording.
        prefs.edit().putInt("TOOLBAR_ACTION0", PageActivity.TOOL_SHARE_SOUND).commit();
        PageActivity page = Reader.open("001002");
        page.findViewById(R.id.btnToolbar0).performClick();
        ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lstDialog)).performItemClick(null, 0, 0);
        // Before the sound is on the card, that item only shows the not-found message.
        assertEquals(page.getString(R.string.فایل_یافت_نشد), Reader.message());

        TextView quran = Reader.quranText(page);
        Reader.touch(quran, Reader.word(quran, "001002", 3), false);
        File sound = Reader.card("Reciter53/001002.mp3");
        assertTrue(AppHost.runUntil(sound::exists, 5000));
        page.findViewById(R.id.btnToolbar0).performClick();
        ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lstDialog)).performItemClick(null, 0, 0);
        Intent share = AppHost.nextStarted(1000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("ir.drararia.SmartQuran2.provider", uri.getAuthority());
        // The stream URI's path ends in the file's place under SmartQuran/Reciter53.
        assertTrue(uri.getPath().endsWith("/SmartQuran/Reciter53/001002.mp3"));
    }

    @Test
    public void unpluggingTheHeadsetPausesAndAsks() throws Exception {
        PageActivity page = Reader.open("001001");
        page.findViewById(R.id.btnBL).performClick();
        playRange(page, AppHost.nextStarted(1000), "001001", "001003", "1");
        assertTrue(Reader.playing(page));
        // A plug broadcast (state 1), then an unplug (state 0); the unplug pauses playback and
        // asks, and Cancel stops it.
        page.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        page.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        AppHost.idle();
        assertEquals(page.getString(R.string.پیام_جداشدن_هدست), Reader.message());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertEquals("STOP", G.player.getPlayStopPause());
    }

    @Test
    public void sessionTimingOpensTheReaderPlayingTheSession() throws Exception {
        // as the majlesi session list opens the reader
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageActivity.class);
        intent.putExtra("Pos", "001001");
        // SessionTimingId 1 makes the reader start MAJLESI playback on its own.
        intent.putExtra("SessionTimingId", 1);
        intent.putExtra("Select", true);
        PageActivity page = AppHost.open(intent);
        assertTrue(AppHost.runUntil(() -> G.player.getQuranTarjomeTafsir().equals("MAJLESI"), 5000));
        File[] sessions = Reader.card("Majlesi").listFiles();
        assertEquals(1, sessions.length);
        // Exactly one session file is fetched into Majlesi, named session1 or session2.
        assertTrue(sessions[0].getName().matches("session[12]\\.mp3"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.pPlayerLayout).getVisibility());

        page.findViewById(R.id.imgStopTafsir).performClick();
        assertEquals("STOP", G.player.getPlayStopPause());
    }

    @Test
    public void reciterPictureOpensTheReciters() throws Exception {
        PageActivity page = Reader.open("001001");
        page.findViewById(R.id.cbtReciter).performClick();
        Intent reciters = AppHost.nextStarted(1000);
        assertEquals(RecitationActivity.class.getName(), reciters.getComponent().getClassName());
        // The reciter picture opens RecitationActivity with type 1.
        assertEquals(1, reciters.getIntExtra("type", 0));
    }

    /** PlayRangeActivity's answer as the reader receives it. */
    private static void playRange(PageActivity page, Intent asked, String from, String to, String repeat) {
        // Delivered as an OK result from PlayRangeActivity; RepeatRange goes as a string, as the
        // reader reads it.
        shadowOf(page).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra("FromSuraye", from).putExtra("ToSuraye", to).putExtra("RepeatRange", repeat));
    }

    /**
     * Lets the recitation on show play to its end (the host's media player plays each sound for 1 s) once the next
     * one is on the card, as the Player fetches it while this one plays.
     */
    private static void finishAye(File next) throws InterruptedException {
        // Fails the test unless the next file arrives within 5000 ms.
        assertTrue(AppHost.runUntil(next::exists, 5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private static List<String> items() {
        List<String> items = new ArrayList<>();
        for (Playlist p : G.player.getPlayLists())
            items.add(p.getSuraye() + "/" + p.getDetail());
        return items;
    }
}
