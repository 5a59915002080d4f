/*
 * Checks that TopAppManager.updateTopApp writes this app's package name as JSON to the top-app
 * file only when external-storage write permission is granted. The write is finished off on the
 * DISK_IO executor, so each test waits for that queue before it reads the file.
 */
package com.xh.xhcore.common.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class TopAppManagerTest {
    private final File file = TopAppManagerUpdateTask.topAppFile();
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    private final String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private void update() throws Exception {
        TopAppManager.getInstance().updateTopApp();
        // Submits an empty task after updateTopApp and waits on it, so work queued before it has
        // run first. This relies on DISK_IO running tasks in submission order.
        ThreadManager.getDISK_IO().submit(() -> { }).get();
    }

    @Test
    public void updateTopAppWritesThisAppWhenStorageGranted() throws Exception {
        app.grantPermissions(storage);
        update();
        assertEquals("{\"packageName\":\"com.xh.browser\"}", Files.readString(file.toPath()));
    }

    @Test
    public void updateTopAppWritesNothingWithoutStoragePermission() throws Exception {
        app.denyPermissions(storage);
        update();
        assertFalse(file.exists());
    }
}
