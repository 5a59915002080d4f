package com.google.android.cameraview;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

/**
 * {@code CameraOrientationEventListener} reports the device orientation from the
 * smoothed accelerometer readings. orientation can be 0, 90 or 270.
 */
public abstract class CameraOrientationEventListener {
    private static final boolean DEBUG = false;
    private static final String TAG = CameraOrientationEventListener.class.getSimpleName();

    private SensorManager mSensorManager;
    private Sensor mSensor;
    private SensorEventListener mSensorEventListener;
    private int mRate;
    public static final int ORIENTATION_UNKNOWN = -1;
    private int mOrientation = ORIENTATION_UNKNOWN;
    private boolean mEnabled = false;

    private MedianFilterSmoothing mMedianFilterAccelerationSmoothing;

    /**
     * Creates a new instance.
     *
     * @param context for the accessing system services.
     * @param rate the sensor event rate
     */
    public CameraOrientationEventListener(Context context, int rate) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mRate = rate;
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (mSensor != null) {
            // Only need to generate events if we detect the sensor.
            mSensorEventListener = new SensorEventListenerImpl();
        }
        // Readings pass through this filter before any threshold is checked, so single jittery
        // samples weigh less.
        mMedianFilterAccelerationSmoothing = new MedianFilterSmoothing();
        mMedianFilterAccelerationSmoothing.setTimeConstant(0.5f);
    }

    /**
     * Creates a new instance.
     * @param context for the accessing system services.
     */
    public CameraOrientationEventListener(Context context) {
        this(context, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Enables the orientationEventListener so it
     * monitors the accelerometer and calls {@link CameraOrientationEventListener
     * #onOrientationChanged} when the device orientation changes.
     */
    public void enable() {
        // Without an accelerometer mSensorEventListener was never created, so registration must be
        // skipped.
        if (mSensor == null) {
            Log.w(TAG, "Cannot detect sensors. Not enabled");
            return;
        }

        // mEnabled keeps repeated enable calls from registering the listener twice. disable
        // mirrors it.
        if (!mEnabled) {
            mSensorManager.registerListener(mSensorEventListener, mSensor, mRate);
            mEnabled = true;
        }
    }

    /**
     * Disables the orientationEventListener so it
     * doesn't monitor the accelerometer.
     */
    public void disable() {
        if (mSensor == null) {
            Log.w(TAG, "Cannot detect sensors. Invalid disable");
            return;
        }

        if (mEnabled) {
            mSensorManager.unregisterListener(mSensorEventListener);
            mEnabled = false;
        }
    }

    /**
     * Returns true if the device can detect its orientation.
     */
    public boolean canDetectOrientation() {
        return mSensor != null;
    }

    /**
     * Called when the orientation of the device has changed.
     * orientation parameter is in degree, values are 0, 90 or 270.
     */
    public abstract void onOrientationChanged(int orientation);


    class SensorEventListenerImpl implements SensorEventListener {
        private float x;
        private float y;

        @Override
        public void onSensorChanged(SensorEvent event) {
            float [] values = mMedianFilterAccelerationSmoothing.filter(event.values);
            // Only x and y decide orientation. The z axis is ignored.
            updatePoint(values[0], values[1]);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        /**
         * Each axis is clamped to plus or minus GRAVITY_EARTH and scaled to the range -0.4 to 0.4.
         * For x = 4.9 m/s², this.x is about 0.2, the threshold for entering 270.
         */
        private void updatePoint(float x, float y) {
            // Upper bound
            if (x > SensorManager.GRAVITY_EARTH) {
                x = SensorManager.GRAVITY_EARTH;
            }
            // Lower bound
            if (x < -SensorManager.GRAVITY_EARTH) {
                x = -SensorManager.GRAVITY_EARTH;
            }
            this.x = x / SensorManager.GRAVITY_EARTH * 0.4f;

            // Upper bound
            if (y > SensorManager.GRAVITY_EARTH) {
                y = SensorManager.GRAVITY_EARTH;
            }
            // Lower bound
            if (y < -SensorManager.GRAVITY_EARTH) {
                y = -SensorManager.GRAVITY_EARTH;
            }
            this.y = y / SensorManager.GRAVITY_EARTH * 0.4f;
            dispatchOrientationChanged();
        }

        // From 90 or 270, switch to 0 when |x| ~ 0 and |y| > 0.1.
        // Otherwise enter 270 or 90 based on x's sign when x > 0.2 or x < -0.2
        // and |y| < 0.05. Else stay unchanged.
        private void dispatchOrientationChanged() {
            int orientation = ORIENTATION_UNKNOWN;
            int currentOrientation = mOrientation;
            // Leaving 90 or 270 needs |x| < 0.15, but entering them needs |x| > 0.2, so small
            // tilts near the boundary do not flip back and forth. Return to 0 is allowed only from
            // 90 or 270. Since mOrientation starts as ORIENTATION_UNKNOWN, the first report is
            // always 90 or 270.
            if ((currentOrientation == 90 || currentOrientation == 270)
                    && Math.abs(x) < 0.15 && Math.abs(y) > 0.1) {
                orientation = 0;
            } else if (x > 0.2f && Math.abs(y) < 0.05) {
                orientation = 270;
            } else if (x < -0.2f && Math.abs(y) < 0.05) {
                orientation = 90;
            }
            // Readings that match no rule keep the last orientation and report nothing.
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            // Orientation changes
            if (orientation != mOrientation) {
                mOrientation = orientation;
                CameraOrientationEventListener.this.onOrientationChanged(orientation);
            }
        }
    }
}
