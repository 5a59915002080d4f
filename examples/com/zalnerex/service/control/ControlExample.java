/*
 * Inserts three control rows for the app's own package into PlatformProvider, each holding begin
 * and end times relative to one captured 'now': a long-time period already in force, a night
 * curfew and a scene with a message later. It installs a platform package so Utilities reports its
 * name, version and V2 support, initialises ControlRealTimeManager and then starts an activity,
 * polling for a dialog and printing its texts. Last it pauses the activity and prints the curfew,
 * periods and scenes that ControlServer reads back, formatted as hours and minutes in the default
 * time zone.
 */
package com.zalnerex.service.control;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.xh.zhitongyun.PlatformProvider;
import com.zalnerex.service.Utilities;
import com.zalnerex.service.lib.R;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The control library in use (not a test: its name matches no Surefire pattern):
 *   mvn -B test -Dtest=ControlExample
 * seeds the platform stand-in with a class period in force now, a curfew and a scene later (all
 * relative to now), installs the platform at V2, lets ControlRealTimeManager watch an activity and
 * prints the dialog that comes up, then ControlServer.getForbidTime.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlExample {
    /**
     * One minute in milliseconds, the unit every offset from now is built from.
     */
    private static final long MIN = 60_000L;
    private static final SimpleDateFormat HM = new SimpleDateFormat("HH:mm");

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        // Captured once, so all three windows are measured from the same instant.
        long now = System.currentTimeMillis();

        PlatformProvider platform = Robolectric.setupContentProvider(PlatformProvider.class, PlatformProvider.AUTHORITY);
        // Began 5 minutes ago and ends in 40, so it is the only window in force when the activity
        // starts.
        control(platform, "LongTimeControl", pkg, now - 5 * MIN, now + 40 * MIN, null);
        // Runs from 3 h to 11 h after now.
        control(platform, "NightControl", pkg, now + 180 * MIN, now + 660 * MIN, null);
        // Runs from 2 h to 2.5 h after now and carries the message shown with the scene.
        control(platform, "SceneControl", pkg, now + 120 * MIN, now + 150 * MIN, "课间操时间，请暂停使用");

        PackageInfo pi = new PackageInfo();
        pi.packageName = Utilities.PLATFORM_STU;
        pi.versionCode = 34700;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        // Installing the package lets initPlatformVersion find the platform and read its version
        // code.
        shadowOf(app.getPackageManager()).installPackage(pi);
        Utilities.INSTANCE.initPlatformVersion(app);
        System.out.println("platform " + Utilities.INSTANCE.getPlatformPackageName() + " ("
                + Utilities.INSTANCE.getPlatformVersionCode() + "), V2: " + Utilities.INSTANCE.isPlatformSupportV2());

        // The manager is initialised before the activity is built.
        ControlRealTimeManager.get().init(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Polls up to 100 times, 20 ms apart (about 2 s), idling the main looper until a dialog
        // has been shown.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("dialog:");
        if (dialog == null) {
            System.out.println("  (none)");
        } else {
            System.out.println("  title:   " + text(dialog, R.id.control_dialog_title_tv));
            System.out.println("  content: " + text(dialog, R.id.control_dialog_content_tv));
            System.out.println("  buttons: " + text(dialog, R.id.control_dialog_sure_btn) + " / "
                    + text(dialog, R.id.control_dialog_exit_btn));
        }
        ControlRealTimeManager.get().onPause(activity);

        ForbidTime forbidTime = ControlServer.getInstance().getForbidTime(activity);
        System.out.println("ControlServer.getForbidTime:");
        System.out.println("  curfew:  " + HM.format(forbidTime.getCurfew().getFormatBeginTime()) + "-"
                + HM.format(forbidTime.getCurfew().getFormatEndTime()));
        for (ForbidTime.LongTime period : forbidTime.getPeriods()) {
            System.out.println("  period:  " + HM.format(period.getBeginTime()) + "-" + HM.format(period.getEndTime()));
        }
        for (SceneInfo scene : ControlServer.getInstance().getSceneInfos(activity)) {
            System.out.println("  scene:   " + HM.format(scene.getStartAt()) + "-" + HM.format(scene.getEndAt())
                    + " " + scene.getMessage());
        }
    }

    /**
     * Builds controlData by string concatenation, so a message must contain no double quote or
     * backslash for the JSON to stay well formed; a null message leaves the key out.
     */
    private static void control(PlatformProvider platform, String type, String pkg, long begin, long end, String message) {
        ContentValues v = new ContentValues();
        v.put("controlType", type);
        v.put("packageName", pkg);
        v.put("controlData", "{\"beginTime\":" + begin + ",\"endTime\":" + end
                + (message == null ? "" : ",\"message\":\"" + message + "\"") + "}");
        platform.insert(Uri.parse("content://com.xh.zhitongyun.provider/control"), v);
    }

    private static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // A view that is not visible prints as "-", which shows which buttons the dialog hides.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "-";
    }
}
