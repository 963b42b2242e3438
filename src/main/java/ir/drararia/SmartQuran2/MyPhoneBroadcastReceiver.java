/*
 * Pauses every player when a call starts ringing or goes off-hook, and resumes them when the phone
 * returns to idle, based on the call-state extra of the broadcast.
 */
package ir.drararia.SmartQuran2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class MyPhoneBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // Broadcasts without a call-state extra are ignored.
        if (null == stateStr)
            return;

        if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            // Any exception from the player, including an unset G.player, is swallowed, so call
            // handling never propagates out of onReceive.
            try {
                G.player.pauseAllPlayer();
            } catch (Exception e) {
            }


        } else if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            try {
                G.player.pauseAllPlayer();
            } catch (Exception e) {
            }

        } else if (stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            try {
                G.player.resumeAllPlayer();
            } catch (Exception e) {
            }


        }
    }
}
