/*
 * Writes debug-level lines to the Android log, under the tag XhCore unless a tag is given.
 */
package com.xh.xhcore.common.http.strategy;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "XhCore";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
