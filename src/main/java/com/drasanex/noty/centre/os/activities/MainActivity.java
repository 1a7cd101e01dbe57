/*
 * Settings screen that obtains the overlay and write-settings grants plus three runtime
 * permissions, starts MainService once all are held, and lets the user restyle the status bar and
 * panel. onCreate builds the UI and then begins the grant chain, which continues in
 * onActivityResult and onRequestPermissionsResult; each step ends in either the same startService
 * call or another prompt. Each setting is written to a preference key before an action broadcast
 * is sent, and the broadcast carries no extras. A receiver registered in onCreate and removed in
 * onDestroy reapplies the chosen font to the whole view tree.
 */
package com.drasanex.noty.centre.os.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.drasanex.noty.centre.os.R;
import com.drasanex.noty.centre.os.customs.TextLight;
import com.drasanex.noty.centre.os.customs.TextLightClock;
import com.drasanex.noty.centre.os.customs.TextMedium;
import com.drasanex.noty.centre.os.customs.TextRegular;
import com.drasanex.noty.centre.os.customs.TextViewCustom;
import com.drasanex.noty.centre.os.dialogs.DialogChangeNetworkName;
import com.drasanex.noty.centre.os.dialogs.DialogFont;
import com.drasanex.noty.centre.os.dialogs.DialogPickColor;
import com.drasanex.noty.centre.os.services.BottomControlService;
import com.drasanex.noty.centre.os.services.MainService;
import com.drasanex.noty.centre.os.utils.PreferenceUtil;
import com.drasanex.noty.centre.os.utils.Utils;
import com.mz.A;
import com.mz.ZAndroidSystemDK;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Switch swBottomControl, swSignal, swBatteryLevel;
    private LinearLayout layoutStartService, layoutChangeStatusColor, layoutChangeBackroundColor, layoutChangeNetworkName, layoutChangeFont;
    /**
     * Tapping a toggle row only flips its switch, so all saving and broadcasting for these rows
     * happens in onCheckedChanged.
     */
    private RelativeLayout layoutBottomControl, layoutShowSignal, layoutShowBattery;
    private LinearLayout layoutRoot;
    /**
     * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver mReceiver;

    /**
     * These codes only need to be distinct; they tell apart the runtime permission prompt and the
     * two system settings pages when their results come back.
     */
    private static final int REQUEST_CODE_PERMISSION = 19;
    private static final int REQUEST_CODE_ALERT_WINDOW = 20;
    private static final int REQUEST_CODE_CAN_WRITE = 21;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // initUI must run before changeFont, because changeFont walks layoutRoot and initUI is
        // what assigns it.
        initUI();
        changeFont(this, layoutRoot);

        // Below API 23 the special grants and runtime permissions are given at install time, so
        // the else branch starts MainService at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both special grants must be held before runtime permissions are requested; each
            // missing grant opens its own system settings page, and the flow resumes in
            // onActivityResult with that page's request code.
            if (Settings.canDrawOverlays(this) && Settings.System.canWrite(this)) {
                // Check runtime permissions
                if (Utils.checkPermission(PERMISSIONS, this) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(PERMISSIONS, REQUEST_CODE_PERMISSION);
                } else {
                    startService(new Intent(this, MainService.class));
                }
            } else {
                // When both grants are missing, two settings pages are launched back to back; the
                // write-settings page is started second, so it sits above the overlay page.
                if (!Settings.canDrawOverlays(this)) {
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), REQUEST_CODE_ALERT_WINDOW);
                }
                if (!Settings.System.canWrite(this)) {
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())), REQUEST_CODE_CAN_WRITE);
                }
            }
        } else {
            startService(new Intent(this, MainService.class));
        }

        // Only com.change.font is filtered and onReceive has no other case; on receipt the tree is
        // walked again from layoutRoot so every custom text view takes the saved font.
        final IntentFilter filter = new IntentFilter("com.change.font");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "com.change.font":
                        changeFont(MainActivity.this, layoutRoot);
                        break;
                }
            }
        };

        // Stays registered for the activity's lifetime; the matching unregisterReceiver call is in
        // onDestroy.
        registerReceiver(mReceiver, filter);

        ZAndroidSystemDK.init(this);

        A.f(this);
    }

    /**
     * Binds the views, routes every row click and switch change to this activity, and then
     * restores the three switches from preferences.
     */
    private void initUI() {
        layoutRoot = (LinearLayout) findViewById(R.id.activity_main);
        layoutStartService = (LinearLayout) findViewById(R.id.start_service);
        layoutShowSignal = (RelativeLayout) findViewById(R.id.layout_signal);
        layoutBottomControl = (RelativeLayout) findViewById(R.id.layout_bottom_control);
        layoutShowBattery = (RelativeLayout) findViewById(R.id.layout_battery_level);
        layoutChangeStatusColor = (LinearLayout) findViewById(R.id.layout_change_status_color);
        layoutChangeBackroundColor = (LinearLayout) findViewById(R.id.layout_change_background_color);
        layoutChangeNetworkName = (LinearLayout) findViewById(R.id.layout_change_network_name);
        layoutChangeFont = (LinearLayout) findViewById(R.id.layout_change_font);
        swBottomControl = (Switch) findViewById(R.id.switch_bottom_control);
        swSignal = (Switch) findViewById(R.id.switch_signal);
        swBatteryLevel = (Switch) findViewById(R.id.switch_battery_level);

        layoutStartService.setOnClickListener(this);
        layoutBottomControl.setOnClickListener(this);
        layoutShowSignal.setOnClickListener(this);
        layoutShowBattery.setOnClickListener(this);
        layoutChangeStatusColor.setOnClickListener(this);
        layoutChangeBackroundColor.setOnClickListener(this);
        layoutChangeNetworkName.setOnClickListener(this);
        layoutChangeFont.setOnClickListener(this);

        swBottomControl.setOnCheckedChangeListener(this);
        swSignal.setOnCheckedChangeListener(this);
        swBatteryLevel.setOnCheckedChangeListener(this);

        // Listeners are attached before these setChecked calls, and setChecked only notifies when
        // the state actually changes; so restoring a saved true, for example BOTTOM_CONTROL_STAT,
        // runs onCheckedChanged, which writes the same value back and starts BottomControlService.
        if (PreferenceUtil.getBooleam("BOTTOM_CONTROL_STAT", MainActivity.this)) {
            swBottomControl.setChecked(true);
        } else {
            swBottomControl.setChecked(false);
        }

        if (PreferenceUtil.getBooleam("SHOW_BATTERY", MainActivity.this)) {
            swBatteryLevel.setChecked(true);
        } else {
            swBatteryLevel.setChecked(false);
        }

        if (PreferenceUtil.getBooleam("SHOW_SIGNAL", MainActivity.this)) {
            swSignal.setChecked(true);
        } else {
            swSignal.setChecked(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; ids not listed here are ignored.
        switch (view.getId()) {
            // Opens the system notification access settings page, where the user grants this app
            // notification listener access.
            case R.id.start_service:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                } else {
                    startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                }
                break;
            case R.id.layout_bottom_control:
                if (swBottomControl.isChecked()) {
                    swBottomControl.setChecked(false);
                } else {
                    swBottomControl.setChecked(true);
                }
                break;
            case R.id.layout_signal:
                if (swSignal.isChecked()) {
                    swSignal.setChecked(false);
                } else {
                    swSignal.setChecked(true);
                }
                break;
            case R.id.layout_battery_level:
                if (swBatteryLevel.isChecked()) {
                    swBatteryLevel.setChecked(false);
                } else {
                    swBatteryLevel.setChecked(true);
                }
                break;
            case R.id.layout_change_status_color:
                // The chosen color is stored under BACKGROUND_COLOR_STATUS before
                // com.update.status.bar.color is sent, so the new value is already saved when the
                // broadcast goes out.
                DialogPickColor dialogPickColor = new DialogPickColor(MainActivity.this, false, new DialogPickColor.OnButtonClick() {
                    @Override
                    public void okClicked(int colorSelected) {
                        PreferenceUtil.setInt("BACKGROUND_COLOR_STATUS", colorSelected, MainActivity.this);
                        sendBroadcast(new Intent("com.update.status.bar.color"));
                    }
                });
                // A transparent window background lets the dialog's own layout show in place of
                // the default window background; the same is done for every dialog below.
                dialogPickColor.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogPickColor.show();
                break;
            case R.id.layout_change_background_color:
                // Same flow as the status color, but the value goes to BACKGROUND_COLOR_PANEL and
                // the action sent is com.update.panel.color.
                final DialogPickColor dialogPickPanelColor = new DialogPickColor(MainActivity.this, true, new DialogPickColor.OnButtonClick() {
                    @Override
                    public void okClicked(int colorSelected) {
                        PreferenceUtil.setInt("BACKGROUND_COLOR_PANEL", colorSelected, MainActivity.this);
                        sendBroadcast(new Intent("com.update.panel.color"));
                    }
                });
                dialogPickPanelColor.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogPickPanelColor.show();
                break;
            case R.id.layout_change_network_name:
                // okPressed carries no data, so the only thing done here is sending
                // com.change.network.name.
                DialogChangeNetworkName dialog = new DialogChangeNetworkName(MainActivity.this, new DialogChangeNetworkName.OnButtonPressed() {
                    @Override
                    public void okPressed() {
                        sendBroadcast(new Intent("com.change.network.name"));
                    }
                });
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
                break;
            case R.id.layout_change_font:
                // No callback is passed, so this screen updates its own fonts only when
                // com.change.font reaches the receiver registered in onCreate.
                DialogFont dialogFont = new DialogFont(MainActivity.this);
                dialogFont.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogFont.show();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.switch_bottom_control:
                // Only the bottom control switch acts on a service directly: turning it on starts
                // BottomControlService and turning it off stops it.
                if (isChecked) {
                    PreferenceUtil.setBooleam("BOTTOM_CONTROL_STAT", true, this);
                    startService(new Intent(this, BottomControlService.class));
                } else {
                    PreferenceUtil.setBooleam("BOTTOM_CONTROL_STAT", false, this);
                    stopService(new Intent(this, BottomControlService.class));
                }
                break;
            case R.id.switch_signal:
                if (isChecked) {
                    PreferenceUtil.setBooleam("SHOW_SIGNAL", true, this);
                } else {
                    PreferenceUtil.setBooleam("SHOW_SIGNAL", false, this);
                }
                // The action is the same for on and off and carries no extra, so the new state
                // exists only in SHOW_SIGNAL, which was written just above.
                sendBroadcast(new Intent("com.on.off.signal"));
                break;
            case R.id.switch_battery_level:
                if (isChecked) {
                    PreferenceUtil.setBooleam("SHOW_BATTERY", true, this);
                } else {
                    PreferenceUtil.setBooleam("SHOW_BATTERY", false, this);
                }
                // As with the signal switch, the state is read from SHOW_BATTERY, because the
                // intent itself carries none.
                sendBroadcast(new Intent("com.on.off.battery.level"));
                break;
        }
    }

    /**
     * These request codes are only used inside the API 23 branch of onCreate and in this method,
     * so it runs only on M or later. resultCode is not read; each case checks the grants again
     * itself.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // If both grants are now held, the chain moves on to runtime permissions; otherwise
            // only the overlay page is reopened. Example: with the overlay granted but write
            // settings still pending from onCreate, this case does nothing and the CAN_WRITE
            // result carries the chain on.
            case REQUEST_CODE_ALERT_WINDOW:
                if (Settings.canDrawOverlays(this) && Settings.System.canWrite(this)) {
                    if (Utils.checkPermission(PERMISSIONS, this) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(PERMISSIONS, REQUEST_CODE_PERMISSION);
                    } else {
                        startService(new Intent(this, MainService.class));
                    }
                } else {
                    if (!Settings.canDrawOverlays(this)) {
                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), REQUEST_CODE_ALERT_WINDOW);
                    }
                }
                break;
            case REQUEST_CODE_CAN_WRITE:
                // Mirrors the overlay case, except that only the write-settings page is reopened,
                // so a missing overlay grant is left to the ALERT_WINDOW result.
                if (Settings.canDrawOverlays(this) && Settings.System.canWrite(this)) {
                    if (Utils.checkPermission(PERMISSIONS, this) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(PERMISSIONS, REQUEST_CODE_PERMISSION);
                    } else {
                        startService(new Intent(this, MainService.class));
                    }
                } else {
                    if (!Settings.System.canWrite(this)) {
                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())), REQUEST_CODE_CAN_WRITE);
                    }
                }
                break;
            default:
                // Request codes this activity did not issue are passed to the base class.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * All three must be granted before MainService starts; the whole array is requested at once
     * and is also checked as a group through Utils.checkPermission.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA
    };

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION:
                // This re-checks the whole PERMISSIONS set instead of trusting grantResults. If
                // any one is still denied and the user may still be asked for it, the request is
                // issued again; one denied for good is not asked for again, which would loop.
                if (Utils.checkPermission(PERMISSIONS, this) == PackageManager.PERMISSION_GRANTED) {
                    startService(new Intent(this, MainService.class));
                } else {
                    // The loop breaks after the first request because a single call already asks
                    // for the whole array. Example: with CAMERA denied for good and the other two
                    // granted, no rationale case is found, nothing is requested, and MainService
                    // is not started from this callback.
                    for (String permission : PERMISSIONS) {
                        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                                && shouldShowRequestPermissionRationale(permission)) {
                            requestPermissions(PERMISSIONS, REQUEST_CODE_PERMISSION);
                            break;
                        }
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Walks the tree depth first from v and gives each known custom text view the typeface named
     * by FONT_APPLICATION; an empty value or "Default" clears it with setTypeface(null).
     */
    private void changeFont(Context context, View v) {

        // Read on every call, so each recursion level reads the preference again rather than
        // sharing one value.
        String font = PreferenceUtil.getString("FONT_APPLICATION", context);

        // Each call has its own catch, so a failure in one child is contained in that child's call
        // and the parent's loop goes on with the remaining siblings.
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    changeFont(context, child);
                }
            } else if (v instanceof TextViewCustom) {
                if (!font.equals("") && !font.equals("Default")) {
                    ((TextViewCustom) v).changeTypeface(font, context);
                } else {
                    ((TextViewCustom) v).setTypeface(null);
                }
            } else if (v instanceof TextLightClock) {
                if (!font.equals("") && !font.equals("Default")) {
                    ((TextLightClock) v).changeTypeface(font, context);
                } else {
                    ((TextLightClock) v).setTypeface(null);
                }
            } else if (v instanceof TextLight) {
                if (!font.equals("") && !font.equals("Default")) {
                    ((TextLight) v).changeTypeface(font, context);
                } else {
                    ((TextLight) v).setTypeface(null);
                }
            } else if (v instanceof TextMedium) {
                if (!font.equals("") && !font.equals("Default")) {
                    ((TextMedium) v).changeTypeface(font, context);
                } else {
                    ((TextMedium) v).setTypeface(null);
                }
            } else if (v instanceof TextRegular) {
                if (!font.equals("") && !font.equals("Default")) {
                    ((TextRegular) v).changeTypeface(font, context);
                } else {
                    ((TextRegular) v).setTypeface(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // mReceiver is assigned only in onCreate, so this check skips unregistering when it was
        // never set.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }
}
