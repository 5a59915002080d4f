/*
 * Process-wide singleton that returns the Camera supplied by the last registered callback, or null
 * until one is set.
 */
package com.google.android.cameraview;

import android.hardware.Camera;

public class CameraOpenBridge
{

    private static CameraOpenBridge instance;

    public static CameraOpenBridge get() {

        if (instance == null) {

            // The second null check inside the lock stops two threads that both passed the first
            // check from each creating an instance.
            synchronized (CameraOpenBridge.class) {

                if (instance == null) {

                    instance = new CameraOpenBridge();
                }
            }
        }

        return instance;
    }

    private CameraOpenBridge(){};

    private Callback mCallback;

    public void setCallback(Callback callback)
    {
        mCallback = callback;
    }

    public Camera getCamera()
    {
        if(mCallback!= null)
            return mCallback.getCamera();
        return null;
    }

    public interface Callback
    {
        Camera getCamera();
    }

}
