/*
 * Builds a grid layout with a focus marker centred in it inside a bare activity, then prints the
 * marker's visibility, scale, alpha and size after each focus call as the paused main looper is
 * advanced. It then registers a Robolectric accelerometer, starts a CameraOrientationEventListener
 * and feeds it six held x/y readings, printing every orientation it reports. Finally one
 * OrientationCalculator is updated with six pitch/roll pairs in turn, and a screenshot of the
 * window is written to disk. Each step depends on the one before: the screenshot needs the layout
 * pass from the first idle, and the listener needs the accelerometer added before enable.
 */
package com.google.android.cameraview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * The camera controls in one activity (not a test: its name matches no Surefire pattern):
 *   mvn -B test -Dtest=CameraViewExample
 * shows a FocusMarkerView inside a CameraGridLayout, drives the marker through start, success and
 * clear, feeds accelerometer readings to a CameraOrientationEventListener, asks OrientationCalculator
 * about a few pitch/roll pairs and writes target/cameraview.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraViewExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraGridLayout grid = new CameraGridLayout(activity);
        grid.setBackgroundColor(0xFF303030);
        FocusMarkerView marker = new FocusMarkerView(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        grid.addView(marker, params);
        activity.setContentView(grid);
        // Runs the work that setContentView queued, including layout, so the first print and the
        // screenshot see a measured marker rather than a 0x0 one.
        idle(0);

        System.out.println("focus marker:");
        marker.showStart();
        print("showStart", marker);
        // Moves the main looper's clock 300 ms on, so whatever the marker posted for that span
        // runs before the next print.
        idle(300);
        print("300 ms later", marker);
        screenshot(activity.getWindow().getDecorView(), "target/cameraview.png");
        marker.showSuccess(false);
        print("showSuccess", marker);
        idle(600);
        print("600 ms later", marker);
        // showStart is followed at once by clear, with no idle between them, so the print after
        // clear shows the state clear leaves even while start's work is still pending.
        marker.showStart();
        print("showStart", marker);
        marker.clear();
        print("clear", marker);

        System.out.println("orientation listener (x, y in m/s^2, each held for 20 readings at 25 Hz):");
        Context context = activity;
        // Robolectric's sensor manager only hands events to sensors added to it, so the
        // accelerometer has to be added before the listener is enabled.
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        CameraOrientationEventListener listener = new CameraOrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                System.out.println("    reports " + orientation);
            }
        };
        listener.enable();
        // Each pair is x and y acceleration with z fixed at 0; for example {9.8f, 0} puts all of
        // gravity on the x axis.
        float[][] readings = {{0, 9.8f}, {9.8f, 0}, {4f, 4f}, {0, 9.8f}, {-9.8f, 0}, {0, 9.8f}};
        for (float[] xy : readings) {
            System.out.println("  x=" + xy[0] + " y=" + xy[1]);
            for (int i = 0; i < 20; i++) {
                float[] values = {xy[0], xy[1], 0};
                sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, values).build());
                // Spaces the readings 40 ms apart in real time, 25 per second, so each pair is
                // held for about 20 × 40 = 800 ms.
                Thread.sleep(40);
            }
        }
        listener.disable();

        System.out.println("orientation calculator (one calculator, in this order):");
        // One calculator takes every pair in turn, so each printed orientation can depend on the
        // updates before it.
        OrientationCalculator calculator = new OrientationCalculator();
        float[][] pitchRoll = {{-10, 5}, {50, 10}, {10, 45}, {5, 20}, {0, -60}, {-40, 0}};
        for (float[] pr : pitchRoll) {
            calculator.update(pr[0], pr[1]);
            System.out.println("  pitch=" + pr[0] + " roll=" + pr[1] + " -> " + calculator.getOrientation());
        }
        // The FocusManager singleton outlives this activity, so any callback left on it is dropped
        // here.
        FocusManager.getInstance(context).setCallback(null);
    }

    /**
     * Advances the paused main looper's clock by the given span and runs every task that falls
     * due; 0 runs only what is already due.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void print(String step, View marker) {
        System.out.println("  " + step + ": " + (marker.getVisibility() == View.VISIBLE ? "visible" : "gone")
                + " scale=" + marker.getScaleX() + " alpha=" + marker.getAlpha()
                + " size=" + marker.getWidth() + "x" + marker.getHeight());
    }

    /**
     * Draws the view's current frame into a bitmap of its own size and saves it as PNG; the view
     * must already be laid out, because Bitmap.createBitmap rejects a width or height of 0.
     */
    private static void screenshot(View root, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + path);
    }
}
