/*
 * Reports home-key and recent-apps presses to a single listener. It does this by reading the
 * "reason" extra of the system's close-system-dialogs broadcast. Set the listener before calling
 * startWatch, because each matching broadcast calls it. startWatch registers the receiver and
 * stopWatch unregisters that same instance.
 */
package com.drasanex.noty.centre.os.customs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the home key (onHomePressed) or the recent-apps key (onHomeLongPressed)
 * is pressed, from the broadcast the phone sends when it closes its system dialogs.
 */
public class HomeWatcher {
    private final Context mContext;
    private OnHomePressedListener mListener;
    private BroadcastReceiver mReceiver;

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    public HomeWatcher(Context context) {
        mContext = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    public void startWatch() {
        // The receiver is kept in mReceiver so that stopWatch can unregister exactly the instance
        // that was registered here.
        mContext.registerReceiver(mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The reason extra names what closed the dialogs. Any other reason, or no extra at
                // all, matches neither branch and is ignored.
                String reason = intent.getStringExtra("reason");
                if ("homekey".equals(reason)) {
                    mListener.onHomePressed();
                } else if ("recentapps".equals(reason)) {
                    mListener.onHomeLongPressed();
                }
            }
        }, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void stopWatch() {
        // The null check makes stopWatch do nothing when watching never started. Clearing the
        // field afterwards keeps a second stop from unregistering again.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
}
