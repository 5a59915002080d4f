/*
 * Installs a bury config that combines an Analysys config with an XH one, prints which strategy
 * the manager picks, initialises the manager and buries one event as a name plus map and one as a
 * BuryEvent. With the storage permission granted it updates the top app, then waits on the
 * disk-I/O executor before reading back the XH strategy's file, the events the Analysys agent
 * tracked and the top-app file. The config has to be set before the manager is consulted, and the
 * files have to be read only after the executor wait.
 */
package com.xh.xhcore.common.statistic;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.analysys.AnalysysAgent;
import com.xh.xhcore.common.config.XHAppConfigProxy;
import com.xh.xhcore.common.statistic.strategy.AnalysysBuryConfig;
import com.xh.xhcore.common.statistic.strategy.BuryStrategyManager;
import com.xh.xhcore.common.statistic.strategy.XHAnalysysBuryConfig;
import com.xh.xhcore.common.statistic.strategy.XHBuryConfig;
import com.xh.xhcore.common.statistic.strategy.XHBuryStrategy;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The core statistics at work (not a test: its name matches no Surefire pattern):
 *   mvn -B test -Dtest=StatisticExample
 * sets a combined XH + Analysys bury config, buries two events (one the legacy way), records the app
 * on top with the storage permission granted, and prints what each strategy and the top-app file hold.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        XHAnalysysBuryConfig config = new XHAnalysysBuryConfig(new AnalysysBuryConfig("demo-app-key"), new XHBuryConfig());
        // The config goes to the app-wide proxy before the manager is asked for its strategy or
        // initialised with it.
        XHAppConfigProxy.getInstance().setBuryConfig(config);

        BuryStrategyManager bury = BuryStrategyManager.getInstance();
        System.out.println("strategy: " + bury.getBuryStrategy().getClass().getSimpleName());
        bury.init(app, config);
        bury.bury("page_open", Map.of("url", "http://127.0.0.1/home"));
        bury.bury(new BuryEvent("legacy_click", Map.of("button", "refresh")));

        // The permission is granted before updateTopApp runs, so that call runs with storage
        // access.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TopAppManager.getInstance().updateTopApp();
        // Blocks until an empty task, submitted after the bury and top-app calls, has run on the
        // disk-I/O executor; get() rethrows anything the task threw.
        ThreadManager.getDISK_IO().submit(() -> { }).get();

        System.out.println("XH strategy, " + XHBuryStrategy.FILE_NAME + ":");
        // Files.readString throws if the strategy has not written its file into the app's files
        // folder.
        System.out.print(Files.readString(new File(app.getFilesDir(), XHBuryStrategy.FILE_NAME).toPath()));
        System.out.println("Analysys SDK tracked:");
        for (String event : AnalysysAgent.getTracked()) {
            System.out.println(event);
        }
        File topApp = TopAppManagerUpdateTask.topAppFile();
        System.out.println("top-app file " + topApp + ":");
        System.out.println(Files.readString(topApp.toPath()));
    }
}
