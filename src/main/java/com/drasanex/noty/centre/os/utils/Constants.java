/*
 * Gathers the string constants that components of the app share, grouped by purpose: preference
 * key names, receiver action names, broadcast action names, and intent extra keys for notification
 * data. All are compile-time constant Strings, so code such as NLService can use them directly as
 * switch case labels.
 */
package com.drasanex.noty.centre.os.utils;

public class Constants {
    public static class Preferences{
        /**
         * Each key's value matches its constant name, so the stored name and the code name stay
         * the same.
         */
        public static final String
            //Setting
            BACKGROUND_COLOR_PANEL = "BACKGROUND_COLOR_PANEL",
            BACKGROUND_COLOR_STATUS = "BACKGROUND_COLOR_STATUS",
            FONT_APPLICATION = "FONT_APPLICATION",
            BOTTOM_CONTROL_STAT = "BOTTOM_CONTROL_STAT",
            NETWORK_NAME = "NETWORK_NAME",
            SHOW_SIGNAL = "SHOW_SIGNAL",
            SHOW_BATTERY = "SHOW_BATTERY";
    }

    public static class Receivers{
        /**
         * HAS_INCOMING here has the same value as Intent.HAS_INCOMING, so a filter for either
         * action matches both.
         */
        public static final String
            BATTERY_CHANGED = "com.battery.changed",
            BATTERY_PLUGED = "com.battery.plug",
            BATTERY_UNPLUGED = "com.battery.unplug",
            WIFI_CONNECTED = "com.connected.wifi",
            WIFI_DISCONNECTED = "com.disconnected.wifi",
            WIFI_ON = "com.on.wifi",
            WIFI_OFF = "com.off.wifi",
            BLUETOOTH_ON = "com.ic_bluetooth.on",
            BLUETOOTH_OFF = "com.ic_bluetooth.off",
            DATA_ON = "com.data.on",
            DATA_OFF = "com.data.off",
            HAS_INCOMING = "com.has.incoming",
            ROTATION_ON = "com.rotation.on",
            ROTATION_OFF = "com.rotation.off";
    }

    /**
     * Provide the Intents for whole the service
     */
    public class Intent{
        /**
         * NLService sends SERVICE_CONNECTED, SERVICE_DISCONNECTED, NEW_NOTIFICATION and
         * REMOVE_NOTI_DONE, and it handles GET_ALL_NOTI, REMOVE_NOTIFICATION and
         * CLEAR_ALL_NOTIFICATION.
         */
        public static final String
            UPDATE_PANEL_BACKGROUND = "com.update.panel.color",
            UPDATE_STATUS_BAR_BACKGROUND = "com.update.status.bar.color",
            CHANGE_FONT = "com.change.font",
            HAS_INCOMING = "com.has.incoming",
            SHOW_BOTTOM_CONTROL = "com.show.bottom.control",
            HIDE_BOTTOM_CONTROL = "com.hide.bottom.control",
            CHANGE_NETWORK_NAME = "com.change.network.name",
            ON_OFF_BATTERY_LEVEL = "com.on.off.battery.level",
            ON_OFF_SIGNAL = "com.on.off.signal",
            SERVICE_DISCONNECTED = "com.service.disconnected",
            SERVICE_CONNECTED = "com.service.connected",
            GET_ALL_NOTI = "com.get.all.noti",
            NEW_NOTIFICATION = "com.new.notification",
            REMOVE_NOTIFICATION = "com.remove.noti",
            REMOVE_NOTI_DONE = "com.remove.noti.done",
            CLEAR_ALL_NOTIFICATION = "com.clear.all.noti",
            HIDE_PANEL = "com.hide.panel";
    }

    /**
     * Provide the notification info for the services
     */
    public class NotiInfo{
        /**
         * KEY_OR_ID holds either a notification key or a decimal id string, depending on the API
         * level of the sender.
         */
        public static final String
            KEY_OR_ID = "KEY_OR_ID",
            TAG = "TAG",
            PACKAGE = "PACKAGE",
            TITLE = "TITLE",
            CONTENT = "CONTENT",
            TIME = "TIME",
            STATE = "STATE";
    }
}
