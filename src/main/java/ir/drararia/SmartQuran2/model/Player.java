/*
 * Plays Quran recitation, translation, tafsir and Majlesi session audio with one Android
 * MediaPlayer, fetching each file through FileDownloader before it is prepared and started.
 * Recitation runs from a playlist whose head is the item now playing: when a file completes, the
 * head is removed and the next item is downloaded and played, while the item after that is fetched
 * ahead. Tafsir and Majlesi playback show a progress dialog during download and drive a 100 ms
 * Handler loop that reports position and enforces an auto-stop time. Each transition, error and
 * navigation request is announced through PlayerListener, which must be assigned before playback
 * starts, while the stored state changes only through setPlayState. A headset receiver and the
 * pauseAllPlayer/resumeAllPlayer pair pause playback and later restart it from the state recorded
 * at pause time.
 */
package ir.drararia.SmartQuran2.model;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.NotificationUtils;
import ir.drararia.SmartQuran2.libs.Utills;

import java.io.File;
import java.util.ArrayList;

public class Player {

    /**
     * Modes decide what makePlayList queues for each ayah: recitation only, translation only,
     * recitation then translation, or translation then recitation.
     */
    public final static int PLAY_MODE_MATN = 0;
    public final static int PLAY_MODE_TARJOME = 1;
    public final static int PLAY_MODE_MATN_TARJOME = 2;
    public final static int PLAY_MODE_TARJOME_MATN = 3;
    //$$ player state after 10 means pause state before it
    public final static int PLAY_STATE_STOP = 0;
    /**
     * Play codes 1 to 4 and pause codes 11 to 14 are what getPlayStopPause and
     * getQuranTarjomeTafsir sort into the strings other methods compare against; any other value
     * reads as STOP.
     */
    public final static int PLAY_STATE_PLAY_QURAN = 1;
    public final static int PLAY_STATE_PLAY_TARJOME = 2;
    public final static int PLAY_STATE_PLAY_TAFSIR = 3;
    public final static int PLAY_STATE_PLAY_MAJLESI = 4;
    public final static int PLAY_STATE_PAUSE_QURAN = 11;
    public final static int PLAY_STATE_PAUSE_TARJOME = 12;
    public final static int PLAY_STATE_PAUSE_TAFSIR = 13;
    public final static int PLAY_STATE_PAUSE_MAJLESI = 14;
    /**
     * Static, so each new Player overwrites it and only the receiver of the most recently
     * constructed instance is held here.
     */
    public static Player.HeadSetReceiver myHeadsetReceiver;
    /**
     * Static and shared by all instances: set only when pauseAllPlayer actually paused a playing
     * MediaPlayer, cleared by resumeAllPlayer or the headset dialog's cancel button. It keeps the
     * headset receiver from pausing twice and tells resumeAllPlayer there is something to restart.
     */
    private static Boolean pausedForCall = false;
    /**
     * State captured by pauseAllPlayer; resumeAllPlayer restarts audio only if this is one of the
     * four play codes.
     */
    private static int beforCallState = PLAY_STATE_STOP;
    /**
     * Receives state changes, position updates, errors and navigation requests; most methods call
     * it without a null check, so it must be set before any playback call.
     */
    public PlayerListener OnPlayerListener;
    //$$إبتداء متغیرهای خصوصی
    private Handler quranHandler;
    /**
     * Downloader for the file currently being fetched, which stopPlayer cancels. The look-ahead
     * downloader started in recursiveplayer is not kept here, so stopping does not cancel it.
     */
    private FileDownloader dow;
    /**
     * Download progress dialog, used only for tafsir and Majlesi downloads; recitation downloads
     * report through onLoadBarChangeState instead.
     */
    private ProgressDialogEx pDialog;
    /**
     * Replaced through Utills.newMediaPlayer before each file and set to null when preparing
     * fails, so the seek methods assume a file has been loaded.
     */
    private MediaPlayer mp;
    /**
     * Starts false and is updated only by the headset receiver.
     */
    private Boolean isHeadsetPlugged = false;
    private Context context;
    /**
     * Ayat currently on screen, set by setMatn; recursiveplayer checks whether the next ayah is
     * among them, and the tafsir chain compares the first entry's page to decide on a page change.
     */
    private ArrayList<QuranAye> matn;
    /**
     * The head item is the one playing or downloading; getPlayList and
     * getCurrentPlaylistItemReciter read index 0.
     */
    private ArrayList<Playlist> playlist = new ArrayList<>();
    /**
     * Written only through setPlayState, so it holds whatever the caller last stored, not
     * necessarily what this class announced through onStateChange.
     */
    private int playState = PLAY_STATE_STOP;
    /**
     * Auto-stop position in milliseconds checked by updateQuranTime; -1 disables it and also lets
     * onPrepared report repeat counts.
     */
    private int pauseTime = -1;
    /**
     * Kept in a field so a later plug-in event can dismiss the unplug dialog.
     */
    private Dialog continuePlayDialog;

    //##اتمام متغیرهای خصوصی
    public Player(Context mycontext) {
        //##ایجاد والد
        context = mycontext;
        // The no-argument Handler binds to the constructing thread's Looper, so the constructor
        // must run on a thread that has one and updateQuranTime runs there.
        quranHandler = new Handler();
        pDialog = new ProgressDialogEx(context);
        myHeadsetReceiver = new HeadSetReceiver();

    }

    /**
     * Falls back to the global current reciter when the playlist is empty; the id compared with
     * 500 elsewhere comes from here.
     */
    public Reciter getCurrentPlaylistItemReciter() {
        if (playlist.size() > 0)
            return playlist.get(0).getReciter();
        else
            return G.CurrentReciter;
    }

    /**
     * Returns the live list, not a copy, so changes by callers affect what plays next.
     */
    public ArrayList<Playlist> getPlayLists() {
        return playlist;
    }

    /**
     * Returns the head item, or null when nothing is queued.
     */
    public Playlist getPlayList() {
        if (playlist.size() > 0)
            return playlist.get(0);
        else
            return null;
    }

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int state) {
        playState = state;
    }

    /**
     * Sorts the state into "PAUSE", "PLAY" or "STOP"; pausePlayer, resumePlayer, rebuildPlaylist
     * and the headset receiver compare against these strings.
     */
    public String getPlayStopPause() {
        if (playState == PLAY_STATE_PAUSE_TARJOME || playState == PLAY_STATE_PAUSE_QURAN || playState == PLAY_STATE_PAUSE_TAFSIR || playState == PLAY_STATE_PAUSE_MAJLESI)
            return "PAUSE";
        else if (playState == PLAY_STATE_PLAY_TARJOME || playState == PLAY_STATE_PLAY_QURAN || playState == PLAY_STATE_PLAY_TAFSIR || playState == PLAY_STATE_PLAY_MAJLESI)
            return "PLAY";
        else
            return "STOP";
    }

    /**
     * Names the audio kind from either its play or its pause code; STOP also covers any
     * unrecognised value.
     */
    public String getQuranTarjomeTafsir() {
        if (playState == PLAY_STATE_PAUSE_TARJOME || playState == PLAY_STATE_PLAY_TARJOME)
            return "TARJOME";
        else if (playState == PLAY_STATE_PAUSE_QURAN || playState == PLAY_STATE_PLAY_QURAN)
            return "QURAN";
        else if (playState == PLAY_STATE_PAUSE_TAFSIR || playState == PLAY_STATE_PLAY_TAFSIR)
            return "TAFSIR";
        else if (playState == PLAY_STATE_PAUSE_MAJLESI || playState == PLAY_STATE_PLAY_MAJLESI)
            return "MAJLESI";
        else
            return "STOP";
    }

    public void setMatn(ArrayList<QuranAye> data) {
        matn = data;
    }

    /**
     * Cancels a pending download even when already stopped, then returns early if the stored state
     * is STOP. Otherwise it announces STOP before halting audio, stops the MediaPlayer only while
     * it is playing, ends the position loop and hides the notification.
     */
    public void stopPlayer() {
        if (dow != null)
            dow.cancel();

        if (playState == PLAY_STATE_STOP)
            return; // if palyer is alreday stop then do nothing

        OnPlayerListener.onStateChange(PLAY_STATE_STOP);

        if (mp != null) {
            if (mp.isPlaying())
                mp.stop();
        }
        if (quranHandler != null) {
            quranHandler.removeCallbacks(updateQuranTime);
        }

        NotificationUtils.hideNotification();
    }

    /**
     * Acts only in a play state; for example state 2 (translation) is announced as 12. The
     * position loop is removed so it stops reporting while paused.
     */
    public void pausePlayer() {
        if (!getPlayStopPause().equals("PLAY"))
            return;
        OnPlayerListener.onStateChange(playState + 10);
        if (mp != null) {
            if (mp.isPlaying())
                mp.pause();
        }
        if (quranHandler != null)
            quranHandler.removeCallbacks(updateQuranTime);
    }

    /**
     * Skips 5000 ms forward only if the new position stays before the end; at 58000 ms in a 60000
     * ms file nothing happens. Requires mp to be non-null.
     */
    public void fastForwardPlayer() {
        int sec = 5000;
        int position = mp.getCurrentPosition() + sec;
        if (position < mp.getDuration()) {
            mp.seekTo(position);
            Log.d("SSSSS", "sec ff " + position);

        }
    }

    /**
     * Steps back 5000 ms, clamping at the start; from 3000 ms it seeks to 0.
     */
    public void rewindingPlayer() {
        int sec = 5000;
        int position = mp.getCurrentPosition() - sec;
        if (position < 0)
            position = 0;
        mp.seekTo(position);
        Log.d("SSSSS", "sec rew " + position);
    }

    /**
     * Reverses pausePlayer: state 13 is announced as 3, and the MediaPlayer continues from where
     * it paused.
     */
    public void resumePlayer() {
        if (getPlayStopPause().equals("PAUSE")) {
            OnPlayerListener.onStateChange(playState - 10);
            if (mp != null) {
                mp.start();
                // Only reciter id 500, tafsir and Majlesi playback use the position loop, so only
                // they get it restarted here.
                if (getCurrentPlaylistItemReciter().id == 500 || getQuranTarjomeTafsir().equals("TAFSIR") || getQuranTarjomeTafsir().equals("MAJLESI"))
                    quranHandler.postDelayed(updateQuranTime, 100);
            }
        }
    }

    /**
     * Resumes instead of restarting when a Quran or translation pause is pending and the queue
     * head still matches from; otherwise it stops everything, builds a fresh list in the global
     * play mode and starts its head. autoplyAlert becomes the start offset in milliseconds and
     * autoStopAlertHendle the auto-stop position.
     */
    public void playQuran(String from, String to, int repeatNum, int autoplyAlert, int autoStopAlertHendle) {
        if ((getPlayState() == PLAY_STATE_PAUSE_QURAN || getPlayState() == PLAY_STATE_PAUSE_TARJOME) && playlist.size() > 0 && TextUtils.equals(playlist.get(0).getSuraye(), from))
            resumePlayer();
        else {
            stopPlayer();

            playlist = makePlayList(from, to, repeatNum, G.PlayModeID);
            // A value of -1 disables the auto-stop and enables repeat-count reporting in
            // onPrepared.
            pauseTime = autoStopAlertHendle;
            recursiveplayer(autoplyAlert);
        }
    }

    /**
     * Same flow as playQuran, but the list is always built in translation-only mode whatever the
     * global mode is.
     */
    public void playTarjome(String from, String to, int repeatNum, int autoplyAlert, int autoStopAlertHendle) {
        if ((getPlayState() == PLAY_STATE_PAUSE_QURAN || getPlayState() == PLAY_STATE_PAUSE_TARJOME) && playlist.size() > 0 && TextUtils.equals(playlist.get(0).getSuraye(), from))
            resumePlayer();
        else {
            stopPlayer();

            playlist = makePlayList(from, to, repeatNum, PLAY_MODE_TARJOME);
            pauseTime = autoStopAlertHendle;
            recursiveplayer(autoplyAlert);
        }
    }

    /**
     * Plays one session file from a start offset: it stops current playback, highlights the
     * session's ayah range, downloads the audio and seeks into it once prepared. The playlist is
     * left untouched and auto-stop is disabled.
     */
    public void playMajlesi(SessionTiming timing) {
        stopPlayer();
        pauseTime = -1;

        // The timing is stored in seconds while MediaPlayer seeks in milliseconds, so 90 becomes
        // 90000.
        final int statrtupTime = timing.startTime * 1000;
        // Builds a "start-end" suraye range from the session's first and last ayat, which
        // aye2ArrayList expands for highlighting.
        String sourayteTiming = QuranAye.SureAye2suraye(timing.sure, timing.startAye) + "-" + QuranAye.SureAye2suraye(timing.sure, timing.endAye);

        Session mysessio = Session.getSession(null,timing.id);

        OnPlayerListener.onAyeChange(WordSelection.aye2ArrayList(sourayteTiming), 0);

        dow = new FileDownloader(context, 1, G.DownloadPath + "Majlesi" + "/" + mysessio.sessionFile + ".mp3", G.loaclSDCards.getList(), "/SmartQuran/Majlesi/", mysessio.sessionFile + ".mp3");
        dow.onFileDownloaderListener = new FileDownloader.FileDownloaderListener() {
            @Override
            public void onDownloadCompelete(int state, File downloadedFile) {

                pDialog.dismiss();

                pDialog.setProgress(0);
                // FileDownloader states 0, 1 and 2 are all treated as a usable file; any other
                // state reports a failed download.
                if (state == 1 || state == 0 || state == 2) {

                    //#######INIT MEDIA PLAYER######//
                    mp = Utills.newMediaPlayer(mp);
                    mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            int totalDuration = mp.getDuration();
                            int currentDuration = mp.getCurrentPosition();
                            OnPlayerListener.onStateChange(PLAY_STATE_PLAY_MAJLESI);

                            // Maps the stored preference to a rate: the default 5 gives 5/10 + 0.5
                            // = 1.0, 0 gives 0.5, 10 gives 1.5.
                            setPlaybackSpeed((1.0f * G.preferences.getInt("PlaySpeed", 5)) / 10 + 0.5f);
                            mp.start();
                            // Updating progress bar
                            quranHandler.postDelayed(updateQuranTime, 100);
                            OnPlayerListener.onUpdateTime(currentDuration, totalDuration);

                            // The seek happens only if the caller has already stored the Majlesi
                            // play state in response to the onStateChange above.
                            if (playState == PLAY_STATE_PLAY_MAJLESI) {
                                quranHandler.postDelayed(updateQuranTime, 100);
                                mp.seekTo(statrtupTime);
                            }
                        }
                    });
                    //#######COMPLITE LISTENER######//
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            stopPlayer();
                        }
                    });
                    //#######PLAY MEDIA PLAYER######//
                    mp = Utills.preapareMediaPlayer(mp, downloadedFile.toString());
                    // A null result means the file could not be prepared; nothing starts and the
                    // audio-file error string is reported.
                    if (mp == null)
                        OnPlayerListener.onPlayError(context.getResources().getString(R.string.خطای_فایل_صوتی));

                } else {
                    OnPlayerListener.onPlayError(context.getResources().getString(R.string.دانلود_ناموفق));
                }
            }

            @Override
            public void onDownloading(long totalSize, long dowanodedSize) {
                // Percentage for the dialog: 250 of 1000 bytes gives 25. A zero total makes the
                // float division non-finite, which Math.round turns into 0 or Integer.MAX_VALUE.
                pDialog.setProgress(Math.round(dowanodedSize * 100.0f / totalSize));
            }

            @Override
            public void onDownloadStart() {
                pDialog.setMessage(context.getString(R.string.درحال_دانلود_آیه_از));
                pDialog.setIndeterminate(false);
                pDialog.setMax(100);
                pDialog.setProgress(0);
                pDialog.setCancelable(false);
                // The cancel button resets the bar and aborts the download through the shared dow
                // field before dismissing.
                pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.انصراف), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        pDialog.setProgress(0);
                        dow.cancel();
                        dialogInterface.dismiss();
                    }
                });
                pDialog.setProgressStyle(1);
                pDialog.setCancelable(false);
                pDialog.show();
            }

            @Override
            public void onDownloadError(String errorMessage) {
                OnPlayerListener.onPlayError(errorMessage);
            }

        };
        dow.start();

    }

    /**
     * Speed is applied only on API 23 and later; on older devices the preference has no effect. mp
     * must already exist.
     */
    void setPlaybackSpeed(float speed) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            PlaybackParams myPlayBackParams = new PlaybackParams();
            myPlayBackParams.setSpeed(speed);
            mp.setPlaybackParams(myPlayBackParams);

        }
    }

    /**
     * Plays the playlist head and, through its completion listener, calls itself for each
     * following item until the list is empty. statrtupTime is in milliseconds, is used for
     * highlighting and for seeking with reciter id 500, and completions pass 0.
     */
    private void recursiveplayer(final int statrtupTime) {
        // An empty list ends the chain, as after the last item's completion.
        if (playlist.size() == 0) {
            OnPlayerListener.onStateChange(PLAY_STATE_STOP);
            return;
        }
        final Playlist playlistItem = playlist.get(0);
        Navigation nav = Navigation.setSuraye(null, playlistItem.getSuraye());

        // The listener can veto playing this location; a refusal stops the chain and leaves the
        // item at the head.
        if (!OnPlayerListener.onCheckFree(nav)) {
            OnPlayerListener.onStateChange(PLAY_STATE_STOP);
            return;
        }

        // If the ayah is not among the displayed ones the listener is asked to turn the page;
        // otherwise the ayah is highlighted directly.
        if (!QuranAye.hasSuraye(matn, playlistItem.getSuraye()))
            OnPlayerListener.onPageChange(nav.page, nav.suraye, true);
        else
            OnPlayerListener.onAyeChange(WordSelection.aye2ArrayList(playlistItem.getSuraye()), statrtupTime);

        // Announced before the download so the UI shows playing while fetching; onPrepared sets
        // the state again for each item.
        if (G.PlayModeID == PLAY_MODE_TARJOME)
            OnPlayerListener.onStateChange(PLAY_STATE_PLAY_TARJOME);
        else
            OnPlayerListener.onStateChange(PLAY_STATE_PLAY_QURAN);
        dow = new FileDownloader(context, 1, playlistItem.getUrl(), G.loaclSDCards.getList(), playlistItem.getSavePath(), playlistItem.getFilename());
        dow.onFileDownloaderListener = new FileDownloader.FileDownloaderListener() {
            @Override
            public void onDownloadCompelete(int state, File downloadedFile) {

                // Clears the busy indicator whatever the outcome, since it was set just before
                // dow.start().
                OnPlayerListener.onLoadBarChangeState(false);

                if (state == 1 || state == 0 || state == 2) {

                    //#######INIT MEDIA PLAYER######//
                    mp = Utills.newMediaPlayer(mp);
                    mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {

                            // Repeat details look like "QURAN,R:2"; splitting on "R:" leaves "2"
                            // as the second part. Counts are reported only when no auto-stop is
                            // armed.
                            if (playlistItem.getDetail().contains("R:") && pauseTime == -1)
                                OnPlayerListener.onRepeatChange(Integer.valueOf(playlistItem.getDetail().split("R:")[1]));
                            // Items marked "TARJOME" report translation; recitation, bismillah and
                            // sajde items all report Quran.
                            if (playlistItem.getDetail().contains("TARJOME"))
                                OnPlayerListener.onStateChange(PLAY_STATE_PLAY_TARJOME);
                            else
                                OnPlayerListener.onStateChange(PLAY_STATE_PLAY_QURAN);

                            setPlaybackSpeed((1.0f * G.preferences.getInt("PlaySpeed", 5)) / 10 + 0.5f);

                            mp.start();

                            OnPlayerListener.onInit(playlistItem.getSuraye());

                            // Only this reciter gets the position loop and the start offset; for
                            // others statrtupTime does not move the audio.
                            if (getCurrentPlaylistItemReciter().id == 500) {
                                // Updating progress bar
                                quranHandler.postDelayed(updateQuranTime, 100);
                                mp.seekTo(statrtupTime);
                            }

                            //download next file
                            if (playlist.size() > 1) {
                                // Fetches the next item while this one plays; the listener ignores
                                // every callback, so failures here surface only when that item's
                                // own download runs.
                                FileDownloader myDow = new FileDownloader(context, 1, playlist.get(1).getUrl(), G.loaclSDCards.getList(), playlist.get(1).getSavePath(), playlist.get(1).getFilename());
                                myDow.onFileDownloaderListener = new FileDownloader.FileDownloaderListener() {
                                    @Override
                                    public void onDownloadCompelete(int state, File downloadedFile) {
                                    }

                                    @Override
                                    public void onDownloading(long totalSize, long dowanodedSize) {
                                    }

                                    @Override
                                    public void onDownloadStart() {
                                    }

                                    @Override
                                    public void onDownloadError(String errorMessage) {
                                    }
                                };
                                myDow.start();
                            }
                        }
                    });
                    //#######COMPLITE LISTENER######//
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Removes the finished head and starts the next item with no offset;
                            // the size check keeps an empty list from being indexed.
                            if (playlist.size() > 0) {
                                playlist.remove(0);
                                recursiveplayer(0);
                            }
                            // Checked after the recursive call returns, so the notification is
                            // hidden once the last item has finished.
                            if (playlist.size() == 0)
                                NotificationUtils.hideNotification();
                        }
                    });
                    //#######PLAY MEDIA PLAYER######//
                    mp = Utills.preapareMediaPlayer(mp, downloadedFile.toString());
                    if (mp == null) {
                        OnPlayerListener.onPlayError(context.getResources().getString(R.string.خطای_فایل_صوتی));
                    }

                } else {
                    OnPlayerListener.onPlayError(context.getResources().getString(R.string.خطای_نامشخص));
                }
            }

            @Override
            public void onDownloading(long totalSize, long dowanodedSize) {
            }

            @Override
            public void onDownloadStart() {
            }

            @Override
            public void onDownloadError(String errorMessage) {
                OnPlayerListener.onPlayError(errorMessage);
            }

        };
        // Shows the busy indicator before starting; the completion callback clears it.
        OnPlayerListener.onLoadBarChangeState(true);
        dow.start();
    }

    /**
     * Builds the queue for a range, repeating the whole range repeat times. Per ayah, in order:
     * translation first in TARJOME_MATN mode; a bismillah item before ayah 1 of any sura but 1 and
     * 9 when the current reciter's AyaWithBesm is 0 and the mode is not translation-only; the
     * recitation, G.Repeat times when above 1; a sajde item after the four listed suraye values;
     * translation last in MATN_TARJOME or TARJOME mode.
     */
    private ArrayList<Playlist> makePlayList(String from, String to, int repeat, int tarjome) {
        ArrayList<String> items = QuranAye.getSurayeByRange(null, from, to);
        ArrayList<Playlist> playlistBown = new ArrayList<Playlist>();
        // Two ayat with repeat 2, G.Repeat 1 and mode MATN_TARJOME, with no bismillah or sajde,
        // yield 2 × 2 × 2 = 8 items.
        for (int i = 0; i < repeat; i++) {
            for (String suraye : items) {

                // Entries whose ayah number is 0 are skipped and add no items.
                if (QuranAye.suraye2Aye(suraye) == 0)
                    continue;

                if (tarjome == PLAY_MODE_TARJOME_MATN)
                    playlistBown.add(new Playlist(suraye, suraye, G.CurrentGTranslate, "TARJOME"));

                //##بسم######//
                if (tarjome != PLAY_MODE_TARJOME && QuranAye.suraye2Aye(suraye) == 1 && QuranAye.suraye2Sure(suraye) != 1 && QuranAye.suraye2Sure(suraye) != 9 && G.CurrentReciter.AyaWithBesm == 0)
                    playlistBown.add(new Playlist("001001", suraye, G.CurrentReciter, "BESM"));

                //#######FILE####//
                if (tarjome != PLAY_MODE_TARJOME) {
                    // With G.Repeat 3 this adds "QURAN,R:1" through "QURAN,R:3", which onPrepared
                    // turns into repeat counts 1 to 3.
                    if (G.Repeat > 1) {
                        for (int j = 0; j < G.Repeat; j++) {
                            playlistBown.add(new Playlist(suraye, suraye, G.CurrentReciter, "QURAN,R:" + (j + 1)));
                        }
                    } else
                        playlistBown.add(new Playlist(suraye, suraye, G.CurrentReciter, "QURAN"));
                }

                //#######SAJDE####//
                if (tarjome != PLAY_MODE_TARJOME && ( suraye.equals("053062") || suraye.equals("096019") || suraye.equals("032015") || suraye.equals("041037")))
                    playlistBown.add(new Playlist("sajde", suraye, G.CurrentReciter, "SAJDE"));

                //#######TARJOME ANJAM MIDE####//
                if (tarjome == PLAY_MODE_MATN_TARJOME || tarjome == PLAY_MODE_TARJOME)
                    playlistBown.add(new Playlist(suraye, suraye, G.CurrentGTranslate, "TARJOME"));
            }
        }
        return playlistBown;
    }

    /**
     * Handles a reciter change flagged by Reciter.isChanged: while playing it restarts from the
     * current head to the last queued ayah with one repetition, no offset and no auto-stop; while
     * paused it stops. The flag is cleared in every case, so each change is handled once.
     */
    public void rebuildPlaylist() {
        if (Reciter.isChanged && getPlayStopPause().equals("PLAY") && playlist.size() > 0) {
            playQuran(playlist.get(0).getSuraye(), playlist.get(playlist.size() - 1).getSuraye(), 1, 0, -1);
        }
        if (Reciter.isChanged && getPlayStopPause().equals("PAUSE")) {
            stopPlayer();
        }
        Reciter.isChanged = false;
    }

    /**
     * Position loop that reschedules itself every 100 ms until it sees a stop or pause state. Each
     * start site posts it anew, and stopPlayer and pausePlayer remove pending posts.
     */
    private Runnable updateQuranTime = new Runnable() {

        public void run() {
            if (playState == PLAY_STATE_STOP || playState == PLAY_STATE_PAUSE_TARJOME || playState == PLAY_STATE_PAUSE_QURAN || playState == PLAY_STATE_PAUSE_MAJLESI)
                return;

            if (mp != null) {
                //ayeState
                if (mp.getCurrentPosition() > pauseTime && pauseTime != -1) {
                    // pauseTime is reset before stopPlayer so the auto-stop fires only once; the
                    // head ayah's highlight is then refreshed.
                    pauseTime = -1;
                    stopPlayer();
                    OnPlayerListener.onAyeChange(WordSelection.aye2ArrayList(playlist.get(0).getSuraye()), pauseTime);
                }
                // Reports position and duration in milliseconds on every tick.
                OnPlayerListener.onUpdateTime(mp.getCurrentPosition(), mp.getDuration());
            }
            // Running this thread next 100 ms
            quranHandler.postDelayed(this, 100);
        }
    };

    /**
     * Seeks to the seek bar's value in milliseconds; requires a loaded mp.
     */
    public void setPosionTafsir(int seekbarProgress) {
        mp.seekTo(seekbarProgress);
    }

    /**
     * Stops whatever is playing, then downloads and plays the tafsir for suraye; with autoPlayNext
     * the next ayah's tafsir follows on completion.
     */
    public void playTafsir(String suraye, boolean autoPlayNext) {
        stopPlayer();
        downAndPlayTafsir(suraye, autoPlayNext);
    }

    /**
     * Replaces the playlist with a single tafsir item, disables auto-stop and downloads the file
     * into the tafsir's folder. Unlike recitation, the file is started directly after preparing,
     * without an onPrepared listener.
     */
    private void downAndPlayTafsir(final String suraye, final boolean autoNext) {

        OnPlayerListener.onAyeChange(WordSelection.aye2ArrayList(suraye), 0);

        String filename = Reciter.getTafsirFilename(null, G.CurrentGTafsir.folder, suraye);

        pauseTime = -1;
        playlist.clear();
        playlist.add(new Playlist(filename, suraye, G.CurrentGTafsir, "TAFSIR"));

        dow = new FileDownloader(context, 1, G.CurrentGTafsir.CurrentUrl + filename + ".mp3", G.loaclSDCards.getList(), "/SmartQuran/" + G.CurrentGTafsir.folder, filename + ".mp3");
        dow.onFileDownloaderListener = new FileDownloader.FileDownloaderListener() {
            @Override
            public void onDownloadCompelete(int state, File downloadedFile) {
                pDialog.dismiss();

                pDialog.setProgress(0);
                if (state == 1 || state == 0 || state == 2) {

                    //#######expand a ranged tafsir filename into the full suraye range######//
                    String currentFileMP3 = Reciter.getTafsirFilename(null, G.CurrentGTafsir.folder, suraye) + ".mp3";
                    String truthFile = suraye;
                    // A filename with "-" covers several ayat; the end part is prefixed with the
                    // start's sura number as formatted by Utills.zerroPad3, so both ends become
                    // full suraye values for aye2ArrayList.
                    if (currentFileMP3.contains("-")) {
                        currentFileMP3 = currentFileMP3.replace(".mp3", "");
                        String[] parts = currentFileMP3.split("-");
                        truthFile = parts[0] + "-" + Utills.zerroPad3(QuranAye.suraye2Sure(parts[0])) + parts[1];
                    }
                    final String surayat2play = truthFile;
                    // The expanded ayat are highlighted, and the last of them is where auto-next
                    // continues.
                    final ArrayList<String> uri = WordSelection.aye2ArrayList(surayat2play);
                    OnPlayerListener.onAyeChange(uri, 0);

                    //#######INIT MEDIA PLAYER######//
                    mp = Utills.newMediaPlayer(mp);
                    //#######COMPLITE LISTENER######//
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            OnPlayerListener.onStateChange(PLAY_STATE_STOP);
                            // Without autoNext the chain ends after announcing STOP.
                            if (autoNext) {
                                // A null result ends the chain, such as past the last ayah.
                                Navigation myNav = Navigation.nextAye(null, uri.get(uri.size() - 1));
                                if( myNav==null)
                                    return;
                                // Turns the page only when the next ayah lies on another page than
                                // the first displayed ayah; matn must hold at least one entry
                                // here.
                                if (myNav.page != matn.get(0).page) {
                                    OnPlayerListener.onPageChange(myNav.page, myNav.suraye, false);
                                }
                                downAndPlayTafsir(myNav.suraye, autoNext);
                            }
                        }
                    });
                    //#######PLAY MEDIA PLAYER######//
                    mp = Utills.preapareMediaPlayer(mp, downloadedFile.toString());
                    // Start follows preparing directly, so a failed prepare must return before mp
                    // is used.
                    if (mp == null) {
                        OnPlayerListener.onPlayError(context.getResources().getString(R.string.خطای_فایل_صوتی));
                        return;
                    }
                    // Duration and position are read before start so the first update already
                    // carries the file length.
                    int totalDuration = mp.getDuration();
                    int currentDuration = mp.getCurrentPosition();
                    OnPlayerListener.onStateChange(PLAY_STATE_PLAY_TAFSIR);

                    setPlaybackSpeed((1.0f * G.preferences.getInt("PlaySpeed", 5)) / 10 + 0.5f);
                    mp.start();
                    // Updating progress bar
                    quranHandler.postDelayed(updateQuranTime, 100);
                    OnPlayerListener.onUpdateTime(currentDuration, totalDuration);
                } else {
                    OnPlayerListener.onPlayError(context.getResources().getString(R.string.دانلود_ناموفق));
                }
            }

            @Override
            public void onDownloading(long totalSize, long dowanodedSize) {
                pDialog.setProgress(Math.round(dowanodedSize * 100.0f / totalSize));
            }

            @Override
            public void onDownloadStart() {
                pDialog.setMessage(context.getString(R.string.درحال_دانلود_آیه_از));
                pDialog.setIndeterminate(false);
                pDialog.setMax(100);
                pDialog.setProgress(0);
                pDialog.setCancelable(false);
                pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.انصراف), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        pDialog.setProgress(0);
                        dow.cancel();
                        dialogInterface.dismiss();
                    }
                });
                pDialog.setProgressStyle(1);
                pDialog.setCancelable(false);
                pDialog.show();
            }

            @Override
            public void onDownloadError(String errorMessage) {
                OnPlayerListener.onPlayError(errorMessage);
            }

        };
        dow.start();
    }

    /**
     * Records the current state, then pauses. pausedForCall is set only when audio was really
     * playing, so calling this while already paused arms no resume.
     */
    public void pauseAllPlayer() {
        beforCallState = getPlayState();
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.pause();
                pausedForCall = true;
            }
        }
    }

    /**
     * Restarts only what pauseAllPlayer paused, together with the position loop; the state itself
     * is not announced again.
     */
    public void resumeAllPlayer() {
        if (pausedForCall) {
            if (mp != null) {
                // Only Quran, translation, tafsir and majlesi play states are restarted.
                // pausedForCall is cleared whether or not playback resumed.
                if (beforCallState == PLAY_STATE_PLAY_TAFSIR || beforCallState == PLAY_STATE_PLAY_QURAN || beforCallState == PLAY_STATE_PLAY_MAJLESI) {
                    mp.start();
                    quranHandler.postDelayed(updateQuranTime, 100);
                } else if (beforCallState == PLAY_STATE_PLAY_TARJOME) {
                    mp.start();
                    quranHandler.postDelayed(updateQuranTime, 100);
                }
            }
            pausedForCall = false;
        }
    }

    /**
     * onCheckFree is the only callback whose result changes control flow: false stops the
     * recitation chain.
     */
    public interface PlayerListener {
        void onInit(String suraye);

        void onRepeatChange(int down);

        boolean onCheckFree(Navigation repeatState);

        void onUpdateTime(int currentSec, int totalSec);

        void onStateChange(int state);

        void onPlayError(String ErrorMessage);

        /**
         * stopPlayerHendel receives a start offset in milliseconds, 0, or -1 from the auto-stop.
         */
        void onAyeChange(ArrayList<String> aya, int stopPlayerHendel);

        void onPageChange(int pageNumber, String suarayt, boolean animatePage);

        void onLoadBarChangeState(boolean isBusy);
    }

    /**
     * An unplug while playing pauses and asks whether to continue; plugging back in resumes audio
     * paused this way.
     */
    public class HeadSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // Per the Android broadcast, 0 means unplugged and 1 plugged; the default -1 for a
                // missing extra matches neither case and is ignored.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        final boolean PlayState = getPlayStopPause().equals("PLAY");
                        // Acts only on a transition from plugged; since isHeadsetPlugged starts
                        // false, an unplug before any plug event is ignored, and pausedForCall
                        // prevents a second dialog for audio already paused.
                        if (isHeadsetPlugged && PlayState && !pausedForCall) {
                            pauseAllPlayer();

                            continuePlayDialog = new Dialog(context);
                            continuePlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            continuePlayDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            continuePlayDialog.setContentView(R.layout.custom_yesno_dialog);
                            TextView txt = (TextView) continuePlayDialog.findViewById(R.id.txtDetailText);
                            txt.setText(context.getString(R.string.پیام_جداشدن_هدست));

                            Button btnYes = (Button) continuePlayDialog.findViewById(R.id.btnOK);
                            btnYes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View rv) {
                                    resumeAllPlayer();
                                    continuePlayDialog.dismiss();
                                }
                            });
                            Button btnNo = (Button) continuePlayDialog.findViewById(R.id.btnCancel);
                            btnNo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View rv) {
                                    // Declining stops playback and clears pausedForCall so a later
                                    // plug-in does not resume.
                                    stopPlayer();
                                    pausedForCall = false;
                                    continuePlayDialog.dismiss();
                                }
                            });
                            continuePlayDialog.show();
                        }
                        isHeadsetPlugged = false;
                        break;
                    case 1:
                        // Plugging back in resumes and closes the dialog only if audio is still
                        // paused by an unplug or by pauseAllPlayer.
                        if (!isHeadsetPlugged && pausedForCall) {
                            resumeAllPlayer();
                            continuePlayDialog.dismiss();
                        }
                        isHeadsetPlugged = true;
                        break;
                }
            }
        }

    }
}
