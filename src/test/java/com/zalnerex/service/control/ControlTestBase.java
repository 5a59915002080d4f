/*
 * Shared fixture for the control tests. Before each test it registers a PlatformProvider and
 * installs a fake platform student app, so Utilities can read the platform version. It also sets
 * DataLoaderV2 as the debug loader, so control data is read from that provider's rows. The helpers
 * write rows, build activities, run the main looper and read a control dialog's texts. After each
 * test the fixture puts back the static state it set.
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
import com.zalnerex.service.control.core.SceneInfoControler;
import com.zalnerex.service.control.loader.DataLoader;
import com.zalnerex.service.control.loader.DataLoaderV2;
import com.zalnerex.service.lib.R;

import java.text.SimpleDateFormat;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public abstract class ControlTestBase {
    static final long MIN = 60_000L;
    static final Uri CONTROL = Uri.parse("content://com.xh.zhitongyun.provider/control");
    Application app;
    String pkg;
    PlatformProvider platform;
    /**
     * Read once per test and used to build every window, so a slow test drifts relative to them.
     */
    long now;

    @Before
    public void setUpPlatform() {
        app = RuntimeEnvironment.getApplication();
        pkg = app.getPackageName();
        now = System.currentTimeMillis();
        platform = Robolectric.setupContentProvider(PlatformProvider.class, PlatformProvider.AUTHORITY);
        PackageInfo pi = new PackageInfo();
        pi.packageName = Utilities.PLATFORM_STU;
        // The package is installed before initPlatformVersion, which reads the platform version
        // from it.
        pi.versionCode = 34700;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        shadowOf(app.getPackageManager()).installPackage(pi);
        Utilities.INSTANCE.initPlatformVersion(app);
        loader(new DataLoaderV2());
    }

    @After
    public void resetStatics() {
        Utilities.INSTANCE.setPlatformVersionCode(-1);
        Utilities.INSTANCE.setPlatformPackageName("");
        // A null loader removes the debug override.
        loader(null);
        // Refreshes the scene info cache so entries cached in this test do not reach the next.
        SceneInfoControler.INSTANCE.refreshSceneInfosCache();
        // ControlDialogManager keeps the last dialog across tests; one left showing would be
        // dismissed by the next test's resetDialog, after its window is gone.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    static void loader(DataLoader loader) {
        DataLoader.Companion.setDebugLoader(loader);
    }

    static String json(long begin, long end) {
        return "{\"beginTime\":" + begin + ",\"endTime\":" + end + "}";
    }

    void row(String type, long begin, long end) {
        row(type, pkg, json(begin, end));
    }

    /**
     * Adds the message as an extra field by replacing json()'s single closing brace.
     */
    void scene(long begin, long end, String message) {
        row("SceneControl", pkg, json(begin, end).replace("}", ",\"message\":\"" + message + "\"}"));
    }

    void row(String type, String packageName, String json) {
        insert("control", "controlType", type, "packageName", packageName, "controlData", json);
    }

    void permissions(String list) {
        insert("appModelPermission", "packageName", pkg, "modulePermissions", list);
    }

    /**
     * pairs alternates column and value, so its length must be even or pairs[i + 1] throws.
     */
    private void insert(String table, String... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            v.put(pairs[i], pairs[i + 1]);
        }
        // The table name picks the provider path, either control or appModelPermission.
        platform.insert(Uri.parse("content://com.xh.zhitongyun.provider/" + table), v);
    }

    void clear() {
        // Deletes every control row and installs a new DataLoaderV2, so the next read uses a
        // loader created after the delete.
        platform.delete(CONTROL, null, null);
        loader(new DataLoaderV2());
    }

    Activity activity() {
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Uses the default time zone, matching at() in ControlManagerTest.
     */
    static String hm(long time) {
        return new SimpleDateFormat("HH:mm").format(time);
    }

    static void poll(BooleanSupplier done) throws InterruptedException {
        // Checks before each sleep, for at most 100 rounds of 20 ms (about 2 s). It then returns
        // without failing, so callers must assert afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    static void idle() {
        // Runs the tasks queued on Robolectric's paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads title, content, sure and exit in that order, writing '-' for any view not VISIBLE and
     * ending each with '|'. A scene dialog gives "-|课间操|-|我知道了|". All four views must exist in the
     * dialog.
     */
    static String views(Dialog d) {
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.control_dialog_title_tv, R.id.control_dialog_content_tv,
                R.id.control_dialog_sure_btn, R.id.control_dialog_exit_btn}) {
            TextView v = d.findViewById(id);
            s.append(v.getVisibility() == View.VISIBLE ? v.getText() : "-").append('|');
        }
        return s.toString();
    }
}
