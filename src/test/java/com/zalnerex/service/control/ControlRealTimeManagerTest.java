/*
 * Tests of the ControlRealTimeManager singleton's response to activity resume and pause. On resume
 * it checks control data, shows the control dialog and schedules a recheck; on pause the recheck
 * is cancelled. init() gives it a Config with a fake ThreadScheduler: main-thread work runs
 * inline, and IO work runs inline or is held back while hold is set. Each startDelay records its
 * delay and keeps the block in pending, so a test can fire the timer by hand. The manager is
 * shared across tests, so resetManager restores its state after each one.
 */
package com.zalnerex.service.control;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;

import com.zalnerex.service.control.ControlRealTimeManager.Config;
import com.zalnerex.service.control.ControlRealTimeManager.DelayModel.MaxDelayModel;
import com.zalnerex.service.lib.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ControlRealTimeManagerTest extends ControlTestBase {
    /**
     * Static so that CallbackActivity, created by Robolectric, can reach it. It is cleared after
     * each test.
     */
    static final List<String> calls = new ArrayList<>();
    private final ControlRealTimeManager manager = ControlRealTimeManager.get();
    private final List<Long> delays = new ArrayList<>();
    /**
     * pending is the last block given to startDelay and is invoked to fire the timer by hand. held
     * is an IO block kept back while hold is true.
     */
    private Function0<Unit> pending, held;
    /**
     * cancelled is set by the Cancelable that startDelay returns.
     */
    private boolean cancelled, hold;

    public static class CallbackActivity extends Activity implements ControlRealTimeManager.ControlRealTimeCallBack {
        public void onSure(Activity a, TimeControl t) {
            calls.add("sure");
        }

        public void onExit(Activity a, TimeControl t) {
            calls.add("exit");
        }
    }

    public static class SkipActivity extends Activity implements ControlRealTimeManager.SkipCheckControl {
    }

    @After
    public void resetManager() {
        manager.onPause(null);
        manager.setAdvancedFlag(false);
        manager.setControlCallBack((a, t) -> { });
        calls.clear();
    }

    private void init(Class<?>... skip) {
        // MaxDelayModel caps delays at 60 s; its second argument is the delay used with no
        // control, as maxDelayModel shows. The skip classes go first in Config.
        manager.init(app, new Config(Arrays.asList(skip), 2, new MaxDelayModel(60_000, 0),
                new ControlRealTimeManager.ThreadScheduler() {
                    public void runIo(Function0<Unit> block) {
                        if (hold) held = block; else block.invoke();
                    }

                    public void runMain(Function0<Unit> block) {
                        block.invoke();
                    }

                    public Cancelable startDelay(long time, Function0<Unit> block) {
                        delays.add(time);
                        pending = block;
                        return () -> cancelled = true;
                    }
                }));
    }

    @Test
    public void resumeShowsTheControlDialog() throws Exception {
        row("LongTimeControl", now - MIN, now + 30 * MIN);
        // Uses the one-argument init, without the fake scheduler, so the test polls for the dialog
        // instead of finding it at once.
        manager.init(app);
        activity();
        poll(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(views(ShadowDialog.getLatestDialog()).startsWith("合理安排时间|"));
    }

    @Test
    public void forwardReminderOnceThenDelayUntilPaused() {
        init();
        // Starts 90 s from now, so the dialog warns 2 minutes ahead and the first recheck is 60 s
        // away, at the cap.
        row("LongTimeControl", now + 90_000, now + 30 * MIN);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(views(dialog).startsWith("2分钟后限制使用|"));
        // Firing the timer rechecks but keeps the same dialog, so the warning shows once. A second
        // 60 s delay is recorded.
        pending.invoke();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        controller.pause();
        assertTrue(cancelled);
        // Fired after pause, the block is expected to schedule nothing; delays gets no entry from
        // it.
        pending.invoke();
        clear();
        controller.resume();
        // After the rows are cleared, resume schedules a 1000 ms recheck.
        assertEquals(Arrays.asList(60_000L, 60_000L, 1000L), delays);
    }

    @Test
    public void aFetchStillRunningWhenAnotherActivityResumesIsDropped() {
        init();
        // The first activity's fetch is held, and that activity pauses before the fetch runs.
        hold = true;
        Robolectric.buildActivity(Activity.class).setup().pause();
        hold = false;
        activity();
        // Running the stale fetch after another activity has resumed adds no delay; only the
        // second activity's 1000 ms is recorded.
        held.invoke();
        assertEquals(Arrays.asList(1000L), delays);
    }

    @Test
    public void skipsSkipCheckControlAndSkipClass() {
        // Plain Activity is a skip class here and SkipActivity is skipped by its interface, so an
        // active row gives neither a dialog nor a delay.
        init(Activity.class);
        row("LongTimeControl", now - MIN, now + 30 * MIN);
        activity();
        Robolectric.buildActivity(SkipActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(delays.isEmpty());
    }

    @Test
    public void buttonsReachActivityAndGlobalCallBack() {
        init();
        manager.setControlCallBack((a, t) -> calls.add("global exit"));
        row("LongTimeControl", now - MIN, now + 30 * MIN);
        Robolectric.buildActivity(CallbackActivity.class).setup();
        // Exit in an in-force dialog is expected to reach the activity's onExit first, then the
        // global callback.
        ShadowDialog.getLatestDialog().findViewById(R.id.control_dialog_exit_btn).performClick();
        clear();
        row("LongTimeControl", now + 90_000, now + 30 * MIN);
        Robolectric.buildActivity(CallbackActivity.class).setup();
        // The sure button of a forward dialog reaches only the activity's onSure.
        ShadowDialog.getLatestDialog().findViewById(R.id.control_dialog_sure_btn).performClick();
        assertEquals("[exit, global exit, sure]", calls.toString());
    }

    @Test
    public void checkControlShowsTheCurrentDialog() {
        init();
        ControlReq req = new ControlReq(activity(), pkg);
        // With no rows the result is false. A night row 90 s ahead gives true, a forward dialog
        // and the advanced flag.
        assertFalse(manager.checkControl(req, 5, null));
        row("NightControl", now + 90_000, now + 30 * MIN);
        assertTrue(manager.checkControl(req, 5, null));
        assertTrue(views(ShadowDialog.getLatestDialog()).startsWith("2分钟后限制使用|"));
        assertTrue(manager.getAdvancedFlag());
    }

    @Test
    public void maxDelayModel() {
        MaxDelayModel model = new MaxDelayModel(60_000, 5_000);
        Function1<String, Unit> log = s -> Unit.INSTANCE;
        // A null control yields the no-control delay, and a start 10 minutes off is capped at 60
        // s. A start 30 s off yields the time left to it, a little under 30 s because now was read
        // earlier. A window already in force gives a negative delay.
        assertEquals(5_000, model.computationTime(null, log));
        assertEquals(60_000, model.computationTime(new TimeControl(now + 10 * MIN, now + 20 * MIN), log));
        long delay = model.computationTime(new TimeControl(now + 30_000, now + MIN), log);
        assertTrue(delay <= 30_000 && delay > 20_000);
        assertTrue(model.computationTime(new TimeControl(now - MIN, now + MIN), log) < 0);
    }
}
