/*
 * Robolectric tests for the camera orientation helpers. Simulated accelerometer readings go
 * through ShadowSensorManager to the listener, which smooths them and reports orientation changes.
 * The calculator and the median filter are also driven directly with numbers. CameraOpenBridge is
 * a shared instance, so its callback is cleared after each test.
 */
package com.google.android.cameraview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class CameraHelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
    /**
     * The sensor is not registered with the manager until a test adds it, and the first assertion
     * of the listener test depends on that.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    @After
    public void reset() {
        CameraOpenBridge.get().setCallback(null);
    }

    private CameraOrientationEventListener listener(List<Integer> reports) {
        return new CameraOrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                reports.add(orientation);
            }
        };
    }

    /**
     * z stays 9 in every reading, so only x and y vary.
     */
    private void send(float x, float y, int n) {
        while (n-- > 0) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{x, y, 9f}).build());
        }
    }

    // each reading outnumbers all before it, so it becomes the filter's median
    private List<Integer> run(float... xy) {
        List<Integer> reports = new ArrayList<>();
        CameraOrientationEventListener listener = listener(reports);
        listener.enable();
        // fed runs 0, 3, 9, 21, so the batches hold 3, 6, 12 and 24 readings.
        for (int i = 0, fed = 0; i < xy.length; i += 2, fed += fed + 3) {
            send(xy[i], xy[i + 1], fed + 3);
        }
        listener.disable();
        return reports;
    }

    @Test
    public void listenerReportsOrientationWhileEnabled() {
        assertFalse(listener(null).canDetectOrientation());
        sensors.addSensor(accelerometer);
        List<Integer> reports = new ArrayList<>();
        CameraOrientationEventListener listener = listener(reports);
        // Enabling twice still leaves only one registered listener.
        listener.enable();
        listener.enable();
        assertEquals(1, sensors.getListeners().size());
        // Three upright readings and then one sideways reading give no report, because the single
        // sideways reading is outnumbered three to one.
        send(0, 9.8f, 3);
        send(9.8f, 0, 1);
        assertEquals(List.of(), reports);
        listener.disable();
        assertTrue(sensors.getListeners().isEmpty());
        // Positive x reports 270, negative x reports 90 and upright reports 0.
        assertEquals(List.of(270, 90, 0), run(9.8f, 0, -9.8f, 0, 0, 9.8f));
    }

    @Test
    public void orientationThresholdsAndHysteresis() {
        sensors.addSensor(accelerometer);
        // An upright start reports nothing. The later cases pin how far x and y must tilt and how
        // far they must come back, e.g. after 270, (4, 4) keeps it while (3, 3) returns to 0.
        assertEquals(List.of(), run(0, 9.8f));
        assertEquals(List.of(270), run(4.5f, 0, 5.2f, 1f));
        assertEquals(List.of(), run(6f, 1.5f));
        assertEquals(List.of(270), run(9.8f, 0, 4f, 4f));
        assertEquals(List.of(270, 0), run(9.8f, 0, 3f, 3f));
        assertEquals(List.of(90), run(-9.8f, 0, -3f, 2f));
    }

    /**
     * Values come in triples of pitch, roll and expected orientation. They go to a single
     * calculator in turn, so earlier triples set the side that later ones start from.
     */
    private static void assertOrientations(float... pitchRollExpected) {
        OrientationCalculator calculator = new OrientationCalculator();
        for (int i = 0; i < pitchRollExpected.length; i += 3) {
            calculator.update(pitchRollExpected[i], pitchRollExpected[i + 1]);
            assertEquals(pitchRollExpected[i + 2], calculator.getOrientation(), 0f);
        }
    }

    @Test
    public void calculatorPicksOrientationFromPitchAndRoll() {
        assertOrientations(-5, 10, 0, 5, 10, 180, 10, 40, 90, -10, -40, 270, -45, 0, 0);
    }

    @Test
    public void calculatorRoundsAndKeepsItsSideWithinRollThirty() {
        // Roll 29.4 stays at 0 but 29.6 turns to 90, so the roll is rounded before it is compared
        // with 30. The following (5, 20) then keeps 90.
        assertOrientations(0, 29.4f, 0, 0, 29.6f, 90, 5, 20, 90, 29.6f, 20, 180, -29.4f, -29.4f, 0, 0, -30, 270);
    }

    @Test
    public void filterGivesPerAxisMedianOfItsWindow() {
        MedianFilterSmoothing all = new MedianFilterSmoothing(1000f);
        MedianFilterSmoothing latest = new MedianFilterSmoothing(1e-9f);
        for (float[] values : new float[][]{{9, 9, 9}, {1, 30, -5}, {3, 10, -1}, {2, 20, -9}}) {
            all.filter(values);
            latest.filter(values);
        }
        // With all four readings counted, x sorts to 1, 2, 3, 9, y to 9, 10, 20, 30 and z to -9,
        // -5, -1, 9. An even count takes the mean of the middle two, giving 2.5, 15 and -3; the
        // tiny window keeps only the last reading.
        assertArrayEquals(new float[]{2.5f, 15, -3}, all.getOutput(), 0f);
        assertArrayEquals(new float[]{2, 20, -9}, latest.getOutput(), 0f);
    }

    @Test
    public void bridgesHandOverCameraAndStartupFlag() {
        assertNull(CameraOpenBridge.get().getCamera());
        Camera camera = Camera.open();
        CameraOpenBridge.get().setCallback(() -> camera);
        assertSame(camera, CameraOpenBridge.get().getCamera());
        // The startup flag is false by default and follows the supplier when one is given.
        assertFalse(new CameraABTestBridge().cameraStartupOptimizationEnable());
        assertTrue(new CameraABTestBridge(() -> true).cameraStartupOptimizationEnable());
    }
}
