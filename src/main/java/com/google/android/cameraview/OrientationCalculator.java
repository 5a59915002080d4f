/*
 * Turns pitch and roll readings into one of four orientation angles: 0, 90, 180 or 270. update
 * averages each reading over the last smoothness values. calculateOrientation then picks the angle
 * from those averages and the previously chosen orientation, so a portrait result resists
 * switching. getInstance hands out one lazily created shared instance.
 */
package com.google.android.cameraview;

import android.util.Log;

/**
 * 计算角度
 */
public class OrientationCalculator {

    public static final String TAG = "OrientationCalculator";
    private static OrientationCalculator instance;

    public OrientationCalculator() {
        this.ORIENTATION_PORTRAIT = 0;
        this.ORIENTATION_LANDSCAPE_REVERSE = 90;
        this.ORIENTATION_LANDSCAPE = 270;
        this.ORIENTATION_PORTRAIT_REVERSE = 180;
        this.smoothness = 1;
        this.averagePitch = 0;
        this.averageRoll = 0;
        this.orientation = 0;
        this.pitches = new float[smoothness];
        this.rolls = new float[smoothness];
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static OrientationCalculator getInstance() {
        if (instance == null) {
            instance = new OrientationCalculator();
        }
        return instance;
    }

    private final int ORIENTATION_PORTRAIT;
    private final int ORIENTATION_LANDSCAPE_REVERSE;
    private final int ORIENTATION_LANDSCAPE;
    private final int ORIENTATION_PORTRAIT_REVERSE;
    private int smoothness;
    private float averagePitch;
    private float averageRoll;
    private int orientation;
    private float[] pitches;
    private float[] rolls;

    public int getOrientation() {
        return orientation;
    }

    public void update(float pitch, float roll) {
        this.averagePitch = addValue(pitch, pitches);
        this.averageRoll = addValue(roll, rolls);
        this.orientation = this.calculateOrientation();
        if (CameraParamUtil.DEBUG) Log.d(TAG, "update: orientation = " + orientation);
    }

    private float addValue(float value, float[] values) {
        // Readings are rounded first. With smoothness 1 the loop never runs, so the result is the
        // rounded value: 29.6 gives 30.
        float latest = Math.round(value);
        float sum = 0.0f;

        int i;
        // Shifts the window left by one, dropping the oldest value while summing the rest.
        for (i = 1; i < this.smoothness; ++i) {
            values[i - 1] = values[i];
            sum += values[i];
        }

        values[this.smoothness - 1] = latest;
        sum += latest;
        return sum / this.smoothness;
    }

    /**
     * Once portrait or portrait reverse, the result stays in that pair while roll is within ±30,
     * and only the sign of pitch chooses between them. Otherwise, a pitch of magnitude 30 or more
     * picks portrait by its sign, or else the sign of roll picks landscape. With pitch -10 and
     * roll 20, starting from 270 gives 90, while starting from 0 stays 0.
     */
    private int calculateOrientation() {
        if ((this.orientation != ORIENTATION_PORTRAIT && this.orientation != ORIENTATION_PORTRAIT_REVERSE
                || !(this.averageRoll > -30.0f) || !(this.averageRoll < 30.0f))) {
            if (Math.abs(this.averagePitch) >= 30.0f) {
                return this.averagePitch > 0.0f ? ORIENTATION_PORTRAIT_REVERSE : ORIENTATION_PORTRAIT;
            }
            return this.averageRoll > 0.0f ? ORIENTATION_LANDSCAPE_REVERSE : ORIENTATION_LANDSCAPE;
        }
        return this.averagePitch > 0.0f ? ORIENTATION_PORTRAIT_REVERSE : ORIENTATION_PORTRAIT;
    }
}
