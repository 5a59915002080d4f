/*
 * Tests how BuryStrategyManager picks and drives its tracking strategies: the local XH log file,
 * the Analysys agent, or both combined. The lazy singleton is chosen from the config set before
 * its first use, so each choice is tested on a copy of the class loaded into a fresh loader and
 * reached through reflection. Other tests build managers directly. They check that init gives each
 * strategy its own config and that bury reaches the log file and AnalysysAgent's tracked list.
 * They also check that events sent before init, or null events, reach nothing.
 */
package com.xh.xhcore.common.statistic.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.analysys.AnalysysAgent;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.xh.xhcore.common.config.XHAppConfigProxy;
import com.xh.xhcore.common.statistic.BuryEvent;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class BuryStrategyManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File log = new File(app.getFilesDir(), XHBuryStrategy.FILE_NAME);

    @After
    public void tearDown() {
        // The config proxy is process-wide, so it is cleared to keep one test's config from
        // choosing the next test's strategy.
        XHAppConfigProxy.getInstance().setBuryConfig(null);
    }

    // A new loader, like a new app process, builds BuryStrategyManager's lazy instance anew.
    private static Class<?> freshManager() throws Exception {
        String prefix = BuryStrategyManager.class.getName();
        ClassLoader parent = BuryStrategyManagerTest.class.getClassLoader();
        return new ClassLoader(parent) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Classes already defined here, and every class outside the manager's name prefix,
                // come from the parent. The prefix test also catches nested classes whose names
                // start with the manager's name, so those get fresh copies too.
                Class<?> c = findLoadedClass(name);
                if (c != null || !name.startsWith(prefix)) {
                    return c != null ? c : super.loadClass(name, resolve);
                }
                // The bytes are redefined in this loader, so its copy has its own static state and
                // its own not-yet-created instance.
                try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
                    byte[] b = in.readAllBytes();
                    return defineClass(name, b, 0, b.length);
                } catch (Exception e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
        }.loadClass(prefix);
    }

    private static Object instance(Class<?> manager) throws Exception {
        return manager.getMethod("getInstance").invoke(null);
    }

    /**
     * The config must be set before getInstance is first called on the fresh class. Reflection is
     * needed because that class is not the BuryStrategyManager type compiled into this test.
     */
    private static Class<?> firstChoice(IBuryConfig config) throws Exception {
        XHAppConfigProxy.getInstance().setBuryConfig(config);
        Object manager = instance(freshManager());
        return manager.getClass().getMethod("getBuryStrategy").invoke(manager).getClass();
    }

    private static XHAnalysysBuryConfig bothConfig(String key) {
        return new XHAnalysysBuryConfig(new AnalysysBuryConfig(key), new XHBuryConfig());
    }

    private static BuryStrategyManager both() {
        return new BuryStrategyManager(new XHAnalysysBuryStrategy(new XHBuryStrategy(), new AnalysysBuryStrategy()));
    }

    /**
     * The timestamp varies between runs, so it is removed after checking that it is no earlier
     * than the test's start. The rest of the JSON can then be compared exactly.
     */
    private static String withoutTime(String line, long start) {
        JsonObject event = new Gson().fromJson(line, JsonObject.class);
        assertTrue(event.remove("time").getAsLong() >= start);
        return event.toString();
    }

    @Test
    public void instancePicksStrategyFromConfigSetBeforeFirstUse() throws Exception {
        // The mapping is: no config or an XH config gives the XH strategy, an Analysys config
        // gives Analysys, and the combined config gives the combined strategy.
        assertEquals(XHBuryStrategy.class, firstChoice(null));
        assertEquals(XHBuryStrategy.class, firstChoice(new XHBuryConfig()));
        assertEquals(AnalysysBuryStrategy.class, firstChoice(new AnalysysBuryConfig("k")));
        assertEquals(XHAnalysysBuryStrategy.class, firstChoice(bothConfig("k")));

        // Once the instance exists, setting a different config returns the same object rather than
        // a rebuilt one.
        Class<?> manager = freshManager();
        Object first = instance(manager);
        XHAppConfigProxy.getInstance().setBuryConfig(new AnalysysBuryConfig("k"));
        assertSame(first, instance(manager));
    }

    @Test
    public void initStartsEachStrategyWithItsOwnConfig() {
        new BuryStrategyManager(new AnalysysBuryStrategy()).init(app, new AnalysysBuryConfig("alone"));
        both().init(app, bothConfig("both"));
        // The shadow log under the AnalysysAgent tag shows each init with its own app key, "alone"
        // for the lone strategy and "both" for the combined one.
        assertEquals(List.of("init appKey=alone", "init appKey=both"),
                ShadowLog.getLogsForTag("AnalysysAgent").stream().map(l -> l.msg).toList());
    }

    @Test
    public void buryReachesEveryStrategy() throws Exception {
        BuryStrategyManager manager = both();
        manager.init(app, bothConfig("k"));
        // AnalysysAgent's tracked list persists across tests, so only the entries added after this
        // baseline are compared.
        int tracked = AnalysysAgent.getTracked().size();
        long start = System.currentTimeMillis();
        manager.bury("open", Map.of("page", "home"));
        manager.bury(new BuryEvent("legacy", Map.of("n", 2)));

        // Both bury overloads, by name and map and by BuryEvent, write one JSON line each to the
        // log file, in call order.
        List<String> lines = Files.readAllLines(log.toPath());
        assertEquals(2, lines.size());
        assertEquals("{\"name\":\"open\",\"properties\":{\"page\":\"home\"}}", withoutTime(lines.get(0), start));
        assertEquals("{\"name\":\"legacy\",\"properties\":{\"n\":2}}", withoutTime(lines.get(1), start));
        assertEquals(List.of("open {page=home}", "legacy {n=2}"),
                AnalysysAgent.getTracked().subList(tracked, tracked + 2));
    }

    @Test
    public void buryBeforeInitOrWithoutEventReachesNothing() throws Exception {
        int tracked = AnalysysAgent.getTracked().size();
        BuryStrategyManager manager = both();
        // Before init, neither overload writes the file or tracks anything. After init, a null
        // BuryEvent is dropped as well.
        manager.bury("early", Map.of());
        manager.bury(new BuryEvent("early", Map.of()));
        assertFalse(log.exists());
        manager.init(app, bothConfig("k"));
        manager.bury((BuryEvent) null);
        assertFalse(log.exists());
        assertEquals(tracked, AnalysysAgent.getTracked().size());
    }
}
