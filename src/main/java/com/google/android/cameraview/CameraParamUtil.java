/*
 * Holds a single compile-time flag, set to false, for the camera views' debug logs.
 */
package com.google.android.cameraview;

public class CameraParamUtil {
    /**
     * Turns on the camera views' debug logs.
     */
    public static final boolean DEBUG = false;
}
