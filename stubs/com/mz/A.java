package com.mz;

import android.app.Activity;

/**
 * Stand-in for part of an outside SDK that no registry here serves: its call does nothing.
 */
public class A {

    public static void f(Activity activity) {
    }
}
