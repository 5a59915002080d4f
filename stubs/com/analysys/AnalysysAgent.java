// Stand-in for the Analysys analytics SDK (a vendor service, not served here): keeps and logs what it is given.
package com.analysys;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnalysysAgent {
    private static final String TAG = "AnalysysAgent";
    private static String appKey;
    private static final List<String> TRACKED = new ArrayList<>();

    public static void init(Context context, String key) {
        appKey = key;
        Log.i(TAG, "init appKey=" + key);
    }

    public static void track(Context context, String eventName, Map<String, ?> properties) {
        if (appKey == null) {
            Log.w(TAG, "not started, dropped " + eventName);
            return;
        }
        String event = eventName + " " + properties;
        TRACKED.add(event);
        Log.i(TAG, "track " + event);
    }

    /**
     * The events tracked since start, as "name {properties}".
     */
    public static List<String> getTracked() {
        return new ArrayList<>(TRACKED);
    }
}
