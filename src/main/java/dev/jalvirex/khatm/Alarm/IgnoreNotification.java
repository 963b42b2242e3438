/*
 * Handles a broadcast carrying a niat extra by storing false for that niat in the notification
 * preferences, a flag AlarmReceiver's midnight refresh sets back to true.
 */
package dev.jalvirex.khatm.Alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class IgnoreNotification extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sp = context.getSharedPreferences("notification", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String niat = intent.getExtras().getString("niat");
        editor.putBoolean(niat, false).apply();
    }
}
