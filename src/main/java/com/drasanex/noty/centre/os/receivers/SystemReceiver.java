/*
 * Maps each incoming broadcast to at most one app broadcast. A Wi-Fi state of enabled becomes
 * WIFI_ON and disabled becomes WIFI_OFF. A phone state of ringing becomes HAS_INCOMING. Any other
 * intent sends nothing.
 */
package com.drasanex.noty.centre.os.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.drasanex.noty.centre.os.utils.Constants;

/**
 * Turns the phone's Wi-Fi state changes and ringing calls into the app's own broadcasts, which
 * MainService and BottomControlService receive.
 */
public class SystemReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays null for the in-between Wi-Fi states (enabling, disabling, unknown) and for
        // unrelated intents, so nothing is sent for them.
        String action = null;
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // A missing extra reads as WIFI_STATE_UNKNOWN, which falls through both checks.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            if (state == WifiManager.WIFI_STATE_ENABLED) {
                action = Constants.Receivers.WIFI_ON;
            } else if (state == WifiManager.WIFI_STATE_DISABLED) {
                action = Constants.Receivers.WIFI_OFF;
            }
        } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
            action = Constants.Receivers.HAS_INCOMING;
        }
        if (action != null) {
            context.sendBroadcast(new Intent(action));
        }
    }
}
