// Stand-in for the zaze utility library (its author's own library, served by no registry).
package com.zaze.utils.log;

import android.util.Log;

public class ZLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
