package com.mz;

import android.app.Activity;
import android.app.Application;

/**
 * Stand-in for an outside SDK that no registry here serves: its calls do nothing.
 */
public class ZAndroidSystemDK {

    public static void initApplication(Application application, String packageName) {
    }

    public static void init(Activity activity) {
    }
}
