/*
 * Keeps one process-wide FocusManager, created on the first getInstance call, that holds at most
 * one UiCallback.
 */
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Point;

/**
 * Holds the view that shows the camera's focus state.
 */
public class FocusManager {
    private static FocusManager instance;
    private UiCallback mUiCallback;

    /**
     * The context argument is not used; synchronized keeps two threads from each creating an
     * instance.
     */
    public static synchronized FocusManager getInstance(Context context) {
        if (instance == null) {
            instance = new FocusManager();
        }
        return instance;
    }

    public void setCallback(UiCallback callback) {
        mUiCallback = callback;
    }

    /**
     * What the focus marker shows.
     */
    public interface UiCallback {
        void showStart();

        void showSuccess(boolean timeout);

        void showFail(boolean timeout);

        Point getFocusSize();

        void clear();

        void setFocusArea(int x, int y, int pr, int sw);
    }
}
