/*
 * Tests of ControlManager's reads from provider rows, and of the window arithmetic on TimeControl
 * and NightControl. checkControlStatus is tested per control type and per ControlReq flag.
 * getControlData is tested for which type wins when several rows exist. isEnable and
 * getForwardMinute are tested on fixed times from at(), whose time of day is exact.
 */
package com.zalnerex.service.control;

import static com.zalnerex.service.control.ControlDataKt.isEnable;
import static org.junit.Assert.*;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlManagerTest extends ControlTestBase {

    @Test
    public void checkControlStatusPerSwitch() {
        String[] types = {"SceneControl", "LongTimeControl", "NightControl"};
        for (int i = 0; i < 3; i++) {
            clear();
            row(types[i], now - MIN, now + MIN);
            ControlReq req = new ControlReq(app, pkg);
            assertTrue(ControlManager.checkControlStatus(req));
            // Each pass switches off only the flag for its one row's type, and that alone is
            // expected to make the result false.
            req.setNeedSceneControl(i != 0);
            req.setNeedLongTimeControl(i != 1);
            req.setNeedNightControl(i != 2);
            assertFalse(ControlManager.checkControlStatus(req));
        }
    }

    @Test
    public void getControlDataPriority() {
        // Every row is 10 minutes long and the forward is 5 minutes. When all three are in force,
        // scene is expected to win.
        assertEquals(SceneControl.class, data(now - MIN, now - MIN, now - MIN));
        // Scene has not begun and night is in force, so night wins.
        assertEquals(NightControl.class, data(now + MIN, now - MIN, now - MIN));
        assertEquals(LongTimeControl.class, data(now + MIN, now + 30 * MIN, now - MIN));
        // All three are ahead. Scene has no forward time, and the night start 3 minutes away is
        // expected to beat the long-time one 2 minutes away.
        assertEquals(NightControl.class, data(now + MIN, now + 3 * MIN, now + 2 * MIN));
        assertEquals(LongTimeControl.class, data(now + 20 * MIN, now + 30 * MIN, now + 2 * MIN));
        // Scene, starting in 1 minute, is expected even though its own forward minute is -1.
        assertEquals(SceneControl.class, data(now + MIN, now + 30 * MIN, now + 20 * MIN));
        // With no scene or night rows, the long-time row is returned even though it starts 20
        // minutes away, beyond the forward.
        assertEquals(LongTimeControl.class, data(0, 0, now + 20 * MIN));
        // The scene window began 60 minutes back and lasts 10, so it ended 50 minutes ago.
        assertEquals(LongTimeControl.class, data(now - 60 * MIN, now + 30 * MIN, now + 20 * MIN));
    }

    /**
     * A scene time of 0 writes neither a scene row nor a night row.
     */
    private Class<?> data(long scene, long night, long longTime) {
        clear();
        if (scene > 0) {
            row("SceneControl", scene, scene + 10 * MIN);
            row("NightControl", night, night + 10 * MIN);
        }
        row("LongTimeControl", longTime, longTime + 10 * MIN);
        return ControlManager.getControlData(new ControlReq(app, pkg), 5).getClass();
    }

    @Test
    public void timeControlWindowAndForwardMinutes() {
        TimeControl t = new TimeControl(10 * MIN, 20 * MIN);
        // Both ends of the window count as inside; one millisecond past either end is outside.
        assertTrue(isEnable(t, 10 * MIN) && isEnable(t, 20 * MIN));
        assertFalse(isEnable(t, 10 * MIN - 1) || isEnable(t, 20 * MIN + 1));
        // At 90 s before the begin, the 1.5-minute lead rounds up to 2. A lead just under 5
        // minutes gives 5, but exactly 5 gives -1, so the lead must be below the forward. Times
        // inside or after the window also give -1.
        assertEquals(2, t.getForwardMinute(10 * MIN - 90_000, 5));
        assertEquals(5, t.getForwardMinute(5 * MIN + 1, 5));
        assertEquals(-1, t.getForwardMinute(5 * MIN, 5));
        assertEquals(-1, t.getForwardMinute(15 * MIN, 5));
        assertEquals(-1, t.getForwardMinute(21 * MIN, 5));
        // isInForward needs the rounded lead (2 here) to fit within the given minutes.
        assertFalse(t.isInForward(10 * MIN - 90_000, 1));
        assertTrue(t.isInForward(10 * MIN - 90_000, 2));
        // A scene control gives -1 even one minute before its start.
        assertEquals(-1, new SceneControl(10 * MIN, 20 * MIN, null).getForwardMinute(9 * MIN, 5));
    }

    @Test
    public void nightWindowAcrossMidnight() {
        // The end falls before the begin. Only time of day counts, so the window runs 22:00 to
        // 06:00 across midnight and holds on the next day too.
        NightControl n = new NightControl(at(15, 22, 0), at(15, 6, 0));
        assertTrue(isEnable(n, at(15, 23, 0)) && isEnable(n, at(16, 5, 59)));
        assertFalse(isEnable(n, at(16, 6, 1)) || isEnable(n, at(16, 21, 59)));
        assertEquals(2, n.getForwardMinute(at(16, 21, 58), 5));
        assertEquals("22:00-06:00", hm(n.getFormatBeginTime()) + "-" + hm(n.getFormatEndTime()));
        // The formatted times are placed so the end is not before now and the begin precedes it.
        assertTrue(n.getFormatEndTime() >= now && n.getFormatBeginTime() < n.getFormatEndTime());
        // A daytime window from another day applies by its time of day alone.
        NightControl day = new NightControl(at(3, 13, 0), at(3, 14, 0));
        assertTrue(isEnable(day, at(16, 13, 30)) && !isEnable(day, at(16, 14, 1)));
        // Equal begin and end times of day make an empty window, with no forward warning either.
        NightControl none = new NightControl(at(15, 22, 0), at(16, 22, 0));
        assertFalse(isEnable(none, at(15, 22, 0)));
        assertEquals(-1, none.getForwardMinute(at(15, 21, 58), 5));
    }

    /**
     * Cleared first so seconds and milliseconds are zero. Uses the default time zone, as hm()
     * does, so the HH:mm texts match.
     */
    private static long at(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2030, Calendar.JANUARY, day, hour, minute);
        return c.getTimeInMillis();
    }
}
