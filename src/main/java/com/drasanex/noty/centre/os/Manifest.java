/*
 * Holds the permission name strings for this app as constants, grouped in a nested class so they
 * read as Manifest.permission.NAME.
 */
package com.drasanex.noty.centre.os;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.drasanex.noty.centre.os.permission.C2D_MESSAGE";
        public static final String UPDATE_DEVICE_STATS="android.permission.UPDATE_DEVICE_STATS";
        public static final String DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION="com.drasanex.noty.centre.os.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
    }
}
