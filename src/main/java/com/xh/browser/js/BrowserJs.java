/*
 * Exposes a finish method to WebView JavaScript that closes the activity given at construction.
 */
package com.xh.browser.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.zaze.utils.ZActivityUtil;

/**
 * 浏览器JS
 */
public class BrowserJs {
    private Activity activity;

    public BrowserJs(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void finish() {
        ZActivityUtil.finish(activity);
    }
}
