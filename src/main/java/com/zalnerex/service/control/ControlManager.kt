/*
 * Decides which time-based control applies to an app and builds the matching dialog. A ControlReq
 * switches the scene, night and long-time checks on or off. checkControlStatus only answers
 * whether any of them is active, while getControlData picks one record. createControlDialog then
 * dispatches on that record's concrete type to the scene or time manager. Each check fetches fresh
 * data from those managers on every call.
 */
package com.zalnerex.service.control

import android.content.Context

import com.zalnerex.service.control.scene.SceneControlManager
import com.zalnerex.service.control.time.TimeControlManager

/**
 * 管控控制管理类,目前管控的粒度到app级别
 */

object ControlManager {

    @JvmStatic
    @JvmOverloads
    fun createControlDialog(req: ControlReq, forwardTipMinute:Int = 5, controlCallBack: ControlDialog.ControlCallBack?): ControlDialog?{
        // The record is computed here with the same lead time and then passed on, so the dialog
        // matches getControlData's choice.
        return createControlDialog(req.context, req.packageName, forwardTipMinute, getControlData(req, forwardTipMinute), controlCallBack)
    }

    @JvmStatic
    @JvmOverloads
    fun createControlDialog(context: Context, packageName:String, forwardTipMinute:Int = 5, timeControl: TimeControl?, controlCallBack: ControlDialog.ControlCallBack?) : ControlDialog? {
        var controlDialog : ControlDialog? = null

        // Other TimeControl subtypes, and null, fall through and yield no dialog.
        when(timeControl){
            is SceneControl -> {
                // 当前处于情景管控中
                controlDialog = SceneControlManager.getSceneControlDialog(context, timeControl, controlCallBack)
            }

            is LongTimeControl->{
                // 长时间不操作提示
                controlDialog = TimeControlManager.getLongTimeControlDialog(context, packageName, forwardTipMinute, timeControl, controlCallBack)
            }

            is NightControl->{
                // 深夜禁玩
                controlDialog = TimeControlManager.getNightControlDialog(context, forwardTipMinute, timeControl, controlCallBack)
            }
        }
        return controlDialog
    }

    /**
     * 检测是否关闭或者禁用app权限
     * @param req 需要设定的管控类型
     * *@return true 代表被管控
     */
    @JvmStatic
    fun checkControlStatus(req:ControlReq) : Boolean{
        // Checks run scene, then long-time, then night, stopping at the first active one; a
        // disabled check leaves the previous result in place.
        var isControl = false
        val context = req.context
        val packageName = req.packageName

        // 情景管控
        if (req.needSceneControl) {
            val controlData = SceneControlManager.getSceneControlData(context, packageName)
            isControl = controlData.isEnable()
        }

        // 长时间不操作
        if(isControl){
            // 情景管理中，直接返回
            return true
        }else if(req.needLongTimeControl){
            val timeControl = TimeControlManager.getLongTimeControlData(context, packageName)
            isControl = timeControl.isEnable()
        }

        // 深夜禁玩
        if (isControl) {
            // 正在被禁玩
            return true
        }else if (req.needNightControl) {
            val controlData = TimeControlManager.getNightControlData(context, packageName)
            isControl = controlData.isEnable()
        }
        return isControl
    }

    /**
     * Priority is scene, night, then long-time for active controls, then night and long-time
     * warnings within forwardTipMinute, and last the earliest upcoming start.
     */
    @JvmStatic
    fun getControlData(req:ControlReq, forwardTipMinute:Int = 5) : TimeControl? {
        val context = req.context
        val packageName = req.packageName

        // 情景管控
        var sceneControl:SceneControl? = null
        if (req.needSceneControl) {
            sceneControl = SceneControlManager.getSceneControlData(context, packageName)
        }
        // isEnable on a null record is false, so a skipped check simply falls through.
        if(sceneControl.isEnable()){
            // 情景管理中，直接返回
            return sceneControl
        }

        // 深夜禁玩
        var nightControl: NightControl? = null
        if (req.needNightControl) {
            nightControl = TimeControlManager.getNightControlData(context, packageName)
        }
        if (nightControl.isEnable() ) {
            // 正在被禁玩
            return nightControl
        }

        // 长时间不操作
        var longTimeControl: LongTimeControl? = null
        if (req.needLongTimeControl) {
            longTimeControl = TimeControlManager.getLongTimeControlData(context, packageName)
        }
        if(longTimeControl.isEnable()){
            return longTimeControl
        }

        // isInForward needs the start to lie 1 to forwardTipMinute minutes ahead; a scene control
        // never qualifies because its getForwardMinute is always -1.
        if (nightControl != null && nightControl.isInForward(expectMin = forwardTipMinute)) {
            // 深夜禁玩时间即将到了，即将被禁玩
            return nightControl
        }

        if(longTimeControl != null && longTimeControl.isInForward(expectMin = forwardTipMinute)){
            // 长时间不操作时间即将到了，即将被禁玩
            return longTimeControl
        }

        // 除去一定时间内的禁玩，查看开始时间靠前的禁玩
        var beginControl = findClosedControl(sceneControl, nightControl)
        // Example: a scene starting at now+2h, a night control at now+1h and no long-time record
        // gives the night record; if none begins later than now the result is null.
        return findClosedControl(beginControl, longTimeControl)
    }

    /**
     * Returns the argument with the smaller beginTime, or one on a tie. A null argument, or one whose
     * beginTime is not after now, yields the other one if that begins after now, else null.
     */
    fun findClosedControl(one:TimeControl?, two:TimeControl?) :TimeControl?{
        val now = System.currentTimeMillis()
        if (one == null || one.beginTime <= now) return two?.takeIf { it.beginTime > now }
        if (two == null || two.beginTime <= now) return one
        // Example: one begins in 10 min and two in 3 min, so both are after now and two is
        // returned.
        return if(one.beginTime > two.beginTime) two else one
    }

}
