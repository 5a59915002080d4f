// Stand-in for the zaze utility library (its author's own library, served by no registry).
package com.zaze.utils;

import android.app.Activity;

public class ZActivityUtil {

    public static void finish(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
