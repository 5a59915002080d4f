/*
 * Callback contract for observers registered in ControlBroadcastReceiver's static list.
 */
package com.zalnerex.service.control

/**
 * 管控配置变化的监听
 */
interface ControlDataObserver{
    fun onControlChanged(controlType: String)

    fun onPermissionChanged(newestPermissions:List<String>)
}
