/*
 * Robolectric tests that draw the camera grid and the focus marker into bitmaps, with native
 * graphics at 400dpi, and read single pixels. The marker registers itself as FocusManager's UI
 * callback while attached, and the tests advance the main looper by hand to finish its animations.
 * FocusManager is a shared instance, so its callback is cleared after each test.
 */
package com.google.android.cameraview;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout.LayoutParams;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "400dpi")
public class CameraViewsTest {
    private static final int YELLOW = 0xFFFFCC02;
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final CameraGridLayout grid = new CameraGridLayout(activity);
    private final FocusMarkerView marker = new FocusMarkerView(activity);

    @After
    public void reset() {
        FocusManager.getInstance(activity).setCallback(null);
    }

    /**
     * Adds the child to the grid at match-parent size and runs pending main-thread work so it is
     * laid out.
     */
    private void show(View child) {
        grid.addView(child, new LayoutParams(-1, -1));
        activity.setContentView(grid);
        idle(0);
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Draws the view into a fresh ARGB bitmap of its own size; transparent areas read as 0.
     */
    private static int pixel(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /**
     * Reads FocusManager's private mUiCallback field to see which view is registered.
     */
    private Object focusCallback() {
        return ReflectionHelpers.getField(FocusManager.getInstance(activity), "mUiCallback");
    }

    @Test
    public void markerShowsFocusAndClearsWhileRegistered() {
        show(marker);
        assertSame(marker, focusCallback());
        marker.showStart();
        assertEquals(VISIBLE, marker.getVisibility());
        // showStart begins at scale 1.3 and animates to 1 within 300 ms.
        assertEquals(1.3f, marker.getScaleX(), 0f);
        idle(300);
        assertEquals(1f, marker.getScaleX(), 0f);
        // At 400dpi one dp is 2.5 px, so 200 px is 80 dp.
        assertEquals(200, marker.getWidth());
        assertEquals(200, marker.getHeight());
        // The edge at x 1 and the point (5, 100) are drawn, while (5, 50) is left clear.
        assertEquals(YELLOW, pixel(marker, 1, 50));
        assertEquals(YELLOW, pixel(marker, 5, 100));
        assertEquals(0, pixel(marker, 5, 50));
        marker.showSuccess(false);
        assertEquals(0xFF45B7FF, pixel(marker, 1, 50));
        // After the success color, the marker hides within 600 ms and its alpha is back to 1.
        idle(600);
        assertEquals(GONE, marker.getVisibility());
        assertEquals(1f, marker.getAlpha(), 0f);
        grid.removeView(marker);
        assertNull(focusCallback());
    }

    @Test
    public void markerIgnoresRepeatedAndOutOfOrderCalls() {
        show(marker);
        // A success without a start is ignored.
        marker.showSuccess(false);
        assertEquals(GONE, marker.getVisibility());
        marker.showStart();
        idle(300);
        // A second start after the first has finished does not scale again.
        marker.showStart();
        assertEquals(1f, marker.getScaleX(), 0f);
        // Once a failure is shown, a following success does not change the color.
        marker.showFail(false);
        marker.showSuccess(false);
        assertEquals(YELLOW, pixel(marker, 1, 50));
        idle(600);
        assertEquals(GONE, marker.getVisibility());
        marker.showStart();
        // A new start after hiding begins with no delay.
        assertEquals(0, marker.animate().getStartDelay());
    }

    @Test
    public void gridDrawsThirdsOverChildrenUntilHidden() {
        View child = new View(activity);
        child.setBackgroundColor(Color.BLACK);
        show(child);
        int w = grid.getWidth(), h = grid.getHeight();
        // Lines at one and two thirds of the width and height are drawn over the black child,
        // while (10, 10) still shows the child.
        assertNotEquals(Color.BLACK, pixel(grid, w / 3, 10));
        assertNotEquals(Color.BLACK, pixel(grid, w / 3 * 2, h - 1));
        assertNotEquals(Color.BLACK, pixel(grid, 10, h / 3));
        assertNotEquals(Color.BLACK, pixel(grid, w - 1, h / 3 * 2));
        assertEquals(Color.BLACK, pixel(grid, 10, 10));
        grid.showLine(false);
        assertEquals(Color.BLACK, pixel(grid, w / 3, 10));
    }
}
