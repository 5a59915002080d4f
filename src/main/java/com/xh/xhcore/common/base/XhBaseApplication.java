/*
 * Publishes the running application as a static context when it is created.
 */
package com.xh.xhcore.common.base;

import android.app.Application;
import android.content.Context;

/**
 * Base application of the core module; keeps the application context for the core's helpers.
 */
public class XhBaseApplication extends Application {
    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // mContext is null until this line runs, and XHAppUtil dereferences it, so XHAppUtil must
        // not be called earlier.
        mContext = this;
    }
}
