/*
 * Runs a control panel in a window drawn over other apps at the bottom of the screen, with ringer
 * mode, airplane settings, Wi-Fi, Bluetooth, auto-rotation and brightness controls. onCreate
 * builds the window parameters, inflates the view and wires listeners. onStartCommand adds the
 * view, syncs the controls with the current system state through declareUI and registers a
 * receiver, and onDestroy removes both. Bluetooth and rotation toggle changes write the system
 * state and send broadcasts that the receiver maps back onto toggle states, so any sender of those
 * actions can move the toggles. A touch area shows or hides the control layout and refreshes it
 * each time it is shown.
 */
package com.drasanex.noty.centre.os.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.drasanex.noty.centre.os.R;
import com.drasanex.noty.centre.os.customs.TextLight;
import com.drasanex.noty.centre.os.customs.TextLightClock;
import com.drasanex.noty.centre.os.customs.TextMedium;
import com.drasanex.noty.centre.os.customs.TextRegular;
import com.drasanex.noty.centre.os.customs.TextViewCustom;
import com.drasanex.noty.centre.os.utils.PreferenceUtil;
import com.drasanex.noty.centre.os.utils.Utils;

public class BottomControlService extends Service implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private Context mContext;
    private View controlView;
    /**
     * Built once in onCreate and used when onStartCommand adds controlView to the window.
     */
    private WindowManager.LayoutParams params;
    private WindowManager windowManager;
    private LinearLayout layoutControl;
    private View touchView;
    private ImageView imSound, imAirPlane;
    private TextViewCustom tvSoundBottom;
    private ToggleButton tgWifi, tgBluetooth, tgRotation;
    private SeekBar sbBright;
    private LayoutInflater inflater;
    private WifiManager wifiManager;
    private AudioManager audioManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * The single live receiver; replaced on every start command and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and runs only through start requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getBaseContext();
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        inflater = LayoutInflater.from(mContext);
        wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Null on devices with no Bluetooth adapter, which is why every Bluetooth branch checks
        // this field first.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        /**
         * Init params
         */
        params = new WindowManager.LayoutParams();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // Width is the screen width minus 20dp, which leaves a margin split across both sides by
        // the horizontal centering.
        params.width = Utils.getScreenWidth(mContext) - Utils.convertDpToPixel(20, mContext);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // A phone-type window lets the panel sit above other apps rather than inside an activity.
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        // Not focusable, so key input stays with the app underneath. Watch-outside-touch lets the
        // window be told about touches that land outside it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // A format with an alpha channel lets translucent parts of the layout show the screen
        // behind them.
        params.format = PixelFormat.RGBA_8888;
        // Inflated with no parent, so the window's params, not the layout root, decide the panel's
        // size.
        controlView = inflater.inflate(R.layout.bottom_view, null);
        touchView = controlView.findViewById(R.id.touch_view);
        layoutControl = (LinearLayout) controlView.findViewById(R.id.layout_control);
        // Must run before the listener lines below, since it assigns imSound, imAirPlane and the
        // three toggles.
        initControlUI(layoutControl);
        touchView.setOnClickListener(this);
        imSound.setOnClickListener(this);
        imAirPlane.setOnClickListener(this);
        tgWifi.setOnCheckedChangeListener(this);
        tgBluetooth.setOnCheckedChangeListener(this);
        tgRotation.setOnCheckedChangeListener(this);
    }

    private void initControlUI(LinearLayout l) {
        imSound = (ImageView) l.findViewById(R.id.im_sound_bottom);
        imAirPlane = (ImageView) l.findViewById(R.id.im_airplane_bottom);
        tvSoundBottom = (TextViewCustom) l.findViewById(R.id.tv_sound_bottom);
        tgWifi = (ToggleButton) l.findViewById(R.id.toggle_wifi);
        tgBluetooth = (ToggleButton) l.findViewById(R.id.toggle_bluetooth);
        tgRotation = (ToggleButton) l.findViewById(R.id.toggle_rotation);
        sbBright = (SeekBar) l.findViewById(R.id.sb_bright);
        // 255 matches the 0–255 range of SCREEN_BRIGHTNESS, so progress is written to the setting
        // without scaling.
        sbBright.setMax(255);
        try {
            // getInt without a default throws if the setting is absent; the catch then leaves the
            // bar at 0.
            sbBright.setProgress(Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        } catch (Exception e) {
            e.printStackTrace();
        }

        sbBright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for programmatic setProgress too, so declareUI writes back the brightness
                // value it has just read, which leaves brightness unchanged.
                Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // If adding the view throws, declareUI and changeFont are skipped, but the receiver
            // below is still registered.
            windowManager.addView(controlView, params);
            declareUI();
            changeFont(mContext, layoutControl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Dropping the previous receiver first keeps exactly one registered across repeated start
        // commands.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.rotation.on");
        filter.addAction("com.rotation.off");
        filter.addAction("com.ic_bluetooth.on");
        filter.addAction("com.ic_bluetooth.off");
        filter.addAction("com.on.wifi");
        filter.addAction("com.off.wifi");
        // setChecked here triggers onCheckedChanged. Those handlers compare with the real system
        // state first, so a toggle already matching the broadcast neither writes the setting again
        // nor re-broadcasts.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "com.rotation.off":
                        tgRotation.setChecked(false);
                        break;
                    case "com.rotation.on":
                        tgRotation.setChecked(true);
                        break;
                    case "com.ic_bluetooth.on":
                        tgBluetooth.setChecked(true);
                        break;
                    case "com.ic_bluetooth.off":
                        tgBluetooth.setChecked(false);
                        break;
                    case "com.on.wifi":
                        tgWifi.setChecked(true);
                        break;
                    case "com.off.wifi":
                        tgWifi.setChecked(false);
                        break;
                }
            }
        };
        mContext.registerReceiver(mReceiver, filter);
        // Asks the system to recreate the service after it is killed; onStartCommand does not read
        // the intent.
        return START_STICKY;
    }

    /**
     * Show control view
     */

    private void showControlView() {
        try {
            layoutControl.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hide control view
     */
    private void hideControlView() {
        try {
            layoutControl.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Update UI
     */
    private void declareUI() {

        /**
         * Sound normal
         */
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            imSound.setImageResource(R.drawable.sound);
            tvSoundBottom.setText(mContext.getString(R.string.sound));
        }

        /**
         * Sound vibrate
         */
        else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            imSound.setImageResource(R.drawable.vibrator);
            tvSoundBottom.setText(mContext.getString(R.string.vibrate));
        }

        /**
         * Sound silent
         */
        else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            imSound.setImageResource(R.drawable.silent);
            tvSoundBottom.setText(mContext.getString(R.string.silent));
        }

        // setChecked fires onCheckedChanged, but the state already matches, so nothing is written
        // back.
        if (!wifiManager.isWifiEnabled()) {
            tgWifi.setChecked(false);
        } else {
            tgWifi.setChecked(true);
        }

        // A missing setting defaults to 0 and shows as off; any non-zero value shows as on.
        if (Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
            tgRotation.setChecked(false);
        } else {
            tgRotation.setChecked(true);
        }

        // Without an adapter the Bluetooth toggle keeps whatever state it already had.
        if (bluetoothAdapter != null) {
            if (!isBluetoothEnabled()) {
                tgBluetooth.setChecked(false);
            } else {
                tgBluetooth.setChecked(true);
            }
        }

        try {
            // Re-read on each refresh, since brightness may have changed while the panel was
            // hidden.
            sbBright.setProgress(Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.im_sound_bottom:

                /**
                 * Sound Modes
                 * - Normal
                 * - Vibrate
                 * - Silent
                 */

                /**
                 * Check current mode
                 */
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                    // Each tap advances the ringer mode one step in the cycle silent → normal →
                    // vibrate → silent, and sets the matching icon and label as declareUI would.
                    // For example, a tap while in vibrate switches to silent.
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    imSound.setImageResource(R.drawable.sound);
                    tvSoundBottom.setText(mContext.getString(R.string.sound));
                } else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    imSound.setImageResource(R.drawable.vibrator);
                    tvSoundBottom.setText(mContext.getString(R.string.vibrate));
                } else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    imSound.setImageResource(R.drawable.silent);
                    tvSoundBottom.setText(mContext.getString(R.string.silent));
                }

                break;

            case R.id.im_airplane_bottom:
                Intent intentAirplane = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                // Starting an activity from a service context needs a new task.
                intentAirplane.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intentAirplane);
                // The panel is hidden so the settings screen is not covered.
                layoutControl.setVisibility(View.GONE);
                break;

            case R.id.touch_view:
                // Showing the panel reapplies the font and re-reads every control's state, because
                // settings may have changed while it was hidden.
                if (layoutControl.getVisibility() == View.GONE) {
                    showControlView();
                    changeFont(mContext, layoutControl);
                    try {
                        // Wrapped so an exception in the refresh does not escape the click
                        // handler.
                        declareUI();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    hideControlView();
                }
                break;

        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.toggle_wifi:
                // setWifiEnabled is called only when the requested state differs from the current
                // one; unlike the other two toggles, no broadcast is sent here.
                if (isChecked) {
                    if (!wifiManager.isWifiEnabled()) {
                        wifiManager.setWifiEnabled(true);
                    }
                } else {
                    if (wifiManager.isWifiEnabled()) {
                        wifiManager.setWifiEnabled(false);
                    }
                }
                break;

            case R.id.toggle_bluetooth:
                // With no adapter, the toggle moves but nothing else happens.
                if (bluetoothAdapter != null) {
                    if (isChecked) {
                        if (!isBluetoothEnabled()) {
                            setBluetooth(true);
                            // Broadcast after the request so the receiver, and any other listener
                            // for this action, can mirror the new state.
                            mContext.sendBroadcast(new Intent("com.ic_bluetooth.on"));
                        }
                    } else {
                        if (isBluetoothEnabled()) {
                            setBluetooth(false);
                            mContext.sendBroadcast(new Intent("com.ic_bluetooth.off"));
                        }
                    }
                }
                break;

            case R.id.toggle_rotation:
                if (isChecked) {
                    // 1 means auto-rotate on and 0 off, and a missing value counts as 0; the write
                    // and broadcast happen only on an actual change.
                    if (Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
                        Settings.System.putInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
                        mContext.sendBroadcast(new Intent("com.rotation.on"));
                    }
                } else {
                    // Acts only when the value is exactly 1.
                    if (Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                        Settings.System.putInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                        mContext.sendBroadcast(new Intent("com.rotation.off"));
                    }
                }
                break;
        }
    }

    /**
     * recursively scans through all children
     * in the root tag and enforces changes
     *
     * @param context context
     * @param v       view
     */

    private void changeFont(Context context, View v) {
        // Fetched on every recursive call, once per visited view; an empty or "Default" value
        // resets typefaces to the default, and any other value is passed to changeTypeface.
        String font = PreferenceUtil.getString("FONT_APPLICATION", context);
        try {
            // A leaf takes only the first branch whose class it matches, in the order listed.
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    changeFont(context, child);
                }
            } else if (v instanceof TextViewCustom) {
                if (font.equals("") || font.equals("Default")) {
                    ((TextViewCustom) v).setTypeface(null);
                } else {
                    ((TextViewCustom) v).changeTypeface(font, context);
                }
            } else if (v instanceof TextLightClock) {
                if (font.equals("") || font.equals("Default")) {
                    ((TextLightClock) v).setTypeface(null);
                } else {
                    ((TextLightClock) v).changeTypeface(font, context);
                }
            } else if (v instanceof TextLight) {
                if (font.equals("") || font.equals("Default")) {
                    ((TextLight) v).setTypeface(null);
                } else {
                    ((TextLight) v).changeTypeface(font, context);
                }
            } else if (v instanceof TextMedium) {
                if (font.equals("") || font.equals("Default")) {
                    ((TextMedium) v).setTypeface(null);
                } else {
                    ((TextMedium) v).changeTypeface(font, context);
                }
            } else if (v instanceof TextRegular) {
                if (font.equals("") || font.equals("Default")) {
                    ((TextRegular) v).setTypeface(null);
                } else {
                    ((TextRegular) v).changeTypeface(font, context);
                }
            }

        } catch (Exception e) {
            // Each recursive call catches its own failure, so one failing view does not stop its
            // siblings from being styled.
            e.printStackTrace();
        }
    }

    /**
     * Check bluetooth is enabled or not
     *
     * @return bool check bluetooth enabled
     */
    private boolean isBluetoothEnabled() {
        // Asks the default adapter directly; callers check the bluetoothAdapter field for null
        // before calling this.
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    /**
     * Enable or disable bluetooth
     *
     * @param enable boolean
     */
    private void setBluetooth(boolean enable) {
        // Acts only when the requested state differs from the current one. enable and disable are
        // asynchronous requests, so the adapter's state changes some time after they return.
        boolean isEnabled = bluetoothAdapter.isEnabled();
        if (enable && !isEnabled) {
            bluetoothAdapter.enable();
        } else if (!enable && isEnabled) {
            bluetoothAdapter.disable();
        }
    }

    /**
     * on destroy
     */
    @Override
    public void onDestroy() {
        try {
            // removeView throws if the view is not attached, for instance when addView failed, so
            // the catch lets cleanup go on to the receiver.
            windowManager.removeView(controlView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unregistering here ends the receiver's lifetime along with the service.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }
}
