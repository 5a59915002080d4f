/*
 * Checks whether any installed activity answers an action, by asking the package manager about a
 * bare intent for that action.
 */
package com.xh.browser.utils;

import android.content.Context;
import android.content.Intent;

public class AppUtils {

    /**
     * Whether some activity handles the action.
     */
    public static boolean isActionSupport(Context context, String action) {
        return !context.getPackageManager().queryIntentActivities(new Intent(action), 0).isEmpty();
    }
}
