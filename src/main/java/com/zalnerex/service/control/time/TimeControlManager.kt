/*
 * Builds time-limit dialogs for a package from two kinds of control data loaded through
 * DataLoader: a nightly ban and a class-time (LongTimeControl) ban. Each dialog method either
 * takes a package name, loads the data and delegates, or takes the data directly. While a control
 * is active it returns a plain notice. Otherwise, when forwardTipMinute is positive and the
 * minutes left fall in 1..forwardTipMinute, it returns a countdown dialog with acknowledge and
 * exit buttons. Every other case returns null. Changes are broadcast under a control type the
 * caller chooses.
 */
package com.zalnerex.service.control.time

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.zalnerex.service.control.ControlBroadcastReceiver
import com.zalnerex.service.control.ControlDialog
import com.zalnerex.service.control.ControlDialogManager
import com.zalnerex.service.control.LongTimeControl
import com.zalnerex.service.control.ModuleControl
import com.zalnerex.service.control.NightControl
import com.zalnerex.service.control.isEnable
import com.zalnerex.service.control.loader.DataLoader
import com.zalnerex.service.date.DateUtil
import com.zalnerex.service.lib.R
import com.zalnerex.service.utils.ServiceUtil
import java.util.Locale

object TimeControlManager {

    private const val TAG = "TimeControlManager"

    @JvmStatic
    fun getLongTimeControlData(context: Context, packageName: String): LongTimeControl? {
        return DataLoader.getInstance().loadLongTimeControl(context, packageName)
    }

    @JvmStatic
    fun getNightControlData(context: Context, packageName: String): NightControl? {
        return DataLoader.getInstance().loadNightControl(context, packageName)
    }

    fun getModuleControlData(context: Context, packageName: String, module: String): ModuleControl? {
        return DataLoader.getInstance().loadModuleControl(context, packageName, module)
    }

    /**
     * @param forwardTipMinute 提前多少分钟显示弹框提示
     */
    @JvmStatic
    fun getNightControlDialog(
        context: Context,
        packageName: String,
        forwardTipMinute: Int,
        controlCallBack: ControlDialog.ControlCallBack?
    ): ControlDialog? {
        return getNightControlDialog(context,forwardTipMinute,
            getNightControlData(context, packageName),
            controlCallBack)
    }

    @JvmStatic
    fun getNightControlDialog(
        context: Context,
        forwardTipMinute: Int,
        nightControl: NightControl?,
        controlCallBack: ControlDialog.ControlCallBack?
    ): ControlDialog? {
        if(nightControl == null){
            return null
        }
        // The dialog is taken from ControlDialogManager before it is known whether one will be
        // shown, so the null-returning paths below have already made this call.
        val dialog = ControlDialogManager.resetDialog(context, controlCallBack)

        // The notice formats formatBeginTime and formatEndTime as HH:mm and says the ban runs into
        // the next day, for example 22:00-次日07:00.
        if (nightControl.isEnable()) {
            dialog.setImageView(R.mipmap.pic_night)
                .setTitle("注意休息")
                .setContent(java.lang.String.format(
                    Locale.getDefault(),
                    "%s-次日%s为应用夜禁时间,请合理安排时间，注意休息!",
                    DateUtil.timeMillisToString(nightControl.formatBeginTime, "HH:mm"),
                    DateUtil.timeMillisToString(nightControl.formatEndTime, "HH:mm")))
                .setCancelBtn("我知道了")
                .setForward(false)
            return dialog
        }

        // A non-positive lead time turns the countdown off before getForwardMinute is called at
        // all.
        if (forwardTipMinute <= 0) {
            return null
        }

        // 剩余分钟数在 1..forwardTipMinute 内才显示倒计时弹框
        val forwardMinute = nightControl.getForwardMinute(expectMin = forwardTipMinute)
        // With forwardTipMinute 5, a result of 3 gives the title "3分钟后限制使用", while 0, 6 or any
        // negative value returns null.
        val showDialog = (1..forwardTipMinute).contains(forwardMinute)
        if (!showDialog) {
            return null
        }

        dialog.setImageView(R.mipmap.pic_count_down_time)
            .setTitle("${forwardMinute}分钟后限制使用")
            .setContent("亲爱的同学，该应用于${forwardMinute}分钟后进入夜禁时间，请合理安排时间，注意休息！")
            .setSureBtn("我知道了")
            .setCancelBtn("退出应用")
            .setForward(true)
        return dialog
    }

    fun getLongTimeControlDialog(
        context: Context,
        packageName: String,
        forwardTipMinute: Int = 5,
        controlCallBack: ControlDialog.ControlCallBack?
    ): ControlDialog? {
        // forwardTipMinute defaults to 5 but comes before the required callback, so Kotlin callers
        // using the default must pass controlCallBack by name.
        return getLongTimeControlDialog(context,packageName,forwardTipMinute,
            getLongTimeControlData(context,packageName),
            controlCallBack)
    }

    /**
     * @param forwardTipMinute 提前多少分钟显示弹框提示
     */
    fun getLongTimeControlDialog(
        context: Context,
        packageName: String,
        forwardTipMinute: Int = 5,
        longTime: LongTimeControl?,
        controlCallBack: ControlDialog.ControlCallBack?
    ): ControlDialog? {
        Log.i(TAG, "检查课时管控")
        if (longTime == null) {
            return null
        }

        val dialog = ControlDialogManager.resetDialog(context, controlCallBack)
        // Used only as the reference time for getForwardMinute; the night variant passes no time
        // of its own.
        val currentTimeMillis = System.currentTimeMillis()

        if (longTime.isEnable()) {
            // An active control with no resolvable app name shows nothing, because the name is
            // part of the message.
            if (TextUtils.isEmpty(ServiceUtil.getAppName(context,packageName))) {
                return null
            }
            dialog.setImageView(R.mipmap.pic_time)
                .setTitle("合理安排时间")
                .setContent(java.lang.String.format(
                    Locale.getDefault(),
                    "您所在的班级%s-%s限制使用【%s】,请合理安排学习时间!",
                    DateUtil.timeMillisToString(longTime.beginTime, "HH:mm"),
                    DateUtil.timeMillisToString(longTime.endTime, "HH:mm"),
                    ServiceUtil.getAppName(context,packageName) ))
                .setCancelBtn("我知道了")
                .setForward(false)
            return dialog
        }

        if (forwardTipMinute <= 0) {
            return null
        }

        // 剩余分钟数在 1..forwardTipMinute 内才显示倒计时弹框
        val forwardMinute = longTime.getForwardMinute(currentTimeMillis, forwardTipMinute)
        val showDialog = (1..forwardTipMinute).contains(forwardMinute)
        if (!showDialog) {
            return null
        }

        dialog.setImageView(R.mipmap.pic_count_down_time)
            .setTitle("${forwardMinute}分钟后限制使用")
            .setContent("该应用于${forwardMinute}分钟后限制使用,请合理安排学习时间!")
            .setSureBtn("我知道了")
            .setCancelBtn("退出应用")
            .setForward(true)
        return dialog
    }


    @JvmStatic
    fun notifyTimeControlChanged(context: Context, controlType: String, packageName: String? = null){
        // controlType is passed through unchanged; SceneControlManager sends "SceneControl"
        // through the same receiver call.
        ControlBroadcastReceiver.notifyControlDataChanged(context, controlType, packageName)
    }
}
