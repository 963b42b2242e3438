package dev.jalvirex.khatm.Alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import dev.jalvirex.khatm.DataBase.DataBaseShakhsi.KhatmDB;
import dev.jalvirex.khatm.DataBase.DataBaseShakhsi.KhatmQuranDB;
import dev.jalvirex.khatm.PersianDate.PersianDate;
import dev.jalvirex.khatm.View.Gheraat.GheraatList;

import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.Utills;

/**
 * Builds the reminder notification for one niat taken from the intent. The constructor decides
 * whether the reminder is needed, and setNotification does nothing when it is not.
 */
public class MyNotificationBuilder {

    public Context getContext() {
        return context;
    }

    private final Context context;
    private final NotificationCompat.Builder builder;
    private final Intent intent;
    private boolean needNotifi = true;
    private final String niat;
    private Uri sound;

    public MyNotificationBuilder(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
        builder =
                new NotificationCompat.Builder(getContext());
        // The intent must carry a "niat" extra. It selects the khatm in both databases and the
        // per-niat switch in preferences.
        niat = intent.getExtras().getString("niat");
        setType();
    }

    private void setType() {
        KhatmQuranDB db = new KhatmQuranDB(getContext());
        db.setKhatm(niat);
        // Skip the reminder if today's date number is already in the reading list, or if total
        // equals number.
        needNotifi = !db.getGheraatList().contains(PersianDate.getCurrentDateNumber()) && (db.getTotal() != db.getNumber());
        // Per-niat switch in the "notification" preferences. A niat that was never set counts as
        // on.
        needNotifi = needNotifi & getContext().getSharedPreferences("notification", Context.MODE_PRIVATE).getBoolean(niat,true);
        if (!needNotifi)
            return;
        builder.setContentTitle(context.getString(R.string.یادآوری) + "(" + niat + ")");
        builder.setContentText(Utills.ReplaceAdad(GheraatList.getGheraat(getContext(), niat)));

        KhatmDB db1 = new KhatmDB(getContext());
        db1.setKhatm(niat);
        String event = db1.getEventYadAvari();
        String[] event_soti = getContext().getResources().getStringArray(R.array.event_soti);
        // The position of the matching event_soti entry (case ignored) chooses the sound. If
        // nothing matches, no sound is set.
        int i = 0;
        for (String s : event_soti) {
            if (s.equalsIgnoreCase(event)) {
                setMusic(i, db1.getPath());
                break;
            }
            i++;
        }
    }

    /**
     * R_Code is the notification id. Posting again with the same id replaces the earlier
     * notification.
     */
    public void setNotification(int R_Code) {
        if (!needNotifi)
            return;
        intent.putExtra("notification", true);
        Intent intentIgnore = new Intent(getContext(), IgnoreNotification.class);
        intentIgnore.putExtra("niat", niat);

        //the Intent to be activated when the notification is clicked
        PendingIntent pendingIntent, ignoreIntent;
        // The request code is the notification id, so each reminder opens its own niat.
        // FLAG_UPDATE_CURRENT puts the new niat into a PendingIntent made earlier with that id.
        if ((Build.VERSION.SDK_INT > 29)) {
            pendingIntent = PendingIntent.getActivity(context, R_Code, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            ignoreIntent = PendingIntent.getBroadcast(context, R_Code, intentIgnore, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, R_Code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            ignoreIntent = PendingIntent.getBroadcast(context, R_Code, intentIgnore, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        //the icon when the notification is closed
        builder.setSmallIcon(R.drawable.tool_hamrah);
        //intent
        builder.setContentIntent(pendingIntent);
        // IgnoreNotification turns this niat's reminders off until midnight.
        builder.addAction(0, getContext().getString(R.string.khatm_ignore_today), ignoreIntent);

        //Icon in notification
        builder.setLargeIcon(BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.ic_launcher));

        //the notification gone when clicked on it
        builder.setAutoCancel(true);

        //get notification manager
        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        //Api 26 and above need a notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel's sound is what plays, and it cannot change once the channel is made, so
            // each chosen sound has its own channel; "khatm" (default sound) when none is chosen.
            // Creating an existing channel again is allowed.
            String channelId = sound == null ? "khatm" : "khatm " + sound;
            NotificationChannel channel = new NotificationChannel(channelId,"ختم قرآن", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("یادآور ختم قرآن");
            if (sound != null)
                channel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(channelId);
        }
        notificationManager.notify(R_Code, builder.build());
    }

    /**
     * 0 plays the bundled raw "defualt_music", 1 plays the system notification sound, and 2 plays
     * the path stored for the khatm. Any other position leaves the sound unchanged.
     */
    private void setMusic(int position, String path) {
        if (position == 0) {
            int resourceId = context.getResources().getIdentifier("defualt_music", "raw", context.getPackageName());
            sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + resourceId);
        } else if (position == 1) {
            sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else if (position == 2) {
            sound = Uri.parse(path);
        }
        builder.setSound(sound);
    }


}
