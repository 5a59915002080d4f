/*
 * Loads a package's scene control record through DataLoader and turns it into a blurred dialog
 * that shows the record's message and has one acknowledge button. The package-name overload only
 * loads the record and delegates to the record overload. Data changes are announced under the
 * "SceneControl" type.
 */
package com.zalnerex.service.control.scene

import android.content.Context
import android.util.Log
import com.zalnerex.service.control.ControlBroadcastReceiver
import com.zalnerex.service.control.ControlDialog
import com.zalnerex.service.control.ControlDialogManager
import com.zalnerex.service.control.SceneControl
import com.zalnerex.service.control.isEnable
import com.zalnerex.service.control.loader.DataLoader
import com.zalnerex.service.lib.R

object SceneControlManager {

    private var TAG = "SceneControlManager"

    @JvmStatic
    fun getSceneControlData(context: Context, packageName: String): SceneControl? {
        val control = DataLoader.getInstance().loadSceneControl(context, packageName)
        Log.i(TAG, "获取情景管控数据: $control")
        return control
    }

    @JvmStatic
    fun getSceneControlDialog(
        context: Context,
        packageName: String,
        controlCallBack: ControlDialog.ControlCallBack?
    ): ControlDialog? {
        return getSceneControlDialog(context, getSceneControlData(context, packageName), controlCallBack)
    }

    @JvmStatic
    fun getSceneControlDialog(
        context: Context,
        sceneControl: SceneControl?,
        controlCallBack: ControlDialog.ControlCallBack?
    ): ControlDialog? {
        // isEnable is an extension on the nullable type, so a null record reaches it directly; a
        // null return tells the caller to show nothing.
        if (!sceneControl.isEnable()) {
            return null
        }
        // Only onExit reaches the caller's callback; onSure is dropped, and the dialog gets only a
        // cancel button.
        val dialog = ControlDialogManager.resetDialog(context, object : ControlDialog.ControlCallBack {
            override fun onSure() {}
            override fun onExit() {
                controlCallBack?.onExit()
            }
        })
            .setImageView(R.mipmap.pic_time)
        dialog.setContent(sceneControl?.message)
            .setIsBlur(true)
            .setCancelBtn("我知道了")
        return dialog
    }

    @JvmStatic
    fun notifyDataChanged(context: Context, packageName: String? = null) {
        // A null packageName is passed to the receiver unchanged.
        ControlBroadcastReceiver.notifyControlDataChanged(context, "SceneControl", packageName)
    }
}
