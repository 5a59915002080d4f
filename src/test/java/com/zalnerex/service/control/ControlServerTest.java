/*
 * Tests of the ControlServer facade. They cover its check-and-show and get-dialog calls against
 * provider rows, and the ForbidTime, night and scene data it builds from those rows. They also
 * cover data loaded through DataLoaderV1 from a local SchoolServer that serves a JSON file.
 */
package com.zalnerex.service.control;

import static org.junit.Assert.*;

import android.app.Activity;

import com.xh.school.SchoolServer;
import com.zalnerex.service.ServerConfig;
import com.zalnerex.service.control.loader.DataLoaderV1;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ControlServerTest extends ControlTestBase {
    private final ControlServer server = ControlServer.getInstance();

    @Test
    public void checkAndShowCalls() {
        row("LongTimeControl", now - MIN, now + 30 * MIN);
        scene(now - MIN, now + MIN, "课间操");
        Activity a = activity();
        // Only long-time and scene rows exist, so the night calls give false and null, while the
        // long-time call shows its dialog.
        assertFalse(server.checkNightForbidsAndShow(a, null));
        assertNull(server.getNightForbidsDialog(a, true, null));
        assertTrue(server.checkLongForbidsAndShow(a, pkg, null));
        assertTrue(views(ShadowDialog.getLatestDialog()).startsWith("合理安排时间|"));
        assertNotNull(server.getLongForbidsDialog(a, pkg, false, null));
        assertTrue(server.checkControlAndShow(a, pkg, null));
        assertTrue(server.checkSceneControlAndShow(a, pkg, null));
        assertNotNull(server.getSceneControlDialog(a, pkg, null));
        assertNotNull(server.getControlDialog(a, pkg, false, null));
    }

    @Test
    public void forbidTimeAndItsParts() {
        // With no rows the night forbid has begin and end both 0, so both print as the same HH:mm.
        assertEquals(hm(0) + "-" + hm(0), night());
        assertTrue(server.getSceneInfos(app).isEmpty());
        row("NightControl", now + 60 * MIN, now + 90 * MIN);
        row("LongTimeControl", now + 3 * MIN, now + 30 * MIN);
        scene(now + MIN, now + 2 * MIN, "m");
        ForbidTime forbidTime = server.getForbidTime(app);
        assertEquals(now + 60 * MIN, forbidTime.getCurfew().getBeginTime());
        assertEquals(now + 90 * MIN, forbidTime.getCurfew().getEndTime());
        assertEquals(now + 3 * MIN, forbidTime.getPeriods().get(0).getBeginTime());
        // The long-time window begins 3 minutes ahead. The call with false gives null, and the
        // call with true returns the window.
        assertNull(server.getCurLongForbidData(app, pkg, false));
        assertEquals(now + 30 * MIN, server.getCurLongForbidData(app, pkg, true).getEndTime());
        SceneInfo scene = server.getSceneInfos(app).get(0);
        // The start time and the message are joined into one string so one assert checks both.
        assertEquals(now + MIN + "m", scene.getStartAt() + scene.getMessage());
    }

    @Test
    public void reqControlDataAndStartControlSyncThroughDataLoader() throws Exception {
        // DataLoaderV1 replaces the provider-backed DataLoaderV2 set up in ControlTestBase, so
        // data comes through the server.
        loader(new DataLoaderV1());
        SchoolServer school = SchoolServer.start(0, new File("stubs/school-data.json"),
                Files.createTempDirectory("box").toFile());
        ServerConfig.getConfig().controlServiceConfig().setBaseUrl(school.baseUrl());
        try {
            // The two ids are expected to load different night windows from the served file. Each
            // load is awaited by polling.
            server.reqControlData(app, 1001, 1, null);
            awaitNight("22:00-06:00");
            server.startControl(app, 1002, 1);
            awaitNight("21:30-06:30");
        } finally {
            // Always stops the server and clears the base URL held in the shared ServerConfig.
            school.stop();
            ServerConfig.getConfig().controlServiceConfig().setBaseUrl(null);
        }
    }

    private void awaitNight(String expected) throws InterruptedException {
        // poll gives up silently after about 2 s; the assert then reports the value it saw.
        poll(() -> night().equals(expected));
        assertEquals(expected, night());
    }

    private String night() {
        ForbidTime.NightForbid n = server.getNightForbids(app);
        return hm(n.getBeginTime()) + "-" + hm(n.getEndTime());
    }
}
