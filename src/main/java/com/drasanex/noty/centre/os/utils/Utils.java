/*
 * Static helpers that share no state: a permission check over a list, starting activities from any
 * context, time and pixel conversions, telephony and camera queries, and a key search over
 * notifications.
 */
package com.drasanex.noty.centre.os.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.drasanex.noty.centre.os.objects.NotiObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * PERMISSION_GRANTED only when every one of the permissions is granted.
     */
    public static int checkPermission(String[] permissions, Context context) {
        // Stops at the first permission that isn't granted. An empty array passes and yields
        // PERMISSION_GRANTED.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return PackageManager.PERMISSION_DENIED;
            }
        }
        return PackageManager.PERMISSION_GRANTED;
    }

    public static void launchApp(String packageName, Context context) {
        // getLaunchIntentForPackage returns null for an uninstalled package or one with no
        // launcher activity. In that case nothing is started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK lets the activity start from a context that isn't an activity, such as a
            // service.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void launchCal(Context context) {
        // The selector lets the system open whichever app declares the calculator category.
        Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALCULATOR);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The time of day of a notification's post time, such as 09:41.
     */
    public static String convertTimestampToString(long time) {
        // Formats in the device's default time zone. For example, a time of 60000 ms shows as
        // 00:01 in UTC.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int convertDpToPixel(int dp, Context context) {
        // Rounds to the nearest pixel. For example, 10 dp at density 2.75 gives 27.5, which rounds
        // to 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The name of the mobile network operator.
     */
    public static String getNetworkCarrier(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
    }

    public static boolean checkKeyNotiExistsByKey(ArrayList<NotiObject> list, NotiObject notiObject) {
        for (NotiObject noti : list) {
            // Matches on getKeyOrId with equals, so two different objects with the same key count
            // as present. The scan is linear over the list.
            if (noti.getKeyOrId().equals(notiObject.getKeyOrId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the camera can't be opened because something else holds it. The camera is left
     * released.
     */
    public static boolean isCameraUsebyApp() {
        Camera camera = null;
        try {
            // Camera.open throws a RuntimeException when it can't connect, which this method
            // reports as true. It returns null when there is no back-facing camera, which reads as
            // false.
            camera = Camera.open();
        } catch (RuntimeException e) {
            return true;
        } finally {
            // Runs on every path, so a camera that did open is released before the method returns.
            if (camera != null) {
                camera.release();
            }
        }
        return false;
    }
}
