/*
 * Draws a status bar strip and a pull-down panel as one overlay window above other apps, and keeps
 * them in step with device state. onCreate inflates the layout, measures the display, parks the
 * menu and panel one display height above the screen with negative top margins, and wires the
 * touch, drag, click and toggle listeners. onStartCommand registers one receiver:
 * "com.service.connected" adds or reshows the overlay, notification broadcasts fill a shared list
 * shown in a RecyclerView, and other actions refresh battery, radio, rotation, color and font
 * views. Touching the strip or the close view starts a drag whose events move the panel through
 * its top margin, and a drop snaps it open or shut. One shared set of window params is reapplied
 * after each change.
 */
package com.drasanex.noty.centre.os.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Display;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.drasanex.noty.centre.os.R;
import com.drasanex.noty.centre.os.adapters.AppAdapter;
import com.drasanex.noty.centre.os.adapters.NotiAdapter;
import com.drasanex.noty.centre.os.customs.HomeWatcher;
import com.drasanex.noty.centre.os.customs.TextLight;
import com.drasanex.noty.centre.os.customs.TextLightClock;
import com.drasanex.noty.centre.os.customs.TextMedium;
import com.drasanex.noty.centre.os.customs.TextViewCustom;
import com.drasanex.noty.centre.os.objects.AppObject;
import com.drasanex.noty.centre.os.objects.NotiObject;
import com.drasanex.noty.centre.os.utils.PreferenceUtil;
import com.drasanex.noty.centre.os.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The service is its own touch, drag, click and checked-change listener, so each callback tells
 * its sources apart by switching on the view id or the event action.
 */
public class MainService extends Service implements View.OnTouchListener, View.OnDragListener,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Sized in onCreate to the system status bar height; touching it starts the drag that pulls
     * the panel down.
     */
    private FrameLayout statusBar;
    /**
     * Starts one display height above the top through its margin and is made visible when a drag
     * begins from the status strip.
     */
    private FrameLayout menuLayout;
    /**
     * Its background comes from the BACKGROUND_COLOR_PANEL preference, set in declareUI and on
     * "com.update.panel.color".
     */
    private LinearLayout notiLayout;
    /**
     * The panel's top margin is its only position state: -height hides it above the screen, drag
     * events set it from the pointer, and a drop sets it to -height or height.
     */
    private LinearLayout panelLayout;

    /**
     * Built in onStartCommand; any earlier receiver is unregistered first, so only the latest one
     * is registered.
     */
    private BroadcastReceiver mReceiver;
    /**
     * The base context, used for system services, preferences, registering receivers and sending
     * the app's broadcasts.
     */
    private Context mContext;
    private WindowManager windowManager;
    private LayoutInflater inflater;

    /**
     * The single overlay window; it is added to the window manager once and afterwards hidden or
     * shown through params.alpha and the status bar's visibility rather than being removed.
     */
    private View rootView;
    /**
     * Shown when a drag starts and hidden each time the panel closes.
     */
    private View shadowMenu;
    /**
     * Touching this view sets touchToCloseButton, which selects the close rule when the drag is
     * dropped.
     */
    private View closeView;

    /**
     * One params object serves addView and every updateViewLayout call, so a change to alpha,
     * gravity or y persists into later updates.
     */
    private WindowManager.LayoutParams params;

    /**
     * Display size read once in onCreate; height is how far the menu and panel are pushed above
     * the screen when closed, and it is not reread after rotation.
     */
    private int width;
    private int height;

    /**
     * Bounds of the touched view, in its parent's coordinates, taken at ACTION_DOWN; on the status
     * strip a move that leaves them starts the drag.
     */
    private Rect rect;
    private TextLightClock tlcTimeStatus;
    private TextLight tvBatteryLevel, tvNetwork;
    private ImageView imSignal, imRotation, imWifiIcon, imBluetooth, imBatteryLevel, imBatteryCharge;

    /**
     * Kept open while the torch is lit; flashOn decides whether the next flash tap opens the
     * camera or releases it.
     */
    private Camera camera;
    private boolean flashOn = false;

    /**
     * Null on a device without Bluetooth; declareUI and the toggle handler check it before any
     * Bluetooth call.
     */
    private BluetoothAdapter bluetoothAdapter;
    private Point size;

    private ImageView imSound, imData, imAirPlane, fastCamera, fastCalculator,
            fastFlash, fastAlarm, fastSetting, imDeleteSearch;

    private ToggleButton toggleWifi, toggleBluetooth, toggleRotation;
    private TextLightClock tlcTime, tlcDate;
    private TextLight tvSearch;

    private LinearLayout layoutPanel;

    private Display display;
    private LinearLayoutManager notiLayoutManager;
    private GridLayoutManager appLayoutManager;
    private AudioManager audioManager;
    private WifiManager wifiManager;

    /**
     * Shared by the notification list and the app search grid; the adapter and layout manager are
     * swapped on it.
     */
    private RecyclerView recyclerView;
    private ItemTouchHelper itemTouchHelper;
    private AppAdapter appAdapter;
    private NotiAdapter notiAdapter;

    /**
     * Backing lists handed to the adapters; they are changed on the main thread in onPostExecute,
     * the same thread the adapters read them on.
     */
    private ArrayList<AppObject> appList = new ArrayList<>();
    private ArrayList<NotiObject> notiList = new ArrayList<>();

    /**
     * True while the current drag began on the close view; cleared whenever the panel closes.
     */
    private boolean touchToCloseButton = false;
    /**
     * Guards addView so the overlay is added once, and lets onDestroy remove it only if it was
     * added.
     */
    private boolean panelIsAdded = false;
    /**
     * Whether the overlay is meant to be shown; onConfigurationChanged changes alpha only while
     * this is true.
     */
    private boolean viewVisible = false;
    private ItemTouchHelper.SimpleCallback simpleItemTouchCallback;
    /**
     * Closes the panel when the home key is pressed or long-pressed.
     */
    private HomeWatcher mHomeWatcher;


    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getBaseContext();
        wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // The display size is taken through the window manager so width and height match the
        // screen the overlay is placed on.
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
        inflater = LayoutInflater.from(mContext);
        // Inflated with no parent, so the window size comes from params below rather than from the
        // layout root.
        rootView = inflater.inflate(R.layout.main_view, null);

        shadowMenu = rootView.findViewById(R.id.shadow_menu);
        params = new WindowManager.LayoutParams();
        params.gravity = Gravity.TOP;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // A system window type lets the overlay be drawn above ordinary app windows.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

        // Touches outside the window pass through to the apps below, and the window never takes
        // key focus, so keys and typing still go to the app underneath; FLAG_LAYOUT_IN_SCREEN lets
        // it cover the status bar area.
        params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        // A translucent format lets transparent parts of the layout show what lies beneath.
        params.format = PixelFormat.TRANSLUCENT;
        params.x = 0;
        params.y = 0;
        // KitKat and later use sticky immersive mode; older versions fall back to low-profile;
        // both ask for fullscreen with layout behind the navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN);
        statusBar = (FrameLayout) rootView.findViewById(R.id.status_bar_view);
        // Matches the strip to the platform status bar height; if that dimension is missing the
        // strip gets height 0.
        statusBar.getLayoutParams().height = getStatusBarHeight();
        menuLayout = (FrameLayout) rootView.findViewById(R.id.menu_layout);

        // A top margin of -height places the menu entirely above the screen until a drag reveals
        // it.
        MarginLayoutParams layoutParam = (MarginLayoutParams) menuLayout.getLayoutParams();
        layoutParam.topMargin = -height;
        menuLayout.setLayoutParams(layoutParam);

        panelLayout = (LinearLayout) rootView.findViewById(R.id.panel_layout);
        // The panel is one display tall and starts one display height above the top, fully hidden.
        MarginLayoutParams panelParams = (MarginLayoutParams) panelLayout.getLayoutParams();
        panelParams.topMargin = -height;
        panelParams.height = height;
        panelLayout.setLayoutParams(panelParams);

        notiLayout = (LinearLayout) panelLayout.findViewById(R.id.noti_layout);
        closeView = panelLayout.findViewById(R.id.view_close);

        // Touches on the strip and the close view start drags; the strip and the menu receive the
        // drag events that move the panel.
        statusBar.setOnTouchListener(this);
        closeView.setOnTouchListener(this);
        statusBar.setOnDragListener(this);
        menuLayout.setOnDragListener(this);

        // initUI must follow the lookups above because it finds the status views through
        // statusBar.
        initUI();

        // layoutParams is read once when the listener is built; it is the same object panelLayout
        // holds, so editing it and setting it back moves the panel.
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            MarginLayoutParams layoutParams = (MarginLayoutParams) panelLayout.getLayoutParams();

            @Override
            public void onHomePressed() {
                // Home press and long press close the panel the same way, without swapping the
                // recycler back to the notification list.
                layoutParams.topMargin = -height;
                shadowMenu.setVisibility(View.GONE);
                panelLayout.setLayoutParams(layoutParams);
                touchToCloseButton = false;
            }

            @Override
            public void onHomeLongPressed() {
                layoutParams.topMargin = -height;
                shadowMenu.setVisibility(View.GONE);
                panelLayout.setLayoutParams(layoutParams);
                touchToCloseButton = false;
            }
        });
        // Watching starts here and stops in onDestroy.
        mHomeWatcher.startWatch();
    }

    private void initUI() {
        // Status views are found through statusBar, the panel and menu views through rootView.
        tvNetwork = (TextLight) statusBar.findViewById(R.id.network_name);
        imSignal = (ImageView) statusBar.findViewById(R.id.image_view_signal);
        imWifiIcon = (ImageView) statusBar.findViewById(R.id.im_st_wifi);
        tlcTimeStatus = (TextLightClock) statusBar.findViewById(R.id.status_clock);
        imRotation = (ImageView) statusBar.findViewById(R.id.im_st_rotation);
        imBluetooth = (ImageView) statusBar.findViewById(R.id.im_st_bluetooth);
        tvBatteryLevel = (TextLight) statusBar.findViewById(R.id.battery_level);
        imBatteryLevel = (ImageView) statusBar.findViewById(R.id.im_battery);
        imBatteryCharge = (ImageView) statusBar.findViewById(R.id.charging_state);

        tvSearch = (TextLight) rootView.findViewById(R.id.tv_search_app);
        imDeleteSearch = (ImageView) rootView.findViewById(R.id.ic_delete_search);
        layoutPanel = (LinearLayout) rootView.findViewById(R.id.layout_panel);
        tlcTime = (TextLightClock) rootView.findViewById(R.id.text_clock_time);
        tlcDate = (TextLightClock) rootView.findViewById(R.id.text_clock_date);

        imSound = (ImageView) rootView.findViewById(R.id.ic_sound);

        toggleWifi = (ToggleButton) rootView.findViewById(R.id.ic_wifi);
        imData = (ImageView) rootView.findViewById(R.id.ic_data);
        toggleBluetooth = (ToggleButton) rootView.findViewById(R.id.ic_bluetooth);
        toggleRotation = (ToggleButton) rootView.findViewById(R.id.ic_rotation);
        imAirPlane = (ImageView) rootView.findViewById(R.id.ic_airplane);

        fastCamera = (ImageView) rootView.findViewById(R.id.fast_camera);
        fastCalculator = (ImageView) rootView.findViewById(R.id.fast_calculator);
        fastFlash = (ImageView) rootView.findViewById(R.id.fast_flash);
        fastAlarm = (ImageView) rootView.findViewById(R.id.fast_alert);
        fastSetting = (ImageView) rootView.findViewById(R.id.fast_setting);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Both adapters are made once over the shared lists and later swapped on recyclerView as
        // the user searches or closes.
        appAdapter = new AppAdapter(mContext, appList);
        notiAdapter = new NotiAdapter(mContext, notiList);

        // Launcher apps are shown three per row; notifications use a single vertical column.
        appLayoutManager = new GridLayoutManager(mContext, 3, LinearLayoutManager.VERTICAL, false);
        notiLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);

        //-------------------------initListener-------------------------------
        tvSearch.setOnClickListener(this);
        imDeleteSearch.setOnClickListener(this);
        imSound.setOnClickListener(this);
        toggleWifi.setOnCheckedChangeListener(this);
        imData.setOnClickListener(this);
        toggleBluetooth.setOnCheckedChangeListener(this);
        toggleRotation.setOnCheckedChangeListener(this);
        imAirPlane.setOnClickListener(this);

        fastCamera.setOnClickListener(this);
        fastCalculator.setOnClickListener(this);
        fastFlash.setOnClickListener(this);
        fastAlarm.setOnClickListener(this);
        fastSetting.setOnClickListener(this);

        // Rows may be swiped left or right, and drag-to-reorder is off (drag directions 0).
        simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Returning false means no item is ever moved.
                return false;
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // App grid items return 0 swipe directions, so the helper can stay attached while
                // the grid is showing without letting apps be swiped away.
                if (viewHolder instanceof AppAdapter.AppViewHolder)
                    return 0;
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            // Called when a user swipes left or right on a ViewHolder
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // The position indexes notiList, which assumes the notification adapter is the one
                // on the recycler, as getSwipeDirs permits swipes only for non-app holders.
                int position = viewHolder.getAdapterPosition();
                // Only clearable notifications are removed; others, and entries whose key is "0",
                // get notifyItemChanged, which redraws the row so the swiped view returns to
                // place.
                if (notiList.get(position).isClearState()) {
                    if (notiList.get(position).getKeyOrId().equals("0"))
                        notiAdapter.notifyItemChanged(position);
                    else {
                        // Removal is asked for by broadcast; the entry stays in notiList until
                        // "com.remove.noti.done" arrives carrying the same key.
                        Intent execRemoveNoti = new Intent("com.remove.noti");
                        execRemoveNoti.putExtra("KEY_OR_ID", notiList.get(position).getKeyOrId());
                        execRemoveNoti.putExtra("PACKAGE", notiList.get(position).getPackageName());
                        execRemoveNoti.putExtra("TAG", notiList.get(position).getTag());
                        execRemoveNoti.putExtra("TIME", notiList.get(position).getTime());
                        mContext.sendBroadcast(execRemoveNoti);
                    }
                } else {
                    notiAdapter.notifyItemChanged(position);
                }
            }
        };
        itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
    }

    /**
     * Refreshes every status and panel view from saved preferences and live system state, then
     * puts the notification list back on the recycler; called on connect and each time a drop
     * opens the panel.
     */
    private void declareUI() {
        // A stored value of -1 means no saved color, so the layout's own background is kept.
        if (PreferenceUtil.getInt("BACKGROUND_COLOR_STATUS", mContext) != -1)
            statusBar.setBackgroundColor(PreferenceUtil.getInt("BACKGROUND_COLOR_STATUS", mContext));
        if (PreferenceUtil.getInt("BACKGROUND_COLOR_PANEL", mContext) != -1)
            notiLayout.setBackgroundColor(PreferenceUtil.getInt("BACKGROUND_COLOR_PANEL", mContext));
        // An empty saved name falls back to the carrier name that Utils reads from the device.
        if (PreferenceUtil.getString("NETWORK_NAME", mContext).equals(""))
            tvNetwork.setText(Utils.getNetworkCarrier(mContext));
        else
            tvNetwork.setText(PreferenceUtil.getString("NETWORK_NAME", mContext));
        // getBatteryLevel also sets the battery icon, so this one call refreshes both text and
        // image.
        tvBatteryLevel.setText(getBatteryLevel());
        if (PreferenceUtil.getBooleam("SHOW_BATTERY", mContext))
            tvBatteryLevel.setVisibility(View.VISIBLE);
        else
            tvBatteryLevel.setVisibility(View.GONE);
        if (PreferenceUtil.getBooleam("SHOW_SIGNAL", mContext))
            imSignal.setVisibility(View.VISIBLE);
        else
            imSignal.setVisibility(View.GONE);
        // A ringer mode other than these three leaves the icon unchanged.
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
            imSound.setImageResource(R.drawable.sound);
        else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
            imSound.setImageResource(R.drawable.vibrator);
        else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
            imSound.setImageResource(R.drawable.silent);
        // setChecked fires onCheckedChanged, but that handler acts only when the requested state
        // differs from the radio, so syncing the toggle here does not switch Wi-Fi.
        if (!wifiManager.isWifiEnabled())
            toggleWifi.setChecked(false);
        else
            toggleWifi.setChecked(true);
        // A missing rotation setting reads as 0, which shows rotation as off.
        if (Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
            toggleRotation.setChecked(false);
            imRotation.setVisibility(View.GONE);
        } else {
            toggleRotation.setChecked(true);
            imRotation.setVisibility(View.VISIBLE);
        }
        // Without a Bluetooth adapter the toggle and icon are left as they are.
        if (bluetoothAdapter != null) {
            if (!isBluetoothEnabled()) {
                toggleBluetooth.setChecked(false);
                imBluetooth.setVisibility(View.GONE);
            } else {
                toggleBluetooth.setChecked(true);
                imBluetooth.setVisibility(View.VISIBLE);
            }
        }
        if (isCharging())
            imBatteryCharge.setVisibility(View.VISIBLE);
        else
            imBatteryCharge.setVisibility(View.GONE);
        // Restores the notification list and its layout manager in case the search grid was
        // showing.
        recyclerView.setAdapter(notiAdapter);
        recyclerView.setLayoutManager(notiLayoutManager);
        recyclerView.setHasFixedSize(true);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // Typefaces are applied only once the window is attached, which holds here after the
        // connect case has added it.
        changeFont(mContext, rootView);
    }

    /**
     * Each start replaces the receiver; the overlay itself is not added here but on the first
     * "com.service.connected" broadcast.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Unregistering the previous receiver keeps repeated starts from leaving several receivers
        // that would each handle every broadcast.
        if (mReceiver != null)
            mContext.unregisterReceiver(mReceiver);
        // App-defined actions sent by other parts of the program, plus the system screen-off,
        // battery and power actions.
        IntentFilter filter = new IntentFilter("com.service.connected");
        filter.addAction("com.service.disconnected");
        filter.addAction("com.new.notification");
        filter.addAction("com.remove.noti.done");
        filter.addAction("com.on.off.battery.level");
        filter.addAction("com.on.off.signal");
        filter.addAction("com.hide.panel");
        filter.addAction("com.update.status.bar.color");
        filter.addAction("com.update.panel.color");
        filter.addAction("com.change.network.name");
        filter.addAction("com.change.font");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction("com.has.incoming");
        filter.addAction("com.rotation.on");
        filter.addAction("com.rotation.off");
        filter.addAction("com.ic_bluetooth.on");
        filter.addAction("com.ic_bluetooth.off");
        filter.addAction("com.on.wifi");
        filter.addAction("com.off.wifi");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Actions not listed in the switch are ignored.
                switch (intent.getAction()) {
                    case "com.service.connected":
                        // The first connect adds the window; later ones only restore alpha and the
                        // strip if a disconnect hid them.
                        if (!panelIsAdded) {
                            windowManager.addView(rootView, params);
                            panelIsAdded = true;
                            viewVisible = true;
                        } else {
                            if (statusBar.getVisibility() == View.GONE) {
                                params.alpha = 1.0f;
                                windowManager.updateViewLayout(rootView, params);
                                statusBar.setVisibility(View.VISIBLE);
                                viewVisible = true;
                            }
                        }
                        // After the overlay is shown, views are refreshed and the current
                        // notifications are requested with a broadcast.
                        declareUI();
                        mContext.sendBroadcast(new Intent("com.get.all.noti"));
                        break;
                    // Disconnect hides the overlay through alpha 0 and a gone strip but keeps the
                    // window added, so a later connect can just show it again; updateViewLayout on
                    // a view never added throws, which the catch absorbs.
                    case "com.service.disconnected":
                        try {
                            if (statusBar.getVisibility() != View.GONE) {
                                params.alpha = 0.0f;
                                windowManager.updateViewLayout(rootView, params);
                                statusBar.setVisibility(View.GONE);
                                viewVisible = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "com.new.notification":
                        try {
                            // The NotiObject is built from the broadcast off the main thread; the
                            // list is changed only in onPostExecute.
                            new AsyncTask<Void, Void, NotiObject>() {
                                protected NotiObject doInBackground(Void... params) {
                                    return new NotiObject(intent);
                                }

                                // The list is changed here, on the main thread that the adapter
                                // reads it on.
                                protected void onPostExecute(NotiObject notiObject) {
                                    super.onPostExecute(notiObject);
                                    // A notification whose title and content both match an entry
                                    // already listed is dropped, though the adapter is still
                                    // refreshed.
                                    if (!checkTitleAndText(notiObject)) {
                                        // For any package other than "android", an entry with the
                                        // same key is replaced in place; for example a new object
                                        // with key "k1" overwrites the "k1" entry at index 2. For
                                        // "android" a repeated key is ignored.
                                        if (!notiObject.getPackageName().equals("android")) {
                                            if (!Utils.checkKeyNotiExistsByKey(notiList, notiObject)) {
                                                notiList.add(notiObject);
                                            } else {
                                                for (int i = 0; i < notiList.size(); i++) {
                                                    if (notiObject.getKeyOrId().equals(notiList.get(i).getKeyOrId()))
                                                        notiList.set(i, notiObject);
                                                }
                                            }
                                        } else {
                                            if (!Utils.checkKeyNotiExistsByKey(notiList, notiObject))
                                                notiList.add(notiObject);
                                        }
                                    }
                                    // Redrawn after every broadcast, whether or not the list
                                    // changed.
                                    notiAdapter.notifyDataSetChanged();
                                }

                                protected void onProgressUpdate(Void... values) {
                                    super.onProgressUpdate(values);
                                    notiAdapter.notifyDataSetChanged();
                                }
                            }.execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "com.remove.noti.done":
                        // The key arrives in the broadcast that answers the remove request sent
                        // from onSwiped.
                        new AsyncTask<Void, Void, String>() {
                            protected String doInBackground(Void... params) {
                                return intent.getStringExtra("KEY_OR_ID");
                            }

                            protected void onPostExecute(String key) {
                                super.onPostExecute(key);
                                // Entries whose key equals the received one are removed, then the
                                // list is redrawn.
                                if (notiList.size() > 0) {
                                    for (int i = 0; i < notiList.size(); i++) {
                                        if (notiList.get(i).getKeyOrId().equals(key)) {
                                            notiList.remove(i);
                                        }
                                    }
                                }
                                notiAdapter.notifyDataSetChanged();
                            }

                            protected void onProgressUpdate(Void... values) {
                                super.onProgressUpdate(values);
                                notiAdapter.notifyDataSetChanged();
                            }
                        }.execute();
                        break;
                    // Rereads the preference after a settings change, refreshing the text and its
                    // visibility together.
                    case "com.on.off.battery.level":
                        tvBatteryLevel.setText(getBatteryLevel());
                        if (PreferenceUtil.getBooleam("SHOW_BATTERY", mContext))
                            tvBatteryLevel.setVisibility(View.VISIBLE);
                        else
                            tvBatteryLevel.setVisibility(View.GONE);
                        break;
                    case "com.on.off.signal":
                        if (PreferenceUtil.getBooleam("SHOW_SIGNAL", mContext))
                            imSignal.setVisibility(View.VISIBLE);
                        else
                            imSignal.setVisibility(View.GONE);
                        break;
                    // Both steps need an attached window, so a hide request before the overlay is
                    // added does nothing.
                    case "com.hide.panel":
                        if (rootView != null && rootView.getWindowToken() != null) {
                            MarginLayoutParams layoutParams = (MarginLayoutParams) panelLayout.getLayoutParams();
                            // Closes the panel the same way as a home press and clears the
                            // close-drag flag.
                            layoutParams.topMargin = -height;
                            shadowMenu.setVisibility(View.GONE);
                            panelLayout.setLayoutParams(layoutParams);
                            touchToCloseButton = false;
                        }

                        if (rootView != null && rootView.getWindowToken() != null) {
                            // Resets the window to the top edge in case it was moved.
                            params.y = 0;
                            params.gravity = Gravity.TOP;
                            windowManager.updateViewLayout(rootView, params);
                        }

                        break;
                    case "com.update.status.bar.color":
                        // Unlike declareUI, the stored value is applied here without a -1 check.
                        statusBar.setBackgroundColor(PreferenceUtil.getInt("BACKGROUND_COLOR_STATUS", mContext));
                        break;
                    case "com.update.panel.color":
                        notiLayout.setBackgroundColor(PreferenceUtil.getInt("BACKGROUND_COLOR_PANEL", mContext));
                        break;
                    case "com.change.network.name":
                        if (PreferenceUtil.getString("NETWORK_NAME", mContext).equals(""))
                            tvNetwork.setText(Utils.getNetworkCarrier(mContext));
                        else
                            tvNetwork.setText(PreferenceUtil.getString("NETWORK_NAME", mContext));
                        break;
                    // Rebinding both adapters redraws their rows in the new font, and changeFont
                    // walks the overlay's own views.
                    case "com.change.font":
                        notiAdapter.notifyDataSetChanged();
                        appAdapter.notifyDataSetChanged();
                        changeFont(mContext, rootView);
                        if (rootView != null && rootView.getWindowToken() != null) {
                            params.y = 0;
                            params.gravity = Gravity.TOP;
                            windowManager.updateViewLayout(rootView, params);
                        }
                        break;
                    // Screen off and "com.has.incoming" both resend "com.hide.panel", so closing
                    // logic stays in that one case.
                    case Intent.ACTION_SCREEN_OFF:
                        mContext.sendBroadcast(new Intent("com.hide.panel"));
                        break;
                    case Intent.ACTION_BATTERY_CHANGED:
                        // Battery and power events are ignored until the overlay is attached.
                        if (rootView != null && rootView.getWindowToken() != null)
                            tvBatteryLevel.setText(getBatteryLevel());
                        break;
                    case Intent.ACTION_POWER_CONNECTED:
                        if (rootView != null && rootView.getWindowToken() != null)
                            imBatteryCharge.setVisibility(View.VISIBLE);
                        break;
                    case Intent.ACTION_POWER_DISCONNECTED:
                        if (rootView != null && rootView.getWindowToken() != null)
                            imBatteryCharge.setVisibility(View.GONE);
                        break;
                    case "com.has.incoming":
                        mContext.sendBroadcast(new Intent("com.hide.panel"));
                        break;
                    // These state broadcasts move the toggles and icons; the toggle handler then
                    // finds the device already matching when the broadcast reflects the actual
                    // state, and does nothing further.
                    case "com.rotation.off":
                        toggleRotation.setChecked(false);
                        imRotation.setVisibility(View.GONE);
                        break;
                    case "com.rotation.on":
                        toggleRotation.setChecked(true);
                        imRotation.setVisibility(View.VISIBLE);
                        break;
                    case "com.ic_bluetooth.on":
                        toggleBluetooth.setChecked(true);
                        imBluetooth.setVisibility(View.VISIBLE);
                        break;
                    case "com.ic_bluetooth.off":
                        toggleBluetooth.setChecked(false);
                        imBluetooth.setVisibility(View.GONE);
                        break;
                    case "com.on.wifi":
                        toggleWifi.setChecked(true);
                        imWifiIcon.setVisibility(View.VISIBLE);
                        break;
                    case "com.off.wifi":
                        toggleWifi.setChecked(false);
                        imWifiIcon.setVisibility(View.GONE);
                        break;
                }
            }
        };
        // Registered on the base context, and unregistered in onDestroy or on the next start.
        mContext.registerReceiver(mReceiver, filter);
        // START_NOT_STICKY: if the process is killed, the system does not restart the service
        // until something starts it again.
        return START_NOT_STICKY;
    }

    /**
     * Starts the panel drag from the status strip or the close view; the panel moves only later,
     * in onDrag.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking drops the pointer index bits so multi-touch actions match the plain cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // View bounds in parent coordinates; onTouch is set only on statusBar and
                // closeView, so rect is always set at DOWN before a MOVE uses it.
                rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                if (v.getId() == R.id.view_close)
                    touchToCloseButton = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                if (v.getId() == R.id.view_close) {
                    // height - y <= height holds whenever y >= 0, so any move at or below the
                    // close view's top edge starts the drag.
                    if (height - event.getY() <= height) {
                        ClipData data = ClipData.newPlainText("", "");
                        // An empty FrameLayout gives a blank drag shadow, so no image follows the
                        // finger, and the panel is passed as the drag's local state.
                        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(new FrameLayout(mContext));
                        panelLayout.startDrag(data, shadowBuilder, panelLayout, 0);
                    }
                } else {
                    // Event coordinates are relative to the view, so adding left and top converts
                    // them to the parent coordinates of rect; with the strip at (0,0,1080,72), a
                    // move to y=80 falls outside, shows the menu and starts the drag.
                    if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                        menuLayout.setVisibility(View.VISIBLE);
                        ClipData data = ClipData.newPlainText("", "");
                        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(new FrameLayout(mContext));
                        panelLayout.startDrag(data, shadowBuilder, panelLayout, 0);
                    }
                }
                // The window is snapped back to the top on every move.
                params.y = 0;
                params.gravity = Gravity.TOP;
                windowManager.updateViewLayout(rootView, params);
                return true;
            case MotionEvent.ACTION_UP:
                break;
            // Actions not handled above, such as cancel, are reported as not consumed.
            default:
                return false;
        }
        return true;
    }

    /**
     * Drag events from the strip and the menu set the panel's top margin from the pointer;
     * returning true keeps events arriving for the whole drag.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        // The panel's own params object is edited and set back, which triggers a relayout at the
        // new margin.
        MarginLayoutParams layoutParams = (MarginLayoutParams) panelLayout.getLayoutParams();
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                shadowMenu.setVisibility(View.VISIBLE);
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                return true;
            case DragEvent.ACTION_DRAG_EXITED:
                return true;
            case DragEvent.ACTION_DRAG_LOCATION:
                // The offset -(screenHeight - y) equals y - screenHeight, negative while the
                // pointer is on screen; with a 1920 px screen and y=600 the margin is -1320, so a
                // 1920 px panel's bottom edge sits at 600, under the finger. Offsets above height
                // are clamped to height.
                if (-(getScreenHeight() - event.getY()) > height) {
                    layoutParams.topMargin = height;
                    panelLayout.setLayoutParams(layoutParams);
                } else {
                    layoutParams.topMargin = (int) -(getScreenHeight() - event.getY());
                    panelLayout.setLayoutParams(layoutParams);
                }
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                return true;
            // A drop opens the panel (margin height, views refreshed) or closes it (margin
            // -height, shadow hidden, notification list restored), using a threshold that depends
            // on where the drag began.
            case DragEvent.ACTION_DROP:
                if (touchToCloseButton) {
                    // From the close view the panel closes when the offset is at most 0.8 *
                    // height; with height and screen both 1920 the limit is 1536, and a drop at
                    // y=1800 gives -120, so it closes.
                    if (-(getScreenHeight() - event.getY()) <= height * 0.8) {
                        layoutParams.topMargin = -height;
                        shadowMenu.setVisibility(View.GONE);
                        panelLayout.setLayoutParams(layoutParams);
                        touchToCloseButton = false;

                        // Closing puts the notification list back, since the search grid may have
                        // been on the recycler.
                        recyclerView.setAdapter(notiAdapter);
                        recyclerView.setLayoutManager(notiLayoutManager);
                        recyclerView.setHasFixedSize(true);
                        try {
                            itemTouchHelper.attachToRecyclerView(recyclerView);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    } else {
                        layoutParams.topMargin = height;
                        panelLayout.setLayoutParams(layoutParams);
                        // Opening refreshes every view so the panel shows current state.
                        declareUI();
                    }
                } else {
                    // From the strip the panel opens when the offset exceeds 0.2 * height; with
                    // 1920 the limit is 384, and a drop at y=1800 gives -120, so the panel closes.
                    if (-(getScreenHeight() - event.getY()) > height * 0.2) {
                        layoutParams.topMargin = height;
                        panelLayout.setLayoutParams(layoutParams);
                        declareUI();
                    } else {
                        layoutParams.topMargin = -height;
                        shadowMenu.setVisibility(View.GONE);
                        panelLayout.setLayoutParams(layoutParams);

                        recyclerView.setAdapter(notiAdapter);
                        recyclerView.setLayoutManager(notiLayoutManager);
                        recyclerView.setHasFixedSize(true);
                        try {
                            itemTouchHelper.attachToRecyclerView(recyclerView);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The window is reset to the top after every drop.
                params.y = 0;
                params.gravity = Gravity.TOP;
                windowManager.updateViewLayout(rootView, params);
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Actions that open another screen also send "com.hide.panel" so the panel closes behind
        // it.
        switch (v.getId()) {
            case R.id.ic_sound:
                // Each tap cycles normal to vibrate to silent to normal, and the icon follows the
                // new mode.
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    imSound.setImageResource(R.drawable.vibrator);
                } else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    imSound.setImageResource(R.drawable.silent);
                } else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    imSound.setImageResource(R.drawable.sound);
                }
                break;
            case R.id.ic_data:
                Intent intentData = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                // A new task flag is needed to start an activity from a service context.
                intentData.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentData);
                mContext.sendBroadcast(new Intent("com.hide.panel"));
                break;
            case R.id.ic_airplane:
                Intent airPlaneIntent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                airPlaneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(airPlaneIntent);
                mContext.sendBroadcast(new Intent("com.hide.panel"));
                break;

            // Clears the grid, lists launcher apps on a background thread and switches the
            // recycler to the grid at once; the grid fills when onPostExecute adds the results.
            case R.id.tv_search_app:
                if (appList.size() > 0) {
                    appList.clear();
                    appAdapter.notifyDataSetChanged();
                }
                new AsyncTask<Void, Void, List<AppObject>>() {
                    protected List<AppObject> doInBackground(Void... params) {
                        List<AppObject> found = new ArrayList<>();
                        PackageManager pm = mContext.getPackageManager();
                        Intent intent = new Intent(Intent.ACTION_MAIN, null);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        // Every activity answering MAIN with the LAUNCHER category is listed, so
                        // an app with several launcher entries appears once per entry.
                        List<ResolveInfo> apps = pm.queryIntentActivities(intent, PackageManager.GET_META_DATA);
                        for (ResolveInfo info : apps) {
                            try {
                                String pkgName = info.activityInfo.packageName;
                                String name = info.activityInfo.loadLabel(pm).toString();
                                AppObject appObject = new AppObject(name, pkgName, pm.getApplicationIcon(pkgName));
                                found.add(appObject);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        return found;
                    }

                    // Added here, on the main thread that the adapter reads the list on.
                    protected void onPostExecute(List<AppObject> result) {
                        super.onPostExecute(result);
                        appList.addAll(result);
                        appAdapter.notifyDataSetChanged();
                    }

                    protected void onProgressUpdate(Void... values) {
                        super.onProgressUpdate(values);
                        appAdapter.notifyDataSetChanged();
                    }
                }.execute();

                recyclerView.setAdapter(appAdapter);
                recyclerView.setLayoutManager(appLayoutManager);
                recyclerView.setHasFixedSize(true);
                try {
                    itemTouchHelper.attachToRecyclerView(recyclerView);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            // Clearing the search returns the recycler to the notification list.
            case R.id.ic_delete_search:
                recyclerView.setAdapter(notiAdapter);
                recyclerView.setLayoutManager(notiLayoutManager);
                recyclerView.setHasFixedSize(true);
                try {
                    itemTouchHelper.attachToRecyclerView(recyclerView);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.fast_camera:
                // Starts the camera app's launcher entry only when Utils reports the camera free;
                // the panel is hidden either way.
                if (!Utils.isCameraUsebyApp()) {
                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    try {
                        // When no app handles image capture, resolveActivity returns null and the
                        // resulting exception is caught, so nothing opens.
                        ResolveInfo info = getPackageManager().resolveActivity(i, 0);
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mContext.sendBroadcast(new Intent("com.hide.panel"));
                break;
            case R.id.fast_calculator:
                Utils.launchCal(mContext);
                mContext.sendBroadcast(new Intent("com.hide.panel"));
                break;
            // The flash toggles in place and the panel stays open.
            case R.id.fast_flash:
                turnOnOffFlash();
                break;
            case R.id.fast_alert:
                // Opens the platform set-alarm screen.
                Intent in = new Intent(AlarmClock.ACTION_SET_ALARM);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(in);
                mContext.sendBroadcast(new Intent("com.hide.panel"));
                break;
            case R.id.fast_setting:
                // Opens the main system settings screen.
                Intent settingIntent = new Intent(Settings.ACTION_SETTINGS);
                settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(settingIntent);
                mContext.sendBroadcast(new Intent("com.hide.panel"));
                break;
        }
    }

    /**
     * Each branch acts only when the requested state differs from the device, so setChecked calls
     * that match real state change nothing; the status icon changes only when a switch is made.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.ic_wifi:
                if (isChecked) {
                    if (!wifiManager.isWifiEnabled()) {
                        wifiManager.setWifiEnabled(true);
                        imWifiIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (wifiManager.isWifiEnabled()) {
                        wifiManager.setWifiEnabled(false);
                        imWifiIcon.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.ic_bluetooth:
                // Without a Bluetooth adapter the toggle changes no device state.
                if (bluetoothAdapter != null) {
                    if (isChecked) {
                        if (!isBluetoothEnabled()) {
                            setBluetooth(true);
                            imBluetooth.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (isBluetoothEnabled()) {
                            setBluetooth(false);
                            imBluetooth.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case R.id.ic_rotation:
                if (isChecked) {
                    // Writes the system auto-rotate setting directly, 1 for on and 0 for off, and
                    // shows the rotation icon to match.
                    if (Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
                        Settings.System.putInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
                        imRotation.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                        Settings.System.putInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                        imRotation.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * Undoes onStartCommand and onCreate: unregisters the receiver, removes the window only if it
     * was added, stops the home watcher and frees a camera held for the torch.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null)
            mContext.unregisterReceiver(mReceiver);
        if (panelIsAdded)
            windowManager.removeView(rootView);
        mHomeWatcher.stopWatch();
        if (flashOn && camera != null)
            camera.release();
    }

    /**
     * Lights the torch through the Camera API by opening the camera, setting torch flash mode and
     * starting a preview; turning off stops the preview and releases the camera. Devices without a
     * flash ignore the tap.
     */
    private void turnOnOffFlash() {
        if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            if (flashOn) {
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                }
                fastFlash.setImageResource(R.drawable.flash_off);
                flashOn = false;
            } else {
                // When Utils reports the camera in use, nothing happens and the icon stays off.
                if (!Utils.isCameraUsebyApp()) {
                    camera = Camera.open();
                    Camera.Parameters p = camera.getParameters();
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(p);
                    camera.startPreview();
                    fastFlash.setImageResource(R.drawable.flash_on);
                    flashOn = true;
                }
            }
        }
    }

    /**
     * Returns true when some listed entry has the same title and content; an empty list gives
     * false. Titles are compared with equals, so the new title must be non-null, while
     * TextUtils.equals treats two null contents as equal.
     */
    private boolean checkTitleAndText(NotiObject notiObject) {
        if (notiList.size() == 0 || notiList == null)
            return false;
        else {
            for (int i = 0; i < notiList.size(); i++) {
                if (notiObject.getTitle().equals(notiList.get(i).getTitle())
                        && TextUtils.equals(notiObject.getContent(), notiList.get(i).getContent()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Reads the last battery broadcast, returns the charge as text such as "74%" and sets the
     * battery icon to the matching 5 percent band as a side effect.
     */
    private String getBatteryLevel() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for ACTION_BATTERY_CHANGED only returns the last sticky
        // broadcast; nothing is left registered.
        Intent batteryStatus = mContext.registerReceiver(null, ifilter);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Integer percentage: level 37 on scale 50 gives 3700 / 50 = 74, which selects battery_75
        // below.
        int batteryLevel = (level * 100) / scale;
        // Each band covers five points with its upper bound included, so 74 and 75 both use
        // battery_75 and anything at 5 or below uses battery_5; a value above 100 leaves the icon
        // unchanged.
        if (batteryLevel <= 5)
            imBatteryLevel.setImageResource(R.drawable.battery_5);
        else if (batteryLevel > 5 && batteryLevel <= 10)
            imBatteryLevel.setImageResource(R.drawable.battery_10);
        else if (batteryLevel > 10 && batteryLevel <= 15)
            imBatteryLevel.setImageResource(R.drawable.battery_15);
        else if (batteryLevel > 15 && batteryLevel <= 20)
            imBatteryLevel.setImageResource(R.drawable.battery_20);
        else if (batteryLevel > 20 && batteryLevel <= 25)
            imBatteryLevel.setImageResource(R.drawable.battery_25);
        else if (batteryLevel > 25 && batteryLevel <= 30)
            imBatteryLevel.setImageResource(R.drawable.battery_30);
        else if (batteryLevel > 30 && batteryLevel <= 35)
            imBatteryLevel.setImageResource(R.drawable.battery_35);
        else if (batteryLevel > 35 && batteryLevel <= 40)
            imBatteryLevel.setImageResource(R.drawable.battery_40);
        else if (batteryLevel > 40 && batteryLevel <= 45)
            imBatteryLevel.setImageResource(R.drawable.battery_45);
        else if (batteryLevel > 45 && batteryLevel <= 50)
            imBatteryLevel.setImageResource(R.drawable.battery_50);
        else if (batteryLevel > 50 && batteryLevel <= 55)
            imBatteryLevel.setImageResource(R.drawable.battery_55);
        else if (batteryLevel > 55 && batteryLevel <= 60)
            imBatteryLevel.setImageResource(R.drawable.battery_60);
        else if (batteryLevel > 60 && batteryLevel <= 65)
            imBatteryLevel.setImageResource(R.drawable.battery_65);
        else if (batteryLevel > 65 && batteryLevel <= 70)
            imBatteryLevel.setImageResource(R.drawable.battery_70);
        else if (batteryLevel > 70 && batteryLevel <= 75)
            imBatteryLevel.setImageResource(R.drawable.battery_75);
        else if (batteryLevel > 75 && batteryLevel <= 80)
            imBatteryLevel.setImageResource(R.drawable.battery_80);
        else if (batteryLevel > 80 && batteryLevel <= 85)
            imBatteryLevel.setImageResource(R.drawable.battery_85);
        else if (batteryLevel > 85 && batteryLevel <= 90)
            imBatteryLevel.setImageResource(R.drawable.battery_90);
        else if (batteryLevel > 90 && batteryLevel <= 95)
            imBatteryLevel.setImageResource(R.drawable.battery_95);
        else if (batteryLevel > 95 && batteryLevel <= 100)
            imBatteryLevel.setImageResource(R.drawable.battery_100);
        return batteryLevel + "%";
    }

    /**
     * Reads the sticky battery broadcast the same way as getBatteryLevel; a full battery also
     * counts as charging, so the charge icon stays visible at 100 percent.
     */
    public boolean isCharging() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = mContext.registerReceiver(null, ifilter);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    /**
     * Asks the default adapter directly rather than the field; callers check bluetoothAdapter for
     * null first.
     */
    private boolean isBluetoothEnabled() {
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    /**
     * Calls enable or disable only when the current state differs from the one asked for.
     */
    private void setBluetooth(boolean enable) {
        boolean isEnabled = bluetoothAdapter.isEnabled();
        if (enable && !isEnabled) {
            bluetoothAdapter.enable();
        } else if (!enable && isEnabled) {
            bluetoothAdapter.disable();
        }
    }

    /**
     * Looks up the platform dimension "status_bar_height" by name and converts it to pixels; an
     * identifier of 0 means not found and the method returns 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            result = getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    /**
     * Static and read from system resources, so it needs no context; onDrag uses it to turn the
     * pointer's y into the panel offset.
     */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Walks the view tree recursively, rereading the FONT_APPLICATION preference at each call; an
     * empty value or "Default" resets the typeface to null, any other name is passed to the view's
     * changeTypeface. Text views are changed only once the window is attached.
     */
    private void changeFont(Context context, View v) {
        String font = PreferenceUtil.getString("FONT_APPLICATION", context);
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                // Each recursive call has its own catch, so a failure in one child leaves its
                // siblings still processed.
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    changeFont(context, child);
                }
            } else if (v instanceof TextViewCustom) {
                if (rootView != null && rootView.getWindowToken() != null) {
                    if (font.equals("") || font.equals("Default"))
                        ((TextViewCustom) v).setTypeface(null);
                    else
                        ((TextViewCustom) v).changeTypeface(font, context);
                }
            } else if (v instanceof TextLightClock) {
                if (rootView != null && rootView.getWindowToken() != null) {
                    if (font.equals("") || font.equals("Default"))
                        ((TextLightClock) v).setTypeface(null);
                    else
                        ((TextLightClock) v).changeTypeface(font, context);
                }
            } else if (v instanceof TextLight) {
                if (rootView != null && rootView.getWindowToken() != null) {
                    if (font.equals("") || font.equals("Default"))
                        ((TextLight) v).setTypeface(null);
                    else
                        ((TextLight) v).changeTypeface(font, context);
                }
            } else if (v instanceof TextMedium) {
                if (rootView != null && rootView.getWindowToken() != null) {
                    if (font.equals("") || font.equals("Default"))
                        ((TextMedium) v).setTypeface(null);
                    else
                        ((TextMedium) v).changeTypeface(font, context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While the overlay is meant to be visible, portrait shows it at full opacity and landscape
     * makes it fully transparent; the strip stays VISIBLE in both, so only alpha carries the
     * change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (rootView != null && rootView.getWindowToken() != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && viewVisible) {
                params.alpha = 1.0f;
                windowManager.updateViewLayout(rootView, params);
                statusBar.setVisibility(View.VISIBLE);
            }
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && viewVisible) {
                params.alpha = 0.0f;
                windowManager.updateViewLayout(rootView, params);
                statusBar.setVisibility(View.VISIBLE);
            }
        }
        super.onConfigurationChanged(newConfig);
    }
}
