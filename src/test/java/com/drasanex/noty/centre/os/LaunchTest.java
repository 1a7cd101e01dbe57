/*
 * Tests MainActivity's start-up without the running-app base. It checks the settings rows with
 * their saved switches and font. It checks the permission gate, which asks for write-settings and
 * overlay access first and the runtime permissions after, then starts MainService. It also checks
 * the font list's single selection. Each test sets exactly what the phone grants, through app ops,
 * the shadow settings and the shadow permissions.
 */
package com.drasanex.noty.centre.os;

import static com.drasanex.noty.centre.os.Phone.RUNTIME;
import static com.drasanex.noty.centre.os.Phone.app;
import static com.drasanex.noty.centre.os.Phone.font;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Switch;

import com.drasanex.noty.centre.os.activities.MainActivity;
import com.drasanex.noty.centre.os.adapters.FontAdapter;
import com.drasanex.noty.centre.os.objects.FontObject;
import com.drasanex.noty.centre.os.services.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Each row must be shown, and its first child must use the saved font.
     */
    private static final int[] ROWS = {R.id.start_service, R.id.layout_bottom_control, R.id.layout_signal,
            R.id.layout_battery_level, R.id.layout_change_status_color, R.id.layout_change_background_color,
            R.id.layout_change_network_name, R.id.layout_change_font};

    /**
     * Per-permission answers as the platform encodes them: 0 is PERMISSION_GRANTED and -1 is
     * PERMISSION_DENIED.
     */
    private static final int[] GRANTED = {0, 0, 0}, DENIED = {-1, -1, -1};

    private void setWriteSettings(int mode) {
        // Write-settings access is an app op tied to this app's uid, not a runtime permission, so
        // it is granted or refused here.
        app().getSystemService(AppOpsManager.class).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app().getPackageName(), mode);
    }

    private void assertMainServiceStarted() {
        // Takes the next started service from the shadow's queue, so each call consumes one start.
        assertEquals(MainService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    private void assertRuntimePermissionsAsked(ShadowActivity screen) {
        // The last request must name exactly the RUNTIME permissions, in order.
        assertArrayEquals(RUNTIME, screen.getLastRequestedPermission().requestedPermissions);
    }

    /** The phone's answer to the runtime permission request. */
    private void answerPermissions(ShadowActivity screen, int[] results) {
        // A permission request shows up as an activity started for result. Replying with the names
        // and results extras delivers the user's answer the way the platform does.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, RUNTIME)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    @Test
    public void launchShowsEveryRowWithTheSavedSwitchesAndFont() {
        // commit writes synchronously, so the activity reads these values when it launches.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("SHOW_SIGNAL", true)
                .putString("FONT_APPLICATION", "DejaVuSerif.ttf").commit();
        Phone.grantAll();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        for (int row : ROWS) {
            assertTrue(activity.findViewById(row).isShown());
            // The font is checked by its asset path, which is the file name under fonts/.
            assertEquals("fonts/DejaVuSerif.ttf", font(((ViewGroup) activity.findViewById(row)).getChildAt(0)));
        }
        assertTrue(((Switch) activity.findViewById(R.id.switch_signal)).isChecked());
        // Keys that were never saved leave their switches off.
        assertFalse(((Switch) activity.findViewById(R.id.switch_battery_level)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.switch_bottom_control)).isChecked());
    }

    @Test
    public void missingPermissionsAreAskedForThenMainServiceStarts() {
        // Write-settings is refused before launch, so the gate must ask for it.
        setWriteSettings(AppOpsManager.MODE_ERRORED);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity screen = shadowOf(activity);
        // Both requests are pending together. Write-settings was started first and overlay second.
        IntentForResult write = screen.getNextStartedActivityForResult();
        IntentForResult overlay = screen.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, write.intent.getAction());

        // Each grant is made before its result arrives. The results come back as RESULT_CANCELED,
        // so the gate has to re-check the real state rather than read the result code.
        ShadowSettings.setCanDrawOverlays(true);
        screen.receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
        setWriteSettings(AppOpsManager.MODE_ALLOWED);
        screen.receiveResult(write.intent, Activity.RESULT_CANCELED, null);
        // With both settings granted, the gate moves on to the runtime request.
        assertRuntimePermissionsAsked(screen);
        // The service waits until the runtime answer arrives.
        assertNull(shadowOf(app()).getNextStartedService());

        // grantAll makes the permission checks agree with the granted answer.
        Phone.grantAll();
        answerPermissions(screen, GRANTED);
        assertMainServiceStarted();
    }

    @Test
    public void permissionGateAsksAgainForWhatIsStillMissing() {
        Phone.grantAll();
        Robolectric.setupActivity(MainActivity.class);
        // With everything granted, the first launch starts the service straight away.
        assertMainServiceStarted();

        // Every grant is then taken back, so the second launch meets all three gates closed.
        ShadowSettings.setCanDrawOverlays(false);
        setWriteSettings(AppOpsManager.MODE_ERRORED);
        shadowOf(app()).denyPermissions(RUNTIME);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity screen = shadowOf(activity);
        IntentForResult write = screen.getNextStartedActivityForResult();
        IntentForResult overlay = screen.getNextStartedActivityForResult();
        screen.receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
        // An overlay result while overlay is still refused asks for it again. Write-settings below
        // is handled the same way.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, screen.getNextStartedActivityForResult().intent.getAction());
        screen.receiveResult(write.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, screen.getNextStartedActivityForResult().intent.getAction());

        ShadowSettings.setCanDrawOverlays(true);
        setWriteSettings(AppOpsManager.MODE_ALLOWED);
        // Now that both are allowed, the next result moves on to the runtime request.
        screen.receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
        assertRuntimePermissionsAsked(screen);
        // Denied: asked again. Denied for good: not asked again, which would loop at once.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(RUNTIME[0], true);
        answerPermissions(screen, DENIED);
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(RUNTIME[0], false);
        answerPermissions(screen, DENIED);
        // After the final denial, neither a settings screen nor the service follows.
        assertNull(screen.getNextStartedActivityForResult());
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void fontListSelectsTheCheckedFontAloneAndSavesIt() {
        // A bare activity hosts the adapter, so none of MainActivity's gates run.
        Activity activity = Robolectric.setupActivity(Activity.class);
        String[] names = activity.getResources().getStringArray(R.array.fontNames);
        ArrayList<FontObject> fonts = new ArrayList<>();
        for (String name : names) {
            // Each display name is the font's own name, and no font starts selected.
            fonts.add(new FontObject(name, name, false));
        }
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new FontAdapter(activity, fonts));
        activity.setContentView(list);
        // Lets the RecyclerView lay out its rows before they are clicked.
        Phone.idle();
        // Picking row 3 and then row 1 checks that the earlier pick is cleared, not only that the
        // new one is set.
        for (int pick : new int[]{3, 1}) {
            list.getChildAt(pick).performClick();
            Phone.idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                // Only the picked row's radio button may be checked.
                assertEquals(i == pick, ((RadioButton) list.getChildAt(i).findViewById(R.id.radio_font)).isChecked());
            }
            // Each pick is saved under FONT_APPLICATION straight away.
            assertEquals(names[pick], PreferenceManager.getDefaultSharedPreferences(activity).getString("FONT_APPLICATION", ""));
        }
        // Row 3 is no longer selected but still previews its own font.
        assertEquals("fonts/" + names[3], font(list.getChildAt(3).findViewById(R.id.tv_font)));
    }
}
