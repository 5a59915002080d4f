/*
 * Stores the running application in a static field at the end of onCreate, so getInstance returns
 * null until onCreate has run.
 */
package com.xh.browser;

import com.xh.xhcore.common.base.XhBaseApplication;

public class MyApplication extends XhBaseApplication {
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
