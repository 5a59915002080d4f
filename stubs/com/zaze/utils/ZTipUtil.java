// Stand-in for the zaze utility library (its author's own library, served by no registry).
package com.zaze.utils;

import android.content.Context;
import android.widget.Toast;

public class ZTipUtil {

    public static void toast(Context context, String msg) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
