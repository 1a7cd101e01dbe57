/*
 * Application subclass that, once the process starts and base setup runs, passes itself and its
 * package name to ZAndroidSystemDK.initApplication.
 */
package com.drasanex.noty.centre.os;

import android.app.Application;

import com.mz.ZAndroidSystemDK;

public class NCApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        ZAndroidSystemDK.initApplication(this, getApplicationContext().getPackageName());
    }

}
