/*
 * Forwards a query about whether camera startup optimization is on to an optional callback, which
 * can be set at construction or later.
 */
package com.google.android.cameraview;

public class CameraABTestBridge {

    private Callback mCallback;

    public CameraABTestBridge() {
    }

    public CameraABTestBridge(Callback callback) {
        mCallback = callback;
    }


    public void setCallback(Callback mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * With no callback set, this reports the optimization as off.
     */
    public boolean cameraStartupOptimizationEnable() {
        if (mCallback != null) {
            return mCallback.cameraStartupOptimizationEnable();
        }
        return false;
    }

    public interface Callback {

        boolean cameraStartupOptimizationEnable();

    }
}
