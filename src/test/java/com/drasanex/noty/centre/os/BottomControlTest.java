package com.drasanex.noty.centre.os;

import static com.drasanex.noty.centre.os.Phone.app;
import static com.drasanex.noty.centre.os.Phone.find;
import static com.drasanex.noty.centre.os.Phone.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drasanex.noty.centre.os.services.BottomControlService;

import org.junit.Before;
import org.junit.Test;

/**
 * Tests the bottom control panel. Its ringer, Wi-Fi, Bluetooth, rotation and brightness controls
 * must change the system and mirror their state into the top panel. System Wi-Fi broadcasts must
 * update both panels. Before each test, the bottom-control switch in MainActivity is turned on and
 * BottomControlService is started on top of the running app.
 */
public class BottomControlTest extends AppRunning {

    @Before
    public void startBottomControl() {
        // The switch in the settings screen is turned on before the service starts.
        activity.findViewById(R.id.switch_bottom_control).performClick();
        Phone.startAsked(BottomControlService.class);
    }

    private void click(int id) {
        find(id).performClick();
        // Runs the queued main-thread work, so everything the click caused is in place before the
        // asserts.
        idle();
    }

    private boolean checked(int id) {
        return ((ToggleButton) find(id)).isChecked();
    }

    @Test
    public void bottomPanelControlsTheSystemAndTellsTheTopPanel() {
        // A tap on the touch area opens the control layout.
        click(R.id.touch_view);
        assertEquals(View.VISIBLE, find(R.id.layout_control).getVisibility());

        AudioManager audio = app().getSystemService(AudioManager.class);
        // Starting from normal, each tap moves the ringer one step: vibrate, silent, then back to
        // normal. Each row holds the mode, icon and label expected after one more tap.
        Object[][] cycle = {{AudioManager.RINGER_MODE_VIBRATE, R.drawable.vibrator, "Vibrate"},
                {AudioManager.RINGER_MODE_SILENT, R.drawable.silent, "Silent"}, {AudioManager.RINGER_MODE_NORMAL, R.drawable.sound, "Sound"}};
        for (Object[] step : cycle) {
            click(R.id.im_sound_bottom);
            assertEquals(step[0], audio.getRingerMode());
            assertEquals(step[1], shadowOf(((ImageView) find(R.id.im_sound_bottom)).getDrawable()).getCreatedFromResId());
            assertEquals(step[2], ((TextView) find(R.id.tv_sound_bottom)).getText().toString());
        }

        WifiManager wifi = app().getSystemService(WifiManager.class);
        // Wi-Fi is toggled from whatever its current state is, so the test holds either way it
        // starts.
        boolean wifiOn = wifi.isWifiEnabled();
        click(R.id.toggle_wifi);
        assertEquals(!wifiOn, wifi.isWifiEnabled());
        click(R.id.toggle_bluetooth);
        // Bluetooth starts off, so one tap turns it on. The top panel's toggle and the status-bar
        // icon must follow.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(checked(R.id.ic_bluetooth));
        assertEquals(View.VISIBLE, find(R.id.im_st_bluetooth).getVisibility());
        // Rotation is written to the system setting as 1 and mirrored in the top panel and the
        // status bar.
        click(R.id.toggle_rotation);
        assertEquals(1, Settings.System.getInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        assertTrue(checked(R.id.ic_rotation));
        assertEquals(View.VISIBLE, find(R.id.im_st_rotation).getVisibility());

        SeekBar bright = find(R.id.sb_bright);
        // A down and an up at three quarters of the bar's width set progress to about 0.75 × 255 ≈
        // 191. The same value must reach the system brightness.
        Phone.touch(bright, MotionEvent.ACTION_DOWN, bright.getWidth() * 0.75f, bright.getHeight() / 2f);
        Phone.touch(bright, MotionEvent.ACTION_UP, bright.getWidth() * 0.75f, bright.getHeight() / 2f);
        assertEquals(bright.getProgress(), Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(191, bright.getProgress(), 10);

        // Airplane mode can't be switched from here, so the button opens its settings screen and
        // hides the controls.
        click(R.id.im_airplane_bottom);
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
        assertEquals(View.GONE, find(R.id.layout_control).getVisibility());
        // Two taps open the controls and then close them again, ending hidden.
        click(R.id.touch_view);
        click(R.id.touch_view);
        assertEquals(View.GONE, find(R.id.layout_control).getVisibility());
    }

    @Test
    public void systemWifiChangesReachBothPanels() {
        // Off comes first and then on, so each state is checked after an actual change.
        for (boolean on : new boolean[]{false, true}) {
            // Sent the way the system sends it. SystemReceiver turns it into the app's Wi-Fi
            // broadcast, which both panels receive.
            app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
                    on ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
            idle();
            assertEquals(on, checked(R.id.ic_wifi));
            assertEquals(on, checked(R.id.toggle_wifi));
            assertEquals(on ? View.VISIBLE : View.GONE, find(R.id.im_st_wifi).getVisibility());
        }
    }
}
