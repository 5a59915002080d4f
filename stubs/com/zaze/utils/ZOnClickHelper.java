// Stand-in for the zaze utility library (its author's own library, served by no registry).
package com.zaze.utils;

import android.view.View;

public class ZOnClickHelper {

    public static void setOnClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }
}
