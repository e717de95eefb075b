/*
 * Stand-in for PermissionUtil of the iFlytek auto-update SDK, which no registry serves: the
 * permission check that the project's HttpTransferThread makes before taking a wake lock.
 */
package com.iflytek.autoupdate.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtil {
    public static final String WAKE_LOCK = Manifest.permission.WAKE_LOCK;

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
