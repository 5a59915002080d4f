/*
 * Reports how a camera launch ended: a saved photo path, a cancellation, or a failure message.
 */
package com.xh.helper;

/**
 * Result of {@link CameraHelper#launchCamera}.
 */
public interface CameraResultListener {
    void onResult(String path);

    void onCancel();

    void onFail(String msg);
}
