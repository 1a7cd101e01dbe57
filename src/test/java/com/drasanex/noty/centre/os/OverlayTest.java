package com.drasanex.noty.centre.os;

import static com.drasanex.noty.centre.os.Phone.app;
import static com.drasanex.noty.centre.os.Phone.find;
import static com.drasanex.noty.centre.os.Phone.idle;
import static com.drasanex.noty.centre.os.Phone.notification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasanex.noty.centre.os.adapters.AppAdapter;
import com.drasanex.noty.centre.os.adapters.NotiAdapter;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Tests the overlay that MainService draws over the running app: the status bar, the pull-down
 * panel and how it opens and closes, and the notification list fed by NLService. It also covers
 * swipe and clear-all dismissal, the quick toggles and shortcuts, app search, orientation and
 * teardown. The helpers post notifications straight to the listener, send the panel's drag events
 * and read shadow state. They end with idle, so main-thread work has run before any assert.
 */
public class OverlayTest extends AppRunning {

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Icons are compared by the resource id their current drawable was loaded from.
     */
    private int drawable(int id) {
        return shadowOf(((ImageView) find(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Calls the listener the way the system would for each notification, then runs queued
     * main-thread work once for the whole batch.
     */
    private void post(StatusBarNotification... notifications) {
        for (StatusBarNotification sbn : notifications) {
            listener.get().onNotificationPosted(sbn);
        }
        idle();
    }

    /**
     * The shadow holds the notifications the fake system reports as active, which tests seed with
     * addActiveNotification.
     */
    private ShadowNotificationListenerService system() {
        return Shadow.extract(listener.get());
    }

    /**
     * Counts what the fake system still holds. Cancels from swipes or clear-all lower it, while
     * list rows stay.
     */
    private int active() {
        return listener.get().getActiveNotifications().length;
    }

    /**
     * Screen height in pixels from the default display. The panel's top margin is compared against
     * this.
     */
    private int height() {
        Point size = new Point();
        app().getSystemService(WindowManager.class).getDefaultDisplay().getSize(size);
        return size.y;
    }

    private int panelTop() {
        // The panel's top margin equals height() when the panel is open and -height() when it is
        // closed.
        return ((MarginLayoutParams) find(R.id.panel_layout).getLayoutParams()).topMargin;
    }

    /** The system's drag events to the pull-down menu, ending in a drop at that share of the screen. */
    private void dragTo(double share) {
        // y is the system display height plus the given share of the window height. Every drag
        // uses the same base, so only the share differs between cases.
        float y = (float) (Resources.getSystem().getDisplayMetrics().heightPixels + share * height());
        // A start, one location and a drop make up the whole drag that the menu layout handles.
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP}) {
            find(R.id.menu_layout).dispatchDragEvent(DragEvent.obtain(action, 10, y, 0, 0, 0, null, null, null, null, null, false));
        }
        idle();
    }

    private void openPanel() {
        // A downward move on the status bar begins the pull before the drag events are delivered.
        Phone.touch(statusBar, MotionEvent.ACTION_DOWN, 10, 10);
        Phone.touch(statusBar, MotionEvent.ACTION_MOVE, 10, 200);
        dragTo(0.5);
        assertEquals(height(), panelTop());
        assertEquals(View.VISIBLE, find(R.id.shadow_menu).getVisibility());
    }

    private void assertPanelClosed() {
        assertEquals(-height(), panelTop());
        assertEquals(View.GONE, find(R.id.shadow_menu).getVisibility());
    }

    private void click(int id) {
        find(id).performClick();
        idle();
    }

    /** Taps the shortcut with the panel open: the panel hides and the returned screen is opened. */
    private Intent shortcut(int id) {
        // The panel is opened first so that the tap can be seen closing it.
        openPanel();
        click(id);
        assertPanelClosed();
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void listenerConnectingFillsTheOverlayAndResendsActiveNotifications() {
        // MainService has added exactly two overlay windows.
        assertEquals(2, Phone.windows().size());
        // The status bar starts out showing the test phone's battery level.
        assertEquals("42%", text(statusBar, R.id.battery_level));
        // Unbinding the listener hides the status bar and makes its window fully transparent.
        listener.unbind();
        idle();
        assertEquals(View.GONE, statusBar.getVisibility());
        assertEquals(0f, ((WindowManager.LayoutParams) statusBar.getRootView().getLayoutParams()).alpha, 0f);

        // A notification that is already active when the listener binds again must be listed on
        // reconnect.
        system().addActiveNotification(notification("com.example.mail", 1, "Mail", "Hello", 0));
        listener.get().onBind(new Intent());
        idle();
        assertEquals(View.VISIBLE, statusBar.getVisibility());
        assertEquals(1f, ((WindowManager.LayoutParams) statusBar.getRootView().getLayoutParams()).alpha, 0f);
        assertEquals("Mail", text(list.getChildAt(0), R.id.title_noti));
    }

    @Test
    public void postedNotificationsAreListedOnceAndUpdatedByKey() {
        // UTC fixes the zone the post time is formatted in, so the shown time is the same on any
        // machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // These five posts give two rows. The second mail post has the first one's id and replaces
        // its text. The chat post under a new id with the same title and text adds nothing. The
        // mail post with no title adds nothing either.
        post(notification("com.example.mail", 1, "Mail", "Hello", 0),
                notification("com.example.chat", 2, "Chat", "Hi", 0),
                notification("com.example.mail", 1, "Mail", "Hello again", 0),
                notification("com.example.chat", 3, "Chat", "Hi", 0),
                notification("com.example.mail", 4, null, "No title", 0));
        assertEquals(2, list.getChildCount());
        View mail = list.getChildAt(0), chat = list.getChildAt(1);
        assertEquals("Hello again", text(mail, R.id.content_noti));
        assertEquals("00:01", text(mail, R.id.time_app));
        assertNotNull(((ImageView) mail.findViewById(R.id.icon_app)).getDrawable());
        assertEquals("Chat", text(chat, R.id.title_noti));
        // The clear-all control shows on the second row only.
        assertEquals(View.GONE, mail.findViewById(R.id.layout_clear_all).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.layout_clear_all).getVisibility());
    }

    @Test
    public void notificationListRules() {
        // Same title, other text: listed. A system notification is never replaced, and shows no time.
        post(notification("com.example.chat", 1, "Chat", "Hi", 0),
                notification("com.example.chat", 2, "Chat", "Bye", 0),
                notification("android", 3, "USB", "Charging", 0),
                notification("android", 3, "USB", "File transfer", 0));
        // Three rows: both chat posts, plus the system notification whose later update was
        // ignored.
        assertEquals(3, list.getChildCount());
        assertEquals("Charging", text(list.getChildAt(2), R.id.content_noti));
        assertEquals(View.INVISIBLE, list.getChildAt(2).findViewById(R.id.time_app).getVisibility());
        // Tapping a system notification starts nothing.
        list.getChildAt(2).performClick();
        idle();
        assertNull(shadowOf(app()).getNextStartedActivity());
        // A removal the system reports takes out only that key.
        listener.get().onNotificationRemoved(notification("com.example.chat", 1, "Chat", "Hi", 0));
        idle();
        assertEquals(2, list.getChildCount());
        assertEquals("Bye", text(list.getChildAt(0), R.id.content_noti));
        // A title in styled text, as messaging apps post it, is listed too.
        SpannableString styled = new SpannableString("Anna");
        // The bold span over all four characters makes the title a Spanned rather than a plain
        // String.
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, 0);
        post(notification("com.example.chat", 4, styled, "Lunch?", 0));
        // It becomes the third row, after the two left from the earlier steps.
        assertEquals("Anna", text(list.getChildAt(2), R.id.title_noti));
    }

    /**
     * Drags along the row's vertical middle from x = 5 to the list's right edge in 20-pixel moves,
     * the way a finger swipes.
     */
    private void swipe(int row) {
        View item = list.getChildAt(row);
        float y = item.getTop() + item.getHeight() / 2f;
        Phone.touch(list, MotionEvent.ACTION_DOWN, 5, y);
        for (int x = 20; x <= list.getWidth(); x += 20) {
            Phone.touch(list, MotionEvent.ACTION_MOVE, x, y);
        }
        Phone.touch(list, MotionEvent.ACTION_UP, list.getWidth(), y);
        idle();
    }

    /** Runs the next queued background work on a thread of its own: the list keeps its rows until the main thread runs. */
    private int runInBackground(List<Runnable> work, int rows) throws InterruptedException {
        // remove(0) takes the oldest queued task, so successive calls run the queue in order. An
        // empty queue throws.
        Thread worker = new Thread(work.remove(0));
        worker.start();
        // join makes the background part finish before the count is read. An unchanged count then
        // shows the update was posted to the main thread, not applied.
        worker.join();
        assertEquals(rows, list.getAdapter().getItemCount());
        idle();
        return list.getAdapter().getItemCount();
    }

    @Test
    public void listsShownChangeOnlyOnTheMainThread() throws InterruptedException {
        List<Runnable> work = new ArrayList<>();
        // Queues AsyncTask work instead of running it inline, overriding the base setup.
        ShadowPausedAsyncTask.overrideExecutor(work::add);
        StatusBarNotification mail = notification("com.example.mail", 1, "Mail", "Hello", 0);
        post(mail);
        // Posting: 0 rows right after the background run, 1 once idle delivers it.
        assertEquals(1, runInBackground(work, 0));
        listener.get().onNotificationRemoved(mail);
        idle();
        // Removing: the row stays until idle, then the list is empty.
        assertEquals(0, runInBackground(work, 1));
        click(R.id.tv_search_app);
        // App search also loads in the background. The list is empty until idle and then holds
        // apps.
        assertTrue(runInBackground(work, 0) > 0);
    }

    @Test
    public void aSecondStartAndAStopLeaveNothingBehind() {
        // A second start comes before the stop. After destroy, the receivers must be gone, one
        // window must be left and the torch must be released.
        main.startCommand(0, 2);
        // The flash feature must be present for the flash button to open the camera.
        shadowOf(app().getPackageManager()).setSystemFeature("android.hardware.camera.flash", true);
        click(R.id.fast_flash);
        // The service's camera is read from its field so it can still be checked after destroy.
        Camera torch = ReflectionHelpers.getField(main.get(), "camera");
        main.destroy();
        idle();
        assertFalse(shadowOf(app()).hasReceiverForIntent(new Intent("com.hide.panel")));
        assertFalse(shadowOf(app()).hasReceiverForIntent(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)));
        assertEquals(1, Phone.windows().size());
        assertTrue(shadowOf(torch).isReleased());
    }

    @Test
    public void swipingDismissesOnlyClearableNotifications() {
        StatusBarNotification mail = notification("com.example.mail", 1, "Mail", "Hello", 0);
        StatusBarNotification music = notification("com.example.music", 2, "Music", "Playing", Notification.FLAG_ONGOING_EVENT);
        system().addActiveNotification(mail);
        system().addActiveNotification(music);
        post(mail, music);
        // Row 1 is ongoing, so a swipe leaves its system notification, its row and its position as
        // they were.
        swipe(1);
        assertEquals(2, active());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(0f, list.getChildAt(1).getTranslationX(), 0f);
        // Row 0 is clearable. The swipe cancels it in the system, but the row stays until the
        // system reports the removal.
        swipe(0);
        assertEquals(1, active());
        assertEquals(music.getKey(), listener.get().getActiveNotifications()[0].getKey());
        assertEquals(2, list.getAdapter().getItemCount());
        // The removal callback takes the row out, leaving the music row alone.
        listener.get().onNotificationRemoved(mail);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Music", text(list.getChildAt(0), R.id.title_noti));
    }

    @Test
    public void clearAllCancelsEveryNotification() {
        StatusBarNotification mail = notification("com.example.mail", 1, "Mail", "Hello", 0);
        StatusBarNotification chat = notification("com.example.chat", 2, "Chat", "Hi", 0);
        system().addActiveNotification(mail);
        system().addActiveNotification(chat);
        post(mail, chat);
        // Clear-all on the last row cancels every active notification. Rows go only as the
        // removals are reported.
        list.getChildAt(1).findViewById(R.id.clear_all).performClick();
        idle();
        assertEquals(0, active());
        listener.get().onNotificationRemoved(mail);
        listener.get().onNotificationRemoved(chat);
        idle();
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void tappingANotificationOpensItsApp() {
        post(notification("com.example.mail", 1, "Mail", "Hello", 0));
        openPanel();
        list.getChildAt(0).performClick();
        idle();
        // Tapping starts the posting app's package and closes the panel.
        assertEquals("com.example.mail", shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());
        assertPanelClosed();
    }

    @Test
    public void statusBarShowsClockBatteryAndCharging() {
        // The clock's exact text depends on the current time, so only its presence is checked.
        assertFalse(text(statusBar, R.id.status_clock).isEmpty());
        // At 42%, the icon rounds up to the 45 step.
        assertEquals(R.drawable.battery_45, drawable(R.id.im_battery));
        assertEquals(View.GONE, find(R.id.charging_state).getVisibility());
        // At 96% the label follows the level and the icon rounds up to 100.
        Phone.battery(96, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals("96%", text(statusBar, R.id.battery_level));
        assertEquals(R.drawable.battery_100, drawable(R.id.im_battery));
        // The charging mark follows the power connect and disconnect broadcasts.
        app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        assertEquals(View.VISIBLE, find(R.id.charging_state).getVisibility());
        app().sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idle();
        assertEquals(View.GONE, find(R.id.charging_state).getVisibility());
    }

    @Test
    public void batteryIconStepsByFivePercent() {
        // Levels round up to the next multiple of five, and 0 still shows the 5 icon. For example,
        // 6 shows 10 and 51 shows 55.
        int[][] steps = {{0, R.drawable.battery_5}, {5, R.drawable.battery_5}, {6, R.drawable.battery_10},
                {50, R.drawable.battery_50}, {51, R.drawable.battery_55}, {100, R.drawable.battery_100}};
        for (int[] step : steps) {
            Phone.battery(step[0], BatteryManager.BATTERY_STATUS_DISCHARGING);
            // The message names the level of the step that failed.
            assertEquals("level " + step[0], step[1], drawable(R.id.im_battery));
        }
    }

    @Test
    public void pullingDownOpensThePanelAndEachTriggerHidesIt() {
        // Five triggers, each tried on a freshly opened panel: the home and recent-apps reasons of
        // close-system-dialogs, screen off, a ringing phone state, and the app's own hide
        // broadcast.
        Intent[] hides = {new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"),
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"),
                new Intent(Intent.ACTION_SCREEN_OFF),
                new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING),
                new Intent("com.hide.panel")};
        for (Intent hide : hides) {
            openPanel();
            app().sendBroadcast(hide);
            idle();
            assertPanelClosed();
        }
    }

    @Test
    public void panelOpensPastAFifthAndTheHandleClosesItUnderFourFifths() {
        // Opening needs a drop past a fifth of the screen: 0.15 leaves the panel closed and 0.25
        // opens it.
        dragTo(0.15);
        assertPanelClosed();
        dragTo(0.25);
        assertEquals(height(), panelTop());
        // Touching the handle starts a closing drag. A drop at 0.85 keeps the panel open and one
        // at 0.75 closes it, so the cut-off lies between them.
        Phone.touch(find(R.id.view_close), MotionEvent.ACTION_DOWN, 10, 10);
        dragTo(0.85);
        assertEquals(height(), panelTop());
        Phone.touch(find(R.id.view_close), MotionEvent.ACTION_DOWN, 10, 10);
        dragTo(0.75);
        assertPanelClosed();
    }

    @Test
    public void panelTogglesChangeTheSystemAndTheirIcons() {
        AudioManager audio = app().getSystemService(AudioManager.class);
        // Starting from normal, each tap moves the ringer one step. Each row holds the mode and
        // icon expected after that tap.
        int[][] cycle = {{AudioManager.RINGER_MODE_VIBRATE, R.drawable.vibrator},
                {AudioManager.RINGER_MODE_SILENT, R.drawable.silent}, {AudioManager.RINGER_MODE_NORMAL, R.drawable.sound}};
        for (int[] step : cycle) {
            click(R.id.ic_sound);
            assertEquals(step[0], audio.getRingerMode());
            assertEquals(step[1], drawable(R.id.ic_sound));
        }
        WifiManager wifi = app().getSystemService(WifiManager.class);
        boolean wifiOn = wifi.isWifiEnabled();
        click(R.id.ic_wifi);
        assertEquals(!wifiOn, wifi.isWifiEnabled());
        // The Wi-Fi status icon follows the new state: it is shown when Wi-Fi was just turned on
        // and hidden when turned off.
        assertEquals(wifiOn ? View.GONE : View.VISIBLE, find(R.id.im_st_wifi).getVisibility());
        click(R.id.ic_bluetooth);
        assertTrue(android.bluetooth.BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(View.VISIBLE, find(R.id.im_st_bluetooth).getVisibility());
        click(R.id.ic_rotation);
        assertEquals(1, Settings.System.getInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        assertEquals(View.VISIBLE, find(R.id.im_st_rotation).getVisibility());
        // Data roaming and airplane mode open their settings screens instead of switching, and
        // close the panel.
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shortcut(R.id.ic_data).getAction());
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shortcut(R.id.ic_airplane).getAction());
    }

    @Test
    public void panelShortcutsOpenTheirAppsAndTheFlashTurnsTheTorchOnAndOff() {
        // A resolvable camera activity is registered so that the camera shortcut has something to
        // open.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Shoot";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        assertEquals("com.example.camera", shortcut(R.id.fast_camera).getComponent().getPackageName());
        // The calculator is reached through a selector intent carrying the calculator category, as
        // Utils.launchCal builds it.
        assertTrue(shortcut(R.id.fast_calculator).getSelector().hasCategory(Intent.CATEGORY_APP_CALCULATOR));
        assertEquals(AlarmClock.ACTION_SET_ALARM, shortcut(R.id.fast_alert).getAction());
        assertEquals(Settings.ACTION_SETTINGS, shortcut(R.id.fast_setting).getAction());

        shadowOf(app().getPackageManager()).setSystemFeature("android.hardware.camera.flash", true);
        click(R.id.fast_flash);
        // On: the icon changes and the service's camera is set to torch mode with preview running.
        // A second tap turns it off and releases the camera.
        assertEquals(R.drawable.flash_on, drawable(R.id.fast_flash));
        Camera torch = ReflectionHelpers.getField(main.get(), "camera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, torch.getParameters().getFlashMode());
        assertTrue(shadowOf(torch).isPreviewing());
        click(R.id.fast_flash);
        assertEquals(R.drawable.flash_off, drawable(R.id.fast_flash));
        assertTrue(shadowOf(torch).isReleased());
    }

    @Test
    public void appSearchListsLaunchableAppsAndOpensOne() {
        // The installed app is found in the search list by its name, which here is its package
        // name.
        Phone.installApp("com.example.mail");
        click(R.id.tv_search_app);
        assertTrue(list.getAdapter() instanceof AppAdapter);
        View mail = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.app_name).equals("com.example.mail")) {
                mail = list.getChildAt(i);
            }
        }
        assertNotNull(((ImageView) mail.findViewById(R.id.app_icon)).getDrawable());
        openPanel();
        mail.performClick();
        idle();
        assertEquals("com.example.mail", shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());
        assertPanelClosed();
        // Clearing the search puts the notification adapter back.
        click(R.id.ic_delete_search);
        assertTrue(list.getAdapter() instanceof NotiAdapter);
    }

    @Test
    public void landscapeMakesTheOverlayTransparent() {
        // The copy keeps the app's own configuration unchanged.
        Configuration config = new Configuration(app().getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Called directly on the service. Landscape sets the overlay's alpha to 0, and portrait
        // restores it to 1.
        main.get().onConfigurationChanged(config);
        assertEquals(0f, ((WindowManager.LayoutParams) statusBar.getRootView().getLayoutParams()).alpha, 0f);
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        main.get().onConfigurationChanged(config);
        assertEquals(1f, ((WindowManager.LayoutParams) statusBar.getRootView().getLayoutParams()).alpha, 0f);
    }
}
