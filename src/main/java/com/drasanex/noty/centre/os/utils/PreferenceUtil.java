/*
 * Static typed getters and setters over the default shared preferences, keyed by strings the
 * callers supply. Each setter uses apply, which updates memory at once and writes to disk later. A
 * get straight after a set therefore returns the new value.
 */
package com.drasanex.noty.centre.os.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings. Unset values read false, -1 and "".
 */
public class PreferenceUtil {

    /**
     * Looks up the default preferences on every call, so this class holds no state of its own.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBooleam(String key, Context context) {
        return prefs(context).getBoolean(key, false);
    }

    public static void setBooleam(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, Context context) {
        // A key that was never set and a stored -1 both read as -1.
        return prefs(context).getInt(key, -1);
    }

    public static void setInt(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getString(String key, Context context) {
        return prefs(context).getString(key, "");
    }

    public static void setString(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }
}
