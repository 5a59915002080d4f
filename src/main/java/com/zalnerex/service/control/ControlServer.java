/*
 * Syncs control data through DataLoader and builds ControlDialog instances from a ControlReq whose
 * ControlSwitch picks the checks: long time, night ban and scene. It also exposes the current
 * limits as ForbidTime and SceneInfo values read from TimeControlManager and SceneControlManager.
 * The check…AndShow methods build a dialog, show it when one is returned, and report whether it
 * was. The get…Dialog methods return the dialog, which may be null, without showing it. The
 * forward flag picks whether FORWARD_MIN or 0 is passed to ControlManager.
 */
package com.zalnerex.service.control;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xh.xhcore.common.http.XHRequestCallBack;
import com.zalnerex.service.ServerConfig;
import com.zalnerex.service.control.loader.DataLoader;
import com.zalnerex.service.control.scene.SceneControlManager;
import com.zalnerex.service.control.time.TimeControlManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 *  服务组件入口
 *
 */
@Deprecated
public class ControlServer {
    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile ControlServer server;
    private final ControlService controlService;
    /**
     * Passed to ControlManager when isForward is true, and used as the lead window in
     * getCurLongForbidData.
     */
    private static final int FORWARD_MIN = 5;//提前几分钟

    public static ControlServer getInstance() {
        if (server == null) {
            synchronized (ControlServer.class) {
                if (server == null) {
                    server = new ControlServer();
                }
            }
        }
        return server;
    }

    /**
     * Public, so a caller can also create separate instances beside the singleton, each building
     * its own ControlService.
     */
    public ControlServer() {
        controlService = new ControlService(ServerConfig.getConfig().controlServiceConfig());
    }

    public ControlService getControlService() {
        return controlService;
    }

    /**
     * 同步数据
     */
    @Deprecated
    public void startControl(@NonNull  final Context context, final long startTime, final long endTime) {
        // Syncs without a callback, so the caller gets no result.
        reqControlData(context, startTime, endTime, null);
    }

    public void reqControlData(@NonNull  final Context context, final long startTime, final long endTime,
                               @Nullable final XHRequestCallBack.HttpCallBack<ForbidTime> callBack) {
        DataLoader.getInstance().syncControlData(context, startTime, endTime, callBack);
    }


    /**
     * 检查并展示当前管控
     *
     * @return 是否管控
     */
    public boolean checkControlAndShow(@NonNull Context context, @NonNull String pkgName, @Nullable final ControlDialog.ControlCallBack callBack) {
        // Turns on all three kinds of control.
        ControlSwitch controlSwitch = new ControlSwitch();
        controlSwitch.setLongTime(true);
        controlSwitch.setNightForbid(true);
        controlSwitch.setScene(true);
        return checkCustomControlAndShow(context, pkgName, controlSwitch, callBack);
    }


    /**
     * 检查并展示自定义管控
     *
     * @return 是否管控
     */
    public boolean checkCustomControlAndShow(@NonNull Context context, @NonNull String pkgName, @NonNull ControlSwitch controlSwitch, @Nullable final ControlDialog.ControlCallBack callBack) {
        // The check…AndShow path always passes isForward as true.
        ControlDialog dialog = getCustomControlDialog(context, pkgName, controlSwitch, true, callBack);
        if (dialog != null) {
            dialog.show();
            return true;
        }
        return false;
    }

    /**
     * 获取当前管控弹窗
     *
     * @param isForward 是否提前
     */
    public ControlDialog getControlDialog(@NonNull Context context, @NonNull String pkgName, boolean isForward, ControlDialog.ControlCallBack callBack) {
        // Uses whatever a freshly built ControlSwitch enables by default, unlike the custom
        // variants.
        return getCustomControlDialog(context, pkgName, new ControlSwitch(), isForward, callBack);
    }

    /**
     * 获取自定义管控弹窗
     */
    public ControlDialog getCustomControlDialog(@NonNull Context context, @NonNull String pkgName,
                                                @NonNull ControlSwitch controlSwitch, boolean isForward, ControlDialog.ControlCallBack callBack) {
        ControlReq controlReq = new ControlReq(context, pkgName);
        // The switch flags are copied into the request, so changing controlSwitch afterwards does
        // not affect this dialog.
        controlReq.copy(controlSwitch);
        // For example, isForward true passes 5 and false passes 0.
        return ControlManager.createControlDialog(controlReq, isForward ? FORWARD_MIN : 0, callBack);
    }


    /**
     * 检查并展示夜间禁用
     *
     * @return 是否管控
     */
    public boolean checkNightForbidsAndShow(@NonNull Context context, @Nullable final ControlDialog.ControlCallBack callBack) {
        ControlSwitch controlSwitch = new ControlSwitch();
        controlSwitch.setLongTime(false);
        controlSwitch.setNightForbid(true);
        controlSwitch.setScene(false);
        // Night bans are looked up for the calling app's own package name, not for a given
        // package.
        return checkCustomControlAndShow(context, context.getPackageName(), controlSwitch, callBack);
    }

    /**
     * 获取夜间禁用弹窗
     */
    public ControlDialog getNightForbidsDialog(@NonNull Context context, boolean isForward, @Nullable final ControlDialog.ControlCallBack callBack) {
        ControlSwitch controlSwitch = new ControlSwitch();
        controlSwitch.setLongTime(false);
        controlSwitch.setNightForbid(true);
        controlSwitch.setScene(false);
        return getCustomControlDialog(context, context.getPackageName(), controlSwitch, isForward, callBack);
    }


    /**
     * 检查并展示长时间管控
     *
     * @return 是否管控
     */
    public boolean checkLongForbidsAndShow(@NonNull Context context, @NonNull String pkgName, @Nullable final ControlDialog.ControlCallBack callBack) {
        ControlSwitch controlSwitch = new ControlSwitch();
        controlSwitch.setLongTime(true);
        controlSwitch.setNightForbid(false);
        controlSwitch.setScene(false);
        return checkCustomControlAndShow(context, pkgName, controlSwitch, callBack);
    }

    /**
     * 获取长时间管控弹窗
     *
     * @param isForward 是否提前
     */
    public ControlDialog getLongForbidsDialog(@NonNull Context context, @NonNull String pkgName, boolean isForward, @Nullable final ControlDialog.ControlCallBack callBack) {
        ControlSwitch controlSwitch = new ControlSwitch();
        controlSwitch.setLongTime(true);
        controlSwitch.setNightForbid(false);
        controlSwitch.setScene(false);
        return getCustomControlDialog(context, pkgName, controlSwitch, isForward, callBack);
    }


    /**
     * 检查并展示场景管控
     *
     * @return 是否管控
     */
    public boolean checkSceneControlAndShow(@NonNull Context context, @NonNull String pkgName, @Nullable final ControlDialog.ControlCallBack callBack) {
        ControlSwitch controlSwitch = new ControlSwitch();
        controlSwitch.setLongTime(false);
        controlSwitch.setNightForbid(false);
        controlSwitch.setScene(true);
        return checkCustomControlAndShow(context, pkgName, controlSwitch, callBack);
    }


    /**
     * 获取场景弹窗
     */
    public ControlDialog getSceneControlDialog(@NonNull Context context, @NonNull String pkgName, @Nullable final ControlDialog.ControlCallBack callBack) {
        ControlSwitch controlSwitch = new ControlSwitch();
        controlSwitch.setLongTime(false);
        controlSwitch.setNightForbid(false);
        controlSwitch.setScene(true);
        // The scene dialog is always requested with isForward true.
        return getCustomControlDialog(context, pkgName, controlSwitch, true, callBack);
    }


    @Nullable
    public ForbidTime.LongTime getCurLongForbidData(Context context, @NonNull String pkgName, boolean forward) {
        // Returns null when there is no long-time control data. It also returns null when forward
        // is false and control.isInForward(now, 5) is true. Otherwise it returns the control's
        // begin and end times.
        LongTimeControl control = TimeControlManager.getLongTimeControlData(context, pkgName);
        ForbidTime.LongTime longTime = null;
        if (control != null) {
            if (forward || !control.isInForward(System.currentTimeMillis(), FORWARD_MIN)) {
                longTime = new ForbidTime.LongTime();
                longTime.setBeginTime(control.getBeginTime());
                longTime.setEndTime(control.getEndTime());
            }
        }
        return longTime;
    }


    /**
     * 获取所有的禁用时间
     */
    public @NotNull
    ForbidTime getForbidTime(@NonNull Context context) {
        ForbidTime forbidTime = new ForbidTime();
        forbidTime.setCurfew(getNightForbids(context));
        // forward is true here, so the current long-time period is included whatever isInForward
        // says.
        ForbidTime.LongTime longTime = getCurLongForbidData(context, context.getPackageName(), true);
        if (longTime != null) {
            // When no period exists, periods is left unset rather than given an empty list.
            forbidTime.setPeriods(Collections.singletonList(longTime));
        }
        return forbidTime;
    }

    /**
     * 获取夜间禁用
     */
    public @NotNull
    ForbidTime.NightForbid getNightForbids(@NonNull Context context) {
        NightControl control = TimeControlManager.getNightControlData(context, context.getPackageName());
        ForbidTime.NightForbid nightForbid;
        if (control != null) {
            nightForbid = new ForbidTime.NightForbid();
            nightForbid.setBeginTime(control.getBeginTime());
            nightForbid.setEndTime(control.getEndTime());
        } else
            nightForbid = ForbidTime.NightForbid.getDefaultNightForbid();
        return nightForbid;
    }

    /**
     * 获取当前需要禁用的页面
     */
    public @NonNull
    List<SceneInfo> getSceneInfos(@NonNull Context context) {
        SceneControl control = SceneControlManager.getSceneControlData(context, context.getPackageName());
        if (control != null) {
            SceneInfo sceneInfo = new SceneInfo();
            sceneInfo.setStartAt(control.getBeginTime());
            sceneInfo.setEndAt(control.getEndTime());
            sceneInfo.setMessage(control.getMessage());
            // The singleton list cannot be modified, whereas the empty result below is a new
            // modifiable ArrayList.
            return Collections.singletonList(sceneInfo);
        }
        return new ArrayList<>();
    }
}
