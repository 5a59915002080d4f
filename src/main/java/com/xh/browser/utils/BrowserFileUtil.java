package com.xh.browser.utils;

import com.xh.browser.MyApplication;

import java.io.File;

public class BrowserFileUtil {

    /**
     * Path of a new file in the cache dir, named after the current time.
     */
    public static String getTimeCacheFile() {
        long time = System.currentTimeMillis();
        File file;
        // Moves to the next millisecond while a file with that name exists. For example, if
        // 1000.png exists, 1001.png is tried next.
        while ((file = new File(MyApplication.getInstance().getCacheDir(), time + ".png")).exists()) {
            time++;
        }
        return file.getAbsolutePath();
    }
}
