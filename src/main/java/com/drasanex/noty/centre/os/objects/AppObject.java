/*
 * Holds an app's display name, package string and icon drawable. Values come from the
 * three-argument constructor or the setters, and the no-argument constructor leaves all three
 * null.
 */
package com.drasanex.noty.centre.os.objects;

import android.graphics.drawable.Drawable;

public class AppObject {
    private String name, packageApp;
    private Drawable icon;

    public AppObject(String name, String packageApp, Drawable icon) {
        this.name = name;
        this.packageApp = packageApp;
        this.icon = icon;
    }

    public AppObject() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageApp() {
        return packageApp;
    }

    public void setPackageApp(String packageApp) {
        this.packageApp = packageApp;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
