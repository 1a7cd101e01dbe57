/*
 * Drives the app under Robolectric from the device's side. grantAll, battery, startAsked and
 * bindListener set up what the app expects from the system. windows and find reach views in the
 * overlay windows the app added. touch, tap and notification feed it input. Nearly every action
 * ends in idle(), so posted work has run before a test asserts. All state lives in the Robolectric
 * application and its shadows: the window manager's view list, the package manager and the queue
 * of started services. Order therefore matters, since startAsked takes started services in the
 * order the app asked for them.
 */
package com.drasanex.noty.centre.os;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.UserHandle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.internal.policy.DecorView;
import com.drasanex.noty.centre.os.services.NLService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTypeface;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.List;

/**
 * The phone's part around the app under Robolectric: permissions, the sticky battery broadcast,
 * starting the services the app asks for, binding the listener, touches and notifications.
 */
public class Phone {
    /**
     * Granted together by grantAll; drawing over other apps is not a runtime grant, so it is
     * switched on through ShadowSettings instead.
     */
    public static final String[] RUNTIME = {Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main thread run, with the overlay windows the app added shown, as the window manager does. */
    public static void idle() {
        for (View window : windows()) {
            // Activity and dialog windows have a DecorView root; any other view was added straight
            // to the window manager, and its parent root is told reflectively that the app is
            // visible so the view counts as shown.
            if (!(window instanceof DecorView))
                ReflectionHelpers.callInstanceMethod(window.getParent(), "handleAppVisibility", ClassParameter.from(boolean.class, true));
        }
        // Runs everything due within one simulated second, so runnables posted with delays up to a
        // second also run; longer delays stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public static void grantAll() {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app()).grantPermissions(RUNTIME);
        // Gives the app a sticky battery state to read as soon as it registers: 42 of a scale of
        // 100, discharging.
        battery(42, BatteryManager.BATTERY_STATUS_DISCHARGING);
    }

    public static void battery(int level, int status) {
        // Sticky, so a receiver registered after this call still gets the last value; a scale of
        // 100 makes the level a percentage, e.g. level 42 reads as 42%.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
        idle();
    }

    /** Starts the service that the app asked for next, as the phone does. */
    public static <T extends Service> ServiceController<T> startAsked(Class<T> service) {
        Intent intent = shadowOf(app()).getNextStartedService();
        // getNextStartedService removes the intent it returns, so calls must follow the order the
        // app started services in; with none queued the intent is null and this line throws.
        assertEquals(service.getName(), intent.getComponent().getClassName());
        // Flags 0 and start id 1, as for a first start.
        ServiceController<T> controller = Robolectric.buildService(service, intent).create().startCommand(0, 1);
        idle();
        return controller;
    }

    /** Binds NLService as the phone does once notification access is given. */
    public static ServiceController<NLService> bindListener() {
        // The intent carries the listener interface action, the same action the system binds
        // notification listeners with.
        ServiceController<NLService> controller = Robolectric.buildService(NLService.class,
                new Intent(NotificationListenerService.SERVICE_INTERFACE)).create().bind();
        idle();
        return controller;
    }

    /** The overlay windows the app added, last added last. */
    public static List<View> windows() {
        // The shadow keeps every view added through the window manager, in add order.
        ShadowWindowManagerImpl wm = Shadow.extract(app().getSystemService(WindowManager.class));
        return wm.getViews();
    }

    public static <V extends View> V find(int id) {
        // Windows are searched in add order and the first one holding the id wins; null when none
        // does. The result is cast unchecked, so a wrong V fails at the caller.
        for (View window : windows()) {
            if (window.findViewById(id) != null) {
                return window.findViewById(id);
            }
        }
        return null;
    }

    /** The asset a text view's font comes from, or "" for the default typeface. */
    public static String font(View view) {
        Typeface typeface = ((TextView) view).getTypeface();
        if (typeface == null) {
            return "";
        }
        // A typeface made from an asset under fonts/ carries that path as its family; any other
        // family, such as a system one, maps to "".
        String family = ((ShadowTypeface) Shadow.extract(typeface)).getFontDescription().getFamilyName();
        return family.startsWith("fonts/") ? family : "";
    }

    public static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, with meta state 0.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    public static void tap(View v, float x, float y) {
        // Down then up at the same point is a click; the idle after it runs anything the click
        // posted.
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /** Installs an app with a launcher activity. */
    public static void installApp(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = pkg;
        // Each call re-registers the package, so notification() can install the same package again
        // for every post.
        shadowOf(app().getPackageManager()).installPackage(info);
        shadowOf(app().getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.BLUE));
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // A Main activity with a MAIN/LAUNCHER filter lets queries for launcher activities find
        // the package.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** A notification from an installed app, posted at id minutes past midnight (UTC). */
    public static StatusBarNotification notification(String pkg, int id, CharSequence title, String text, int flags) {
        installApp(pkg);
        Notification n = new Notification.Builder(app(), "c").setContentTitle(title).setContentText(text).build();
        // OR'd onto the flags the builder set, so callers can add flags without clearing any.
        n.flags |= flags;
        // Tag null, uid 0 and pid 0, so the same package and id give the same key. The post time
        // is id minutes in milliseconds: id 5 gives 300000 ms, 00:05 UTC.
        return new StatusBarNotification(pkg, pkg, id, null, 0, 0, n, UserHandle.getUserHandleForUid(0), null, 60000L * id);
    }
}
