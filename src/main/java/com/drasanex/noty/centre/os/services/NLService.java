/*
 * Bridges system notifications and the rest of this app through broadcasts limited to the app's
 * own package. Each posted notification with a non-empty title becomes a NEW_NOTIFICATION intent,
 * and each removal becomes a REMOVE_NOTI_DONE intent. Binding and unbinding send SERVICE_CONNECTED
 * and SERVICE_DISCONNECTED and update the static connected flag. A receiver registered in onCreate
 * and unregistered in onDestroy handles three commands: replaying the active notifications,
 * removing one, and clearing all. Notifications are identified by key on newer releases and by
 * numeric id as a string on older ones, so senders must send back the KEY_OR_ID they received.
 */
package com.drasanex.noty.centre.os.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.drasanex.noty.centre.os.Manifest;
import com.drasanex.noty.centre.os.utils.Constants;
import com.drasanex.noty.centre.os.utils.Constants.NotiInfo;

import java.util.Objects;

@SuppressLint("OverrideAbstract")
public class NLService extends NotificationListenerService {

    /**
     * Created in onCreate and kept only so onDestroy can unregister the same instance.
     */
    private BroadcastReceiver mReceiver;
    /**
     * Static so other components in the process can read it; onBind and onListenerConnected set it
     * true, while onListenerDisconnected, onUnbind and onDestroy set it false.
     */
    public static boolean connected = false;

    @Override
    public IBinder onBind(Intent intent) {
        connected = true;
        // Sent before delegating to super, so listeners learn of the bind as soon as the system
        // binds.
        sendAppBroadcast(new Intent(Constants.Intent.SERVICE_CONNECTED));
        Log.d("NLService", "Coonected");
        return super.onBind(intent);
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        connected = true;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Notifications with a null or empty title are not broadcast at all, but super is still
        // called for every notification.
        if ((sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)) != null &&
                !(sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString().equals(""))) {
            Intent intentNew = new Intent(Constants.Intent.NEW_NOTIFICATION);
            // On API 21 and up the string key is sent; below that the int id is turned into a
            // decimal string, so id 42 becomes "42", which the REMOVE_NOTIFICATION branch parses
            // back with Integer.parseInt.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intentNew.putExtra(NotiInfo.KEY_OR_ID, sbn.getKey());
            } else {
                intentNew.putExtra(NotiInfo.KEY_OR_ID, "" + sbn.getId());
            }
            intentNew.putExtra(NotiInfo.TAG, sbn.getTag());
            intentNew.putExtra(NotiInfo.PACKAGE, sbn.getPackageName());
            intentNew.putExtra(NotiInfo.TITLE, sbn.getNotification().extras
                    .getCharSequence(Notification.EXTRA_TITLE).toString());
            // Objects.toString with a null default leaves CONTENT null instead of the text "null"
            // when the notification has no body.
            intentNew.putExtra(NotiInfo.CONTENT, Objects.toString(sbn.getNotification().extras
                    .getCharSequence(Notification.EXTRA_TEXT), null));
            intentNew.putExtra(NotiInfo.TIME, sbn.getPostTime());
            // STATE carries whether the notification can be cleared, not whether it is active.
            intentNew.putExtra(NotiInfo.STATE, sbn.isClearable());
            sendAppBroadcast(intentNew);
        }
        super.onNotificationPosted(sbn);
    }

    private void sendAppBroadcast(Intent intent) {
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // Unlike posting, removal is broadcast for every notification with no title check, so
        // TITLE may be null here.
        Intent intentRemoved = new Intent(Constants.Intent.REMOVE_NOTI_DONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            intentRemoved.putExtra(NotiInfo.KEY_OR_ID, sbn.getKey());
        } else {
            intentRemoved.putExtra(NotiInfo.KEY_OR_ID, "" + sbn.getId());
        }
        intentRemoved.putExtra(NotiInfo.PACKAGE, sbn.getPackageName());
        intentRemoved.putExtra(NotiInfo.TITLE, sbn.getNotification().extras
                .getString(Notification.EXTRA_TITLE));
        sendAppBroadcast(intentRemoved);
        super.onNotificationRemoved(sbn);
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // One filter covers all three command actions, so the switch below only ever sees these
        // actions.
        IntentFilter filter = new IntentFilter(Constants.Intent.GET_ALL_NOTI);
        filter.addAction(Constants.Intent.CLEAR_ALL_NOTIFICATION);
        filter.addAction(Constants.Intent.REMOVE_NOTIFICATION);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()){
                    case Constants.Intent.CLEAR_ALL_NOTIFICATION: cancelAllNotifications(); break;
                    case Constants.Intent.REMOVE_NOTIFICATION:
                        String keyId = intent.getStringExtra(NotiInfo.KEY_OR_ID),
                                packageName = intent.getStringExtra(NotiInfo.PACKAGE),
                                tag = intent.getStringExtra(NotiInfo.TAG);
                        // On API 21 and up only the key is used; the package and tag extras are
                        // ignored.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            cancelNotification(keyId);
                        }
                        else {
                            // Below API 21, keyId must be a decimal id string; the id 0 is
                            // cancelled through this app's own NotificationManager, not through
                            // the listener.
                            if (Integer.parseInt(keyId) == 0) {
                                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                nm.cancel(null, 0);
                            }
                            else if (tag == null){
                                cancelNotification(packageName, null, Integer.parseInt(keyId));
                            }
                            else cancelNotification(packageName, tag, Integer.parseInt(keyId));
                        }
                        break;
                    case Constants.Intent.GET_ALL_NOTI:
                        // getActiveNotifications can return null, which the guard treats the same
                        // as an empty array.
                        StatusBarNotification[] sbnArray = getActiveNotifications();
                        if (sbnArray != null && sbnArray.length > 0) {
                            for (int i = 0 ; i < sbnArray.length ; i++){
                                StatusBarNotification sbn = sbnArray[i];
                                // Uses the same title filter and extras as onNotificationPosted,
                                // so a receiver cannot tell a replayed notification from a newly
                                // posted one.
                                if ((sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)) != null &&
                                        !(sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString().equals(""))) {
                                    Intent intentNew = new Intent(Constants.Intent.NEW_NOTIFICATION);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        intentNew.putExtra(NotiInfo.KEY_OR_ID, sbn.getKey());
                                    } else {
                                        intentNew.putExtra(NotiInfo.KEY_OR_ID, "" + sbn.getId());
                                    }
                                    intentNew.putExtra(NotiInfo.TAG, sbn.getTag());
                                    intentNew.putExtra(NotiInfo.PACKAGE, sbn.getPackageName());
                                    intentNew.putExtra(NotiInfo.TITLE, sbn.getNotification().extras
                                            .getCharSequence(Notification.EXTRA_TITLE).toString());
                                    intentNew.putExtra(NotiInfo.CONTENT, Objects.toString(sbn.getNotification().extras
                                            .getCharSequence(Notification.EXTRA_TEXT), null));
                                    intentNew.putExtra(NotiInfo.TIME, sbn.getPostTime());
                                    intentNew.putExtra(NotiInfo.STATE, sbn.isClearable());
                                    sendAppBroadcast(intentNew);
                                }
                            }
                        }
                        break;
                }
            }
        };
        // From API 33 the receiver is registered as not exported; on older releases, senders must
        // instead hold the app's declared permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        connected = false;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        connected = false;
        // Sent before super.onUnbind, so listeners are told before the binding is torn down.
        sendAppBroadcast(new Intent(Constants.Intent.SERVICE_DISCONNECTED));
        Log.d("NLService", "Discoonected");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        connected = false;
        // Guards the case where onCreate did not finish creating the receiver.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }
}
