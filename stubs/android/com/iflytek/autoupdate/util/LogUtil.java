/*
 * Stand-in for LogUtil of the iFlytek auto-update SDK, which no registry serves: the log call that
 * the project's HttpTransferThread makes.
 */
package com.iflytek.autoupdate.util;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
