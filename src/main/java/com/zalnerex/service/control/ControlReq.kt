/*
 * Holds one control query for an app; all three checks start enabled, and copy overwrites them
 * from a ControlSwitch.
 */
package com.zalnerex.service.control

import android.content.Context

/**
 * 管控请求类
 */
class ControlReq(val context:Context, val packageName:String) {
    var needNightControl = true
    var needLongTimeControl = true
    var needSceneControl = true

    fun copy(controlSwitch: ControlSwitch){
        this.needNightControl = controlSwitch.isNightForbid()
        this.needLongTimeControl = controlSwitch.isLongTime()
        this.needSceneControl = controlSwitch.isScene()
    }
}
