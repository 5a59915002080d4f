package com.zalnerex.service.control

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

import java.lang.ref.WeakReference

/**
 * 管控提示弹窗的统一管理类
 */

object ControlDialogManager{

    /**
     * Weak, so this holder does not keep the dialog or its Activity context alive.
     */
    private var controlDialogWeakReference: WeakReference<ControlDialog>? = null

    /**
     * 重新弹出管控提示弹窗
     * @param context activity上下文
     * @param controlCallBack 用户行为的小标
     * @return 弹窗对象
     */
    fun resetDialog(context: Context, controlCallBack: ControlDialog.ControlCallBack?) : ControlDialog{
        var controlDialog = controlDialogWeakReference?.get()
        if((controlDialog?.isShowing == true)){
            var uiContext = controlDialog.context
            // A themed dialog holds a ContextThemeWrapper: walk its base contexts to the Activity.
            while (uiContext !is Activity && uiContext is ContextWrapper) uiContext = uiContext.baseContext
            // Only dismiss while the owning Activity is still alive. A dialog with a non-Activity
            // context is left showing.
            if(uiContext is Activity && !uiContext.isFinishing){
                controlDialog.dismiss()
            }
        }

        // Always creates a new dialog, which replaces the reference to the previous one.
        controlDialog = ControlDialog(context, controlCallBack)
        controlDialogWeakReference = WeakReference(controlDialog)
        return controlDialog
    }

}
