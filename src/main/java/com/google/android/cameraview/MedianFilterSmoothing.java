/*
 * Smooths a stream of three-component samples by returning the per-component median of a sliding
 * window. filter estimates the sample rate from calls since the last reset and sizes the window
 * from that rate and timeConstant. It then appends a copy of the input, drops the oldest entries
 * beyond that size and computes the medians. reset restarts the rate estimate and empties the
 * window.
 */
package com.google.android.cameraview;

import java.util.ArrayDeque;
import java.util.Arrays;

import org.apache.commons.math3.stat.descriptive.rank.Percentile;

/**
 * MedianFilterSmoothing
 * 中值滤波平滑
 */

public class MedianFilterSmoothing {

    private static final String tag = "MedianFilterSmoothing";

    private float timeConstant;
    private long startTime;
    private long timestamp;
    private int count;
    private float[] output;
    private ArrayDeque<float[]> values;

    public static float DEFAULT_TIME_CONSTANT = 0.18f;
    private static final Percentile PERCENTILE = new Percentile();

    public MedianFilterSmoothing() {
        this(DEFAULT_TIME_CONSTANT);
    }

    public MedianFilterSmoothing(float timeConstant) {
        this.timeConstant = timeConstant;
        this.values = new ArrayDeque<>();
        reset();
    }

    public float[] filter(float[] input) {
        if (startTime == 0) {
            startTime = System.nanoTime();
        }
        timestamp = System.nanoTime();

        // count++ yields the value before the increment, so 60 earlier samples over 1 s give 60.
        float averageFs = count++ / ((timestamp - startTime) / 1000000000.0f);
        // The window length is rate times timeConstant, rounded up. At 60 samples per second with
        // 0.18 this keeps 11 samples. The first sample has no rate yet and keeps a window of one.
        int maxSize = Math.max(1, (int) Math.ceil(averageFs * timeConstant));
        // Stores a copy, so the caller may reuse its input array.
        values.addLast(Arrays.copyOf(input, input.length));

        // When the window shrinks, several oldest samples can leave in one call.
        while (values.size() > maxSize) {
            values.removeFirst();
        }

        output = getMedian(values);
        return output;
    }


    /**
     * Null before the first filter call; reset does not clear it.
     */
    public float[] getOutput() {
        return output;
    }

    private float[] getMedian(ArrayDeque<float[]> values) {
        float[] median = new float[3];
        int size = values.size();
        double[][] ax = new double[3][size];
        int j = 0;

        for (float[] value : values) {
            for (int i = 0; i < value.length; i++) {
                ax[i][j] = value[i];
            }
            j++;
        }

        for (int i = 0; i < median.length; i++) {
            // For an even sample count, the default Percentile estimate lands halfway between the
            // two middle values.
            median[i] = (float) percentile(ax[i], 50d);//中间值
        }

        return median;
    }

    public void setTimeConstant(float timeConstant) {
        this.timeConstant = timeConstant;
    }

    public void reset() {
        startTime = 0;
        timestamp = 0;
        count = 0;

        if (values != null) {
            values.clear();
        }
    }


    public static double percentile(double[] values, double percentile) {
        return PERCENTILE.evaluate(values, percentile);
    }
}
