/*
 * Robolectric tests of the dialogs that ControlManager.createControlDialog builds for scene,
 * long-time and night controls. Each test sets up a control, either as a provider row or as a
 * TimeControl passed in directly. It then compares the dialog's visible texts, which views() reads
 * as title|content|sure|exit. The shared callBack records each button press, so the asserted list
 * shows which button fired.
 */
package com.zalnerex.service.control;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import com.zalnerex.service.lib.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlDialogTest extends ControlTestBase {
    /**
     * A new list per test, since JUnit creates a fresh test instance for each test method.
     */
    private final List<String> calls = new ArrayList<>();
    private final ControlDialog.ControlCallBack callBack = new ControlDialog.ControlCallBack() {
        public void onSure() {
            calls.add("sure");
        }

        public void onExit() {
            calls.add("exit");
        }
    };

    /**
     * Shows the dialog only when one was built. The tests expect null for another package, or for
     * a start too far beyond the forward minutes, and assert on that.
     */
    private ControlDialog show(Activity a, String pkg, int forward, TimeControl control) {
        ControlDialog dialog = ControlManager.createControlDialog(a, pkg, forward, control, callBack);
        if (dialog != null) {
            dialog.show();
        }
        return dialog;
    }

    @Test
    public void sceneDialog() throws Exception {
        scene(now - MIN, now + MIN, "课间操");
        ControlDialog dialog = ControlManager.createControlDialog(new ControlReq(activity(), pkg), 5, callBack);
        dialog.show();
        // The scene dialog is expected not to be visible right after show(). poll runs the main
        // looper until it is.
        assertFalse(dialog.isShowing());
        poll(dialog::isShowing);
        assertEquals("-|课间操|-|我知道了|", views(dialog));
        // The exit button carries the acknowledgement text here, so pressing it reports exit, not
        // sure.
        dialog.findViewById(R.id.control_dialog_exit_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[exit]", calls.toString());
    }

    @Test
    public void longTimeDialogs() {
        Activity a = activity();
        LongTimeControl in = new LongTimeControl(now - MIN, now + 30 * MIN);
        ControlDialog first = show(a, pkg, 5, in);
        assertEquals("合理安排时间|您所在的班级" + hm(now - MIN) + "-" + hm(now + 30 * MIN)
                + "限制使用【校园浏览器】,请合理安排学习时间!|-|我知道了|", views(first));
        assertNull(show(a, "no.such.app", 5, in));
        // This control begins 2 min 59 s from now and the text says 3 minutes, so the lead is
        // rounded up to whole minutes.
        LongTimeControl soon = new LongTimeControl(now + 3 * MIN - 1000, now + 30 * MIN);
        ControlDialog dialog = show(a, pkg, 5, soon);
        // Showing a second dialog is expected to dismiss the first.
        assertFalse(first.isShowing());
        assertEquals("3分钟后限制使用|该应用于3分钟后限制使用,请合理安排学习时间!|我知道了|退出应用|", views(dialog));
        assertTrue(dialog.isForward());
        dialog.findViewById(R.id.control_dialog_sure_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[sure]", calls.toString());
        // With a forward of 2 or 0 minutes, a start about 3 minutes away gives no dialog.
        assertNull(show(a, pkg, 2, soon));
        assertNull(show(a, pkg, 0, soon));
    }

    @Test
    public void nightDialogs() {
        Activity a = activity();
        ControlDialog dialog = show(a, pkg, 5, new NightControl(now - MIN, now + 30 * MIN));
        assertEquals("注意休息|" + hm(now - MIN) + "-次日" + hm(now + 30 * MIN)
                + "为应用夜禁时间,请合理安排时间，注意休息!|-|我知道了|", views(dialog));
        ImageView image = dialog.findViewById(R.id.control_dialog_iv);
        assertEquals(R.mipmap.pic_night, shadowOf(image.getDrawable()).getCreatedFromResId());
        dialog = show(a, pkg, 5, new NightControl(now + 4 * MIN - 1000, now + 30 * MIN));
        assertEquals("4分钟后限制使用|亲爱的同学，该应用于4分钟后进入夜禁时间，请合理安排时间，注意休息！|我知道了|退出应用|", views(dialog));
        dialog.findViewById(R.id.control_dialog_exit_btn).performClick();
        assertEquals("[exit]", calls.toString());
    }
}
