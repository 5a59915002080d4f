/*
 * Tests the control data layer through shared helpers from ControlTestBase: platform rows,
 * permissions, loader selection and looper idling. It covers observer broadcasts, the choice
 * between DataLoaderV2 and DataLoaderV1 by platform version code, and V1 fetching forbid times
 * from a control server. It also covers module permission checks and V2 falling back to history
 * when current rows are deleted.
 */
package com.zalnerex.service.control;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalnerex.service.ServerConfig;
import com.zalnerex.service.Utilities;
import com.zalnerex.service.control.loader.DataLoader;
import com.zalnerex.service.control.loader.DataLoaderV1;
import com.zalnerex.service.control.loader.DataLoaderV2;
import com.zalnerex.service.control.permission.AppModulePermission;
import com.zalnerex.service.control.scene.SceneControlManager;
import com.zalnerex.service.control.time.TimeControlManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlDataTest extends ControlTestBase {
    private final List<String> heard = new ArrayList<>();
    /**
     * Records each change in arrival order: control types by name and permission lists as strings.
     */
    private final ControlDataObserver observer = new ControlDataObserver() {
        public void onControlChanged(String controlType) {
            heard.add(controlType);
        }

        public void onPermissionChanged(List<String> newestPermissions) {
            heard.add(newestPermissions.toString());
        }
    };

    @After
    public void removeObserver() {
        // The observer registry is static on the receiver's companion, so a failed test must not
        // leave this observer attached.
        ControlBroadcastReceiver.Companion.removeObserver(observer);
    }

    @Test
    public void observersHearChangesUntilRemoved() {
        permissions("exam,video");
        ControlBroadcastReceiver.Companion.addObserve(observer);
        TimeControlManager.notifyTimeControlChanged(app, ControlType.NIGHT_CONTROL, pkg);
        SceneControlManager.notifyDataChanged(app, null);
        AppModulePermission.notifyDataChanged(app, pkg);
        idle();
        ControlBroadcastReceiver.Companion.removeObserver(observer);
        TimeControlManager.notifyTimeControlChanged(app, ControlType.LONG_TIME_CONTROL, pkg);
        idle();
        // The three notifications sent while registered are heard. The long-time change sent after
        // removal is not.
        assertEquals("[NightControl, SceneControl, [exam, video]]", heard.toString());
    }

    @Test
    public void versionPicksV2OrV1() throws Exception {
        loader(null);
        assertTrue(DataLoader.getInstance() instanceof DataLoaderV2);
        // With the platform version code set to 34699, getInstance returns V1 instead of V2.
        Utilities.INSTANCE.setPlatformVersionCode(34699);
        assertTrue(DataLoader.getInstance() instanceof DataLoaderV1);
        loader(new DataLoaderV2());
        row("ModuleControl", pkg + ".exam", json(now, now + MIN));
        assertEquals(now, TimeControlManager.INSTANCE.getModuleControlData(app, pkg, "exam").getBeginTime());
        loader(new DataLoaderV1());
        try (MockWebServer server = new MockWebServer()) {
            // The response holds a curfew window around now, two periods (one that ended 20
            // minutes ago and one that starts in 20 minutes) and one scene around now with message
            // "m".
            server.enqueue(new MockResponse().setBody("{\"curfew\":" + json(now - MIN, now + MIN) + ",\"periods\":["
                    + json(now - 30 * MIN, now - 20 * MIN) + "," + json(now + 20 * MIN, now + 40 * MIN)
                    + "],\"scenes\":[{\"startAt\":" + (now - MIN) + ",\"endAt\":" + (now + MIN) + ",\"message\":\"m\"}]}"));
            server.start();
            ServerConfig.getConfig().controlServiceConfig().setBaseUrl("http://127.0.0.1:" + server.getPort());
            ControlServer.getInstance().startControl(app, 1001, 7);
            // startControl sends its school id and user id as query parameters to the forbidTime
            // endpoint.
            assertEquals("/api/control/forbidTime?schoolId=1001&userId=7", server.takeRequest().getPath());
            // The fetch is asynchronous, so the test polls until the scene data has been stored.
            poll(() -> SceneControlManager.getSceneControlData(app, pkg) != null);
        } finally {
            ServerConfig.getConfig().controlServiceConfig().setBaseUrl(null);
        }
        assertEquals("m", SceneControlManager.getSceneControlData(app, pkg).getMessage());
        // The stored module period is the one that starts in 20 minutes, not the one that has
        // already ended.
        assertEquals(now + 20 * MIN, TimeControlManager.INSTANCE.getModuleControlData(app, pkg, "exam").getBeginTime());
        assertTrue(ControlDataKt.isEnable(TimeControlManager.getNightControlData(app, pkg), now));
        // The clear-scene broadcast drops the stored scene, so the lookup afterwards returns null.
        app.sendBroadcast(new Intent(ControlBroadcastReceiver.ACTION_CLEAR_SCENE_CACHE));
        idle();
        assertNull(SceneControlManager.getSceneControlData(app, pkg));
    }

    @Test
    public void modulePermissions() {
        permissions("exam,video");
        assertEquals("[exam, video]", AppModulePermission.getAppPermissions(app, pkg).toString());
        assertTrue(AppModulePermission.hasPermission(app, pkg, "exam"));
        assertFalse(AppModulePermission.hasPermission(app, pkg, "game"));
        // At this version code, any module is permitted and the permission list is empty, whatever
        // was stored.
        Utilities.INSTANCE.setPlatformVersionCode(34699);
        assertTrue(AppModulePermission.hasPermission(app, pkg, "game"));
        assertTrue(AppModulePermission.getAppPermissions(app, pkg).isEmpty());
        AppModulePermission.syncAppPermissions(app);
        // syncAppPermissions sends a broadcast, and the test checks the action of the first one
        // recorded.
        assertEquals("com.zalnerex.control.action.app_permission",
                shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void v2FallsBackToHistory() {
        row("LongTimeControl", now + MIN, now + 2 * MIN);
        assertEquals(now + MIN, TimeControlManager.getLongTimeControlData(app, pkg).getBeginTime());
        // After the control rows are deleted, the long-time data still comes back from history.
        // Night control was never stored, so it stays null.
        platform.delete(CONTROL, null, null);
        assertEquals(now + MIN, TimeControlManager.getLongTimeControlData(app, pkg).getBeginTime());
        assertNull(TimeControlManager.getNightControlData(app, pkg));
    }
}
