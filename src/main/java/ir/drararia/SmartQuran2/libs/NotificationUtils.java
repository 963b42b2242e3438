/*
 * Builds the player notification from the global player state. A missing or stopped player cancels
 * it. Otherwise the title is the reciter (or the app name for a majlesi session), the text is the
 * sura of the selected word, and a tap returns to the calling activity. Every call posts under the
 * same id, so it updates the one notification in place, and hideNotification cancels that id.
 */
package ir.drararia.SmartQuran2.libs;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.model.Player;
import ir.drararia.SmartQuran2.model.QuranAye;
import ir.drararia.SmartQuran2.model.WordSelection;
import ir.drararia.SmartQuran2.page.PageActivity;

/**
 * The player's notification: what G.player plays (reciter and aye); a tap brings back the screen
 * that plays it (the Quran page).
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "PLAYER";
    private static final int NOTIFICATION_ID = 505;

    /**
     * Shows or updates the notification for the player's state; a stopped player removes it.
     */
    public static void displayNotification(Activity activity) {
        if (G.player == null || G.player.getPlayState() == Player.PLAY_STATE_STOP) {
            hideNotification();
            return;
        }

        // The intent targets the calling activity's own class. CLEAR_TOP with SINGLE_TOP brings
        // its running instance forward instead of stacking a new one.
        Intent intent = new Intent(activity, activity.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is passed only from API 23, where the constant exists.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

        // The notification is ongoing only while playing, so a paused player's notification can be
        // swiped away.
        boolean playing = G.player.getPlayStopPause().equals("PLAY");
        // A majlesi session is not on the playlist, so its reciter is not the playlist's.
        String title = G.player.getQuranTarjomeTafsir().equals("MAJLESI") ? activity.getString(R.string.app_name) : G.player.getCurrentPlaylistItemReciter().Name;
        // The selected aye follows playback (Player.onAyeChange).
        WordSelection selection = PageActivity.currentWordSelection;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(selection != null ? QuranAye.getSurayeTitle(activity, selection.getSuraye()) : "")
                .setColor(ContextCompat.getColor(G.context, R.color.colorPrimary))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentIntent(pendingIntent)
                .setOngoing(playing)
                .setSound(null);

        // The channel must exist before notify on API 26 and up. Creating it on every call adds no
        // second channel, since the id is the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "پخش قرآن", NotificationManager.IMPORTANCE_LOW);
            activity.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        // Without POST_NOTIFICATIONS granted nothing is shown, as in G.starNotif.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
            return;
        NotificationManagerCompat.from(activity).notify(NOTIFICATION_ID, builder.build());
    }

    public static void hideNotification() {
        // Uses G.context, so it works without an activity at hand.
        NotificationManagerCompat.from(G.context).cancel(NOTIFICATION_ID);
    }
}
