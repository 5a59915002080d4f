/*
 * Reads the modules a package may use from DataLoader, stored as one comma-separated string, and
 * answers per-module checks against that list. Broadcasts are used to ask for a resync and to
 * announce changes.
 */
package com.zalnerex.service.control.permission

import android.content.Context
import android.content.Intent
import com.zalnerex.service.Utilities
import com.zalnerex.service.control.ControlBroadcastReceiver
import com.zalnerex.service.control.loader.DataLoader

object AppModulePermission {

    @JvmStatic
    fun isPlatformSupport(): Boolean{
        return Utilities.isPlatformSupportV2()
    }

    /**
     * 请求同步应用与模块管理数据
     */
    @JvmStatic
    fun syncAppPermissions(context: Context){
        context.sendBroadcast(Intent("com.zalnerex.control.action.app_permission"))
    }

    @JvmStatic
    fun hasPermission(context: Context, packageName: String, moduleKey: String): Boolean{
        // On unsupported platforms every module is allowed, yet getAppPermissions returns an empty
        // list there, so decide access with hasPermission, not with the list.
        if (isPlatformSupport()){
            return getAppPermissions(context, packageName).contains(moduleKey)
        }
        return true
    }

    @JvmStatic
    fun getAppPermissions(context: Context, packageName: String): List<String>{
        if(!isPlatformSupport()){
            return emptyList()
        }
        val sequence = DataLoader.getInstance().loadAppModulePermission(context, packageName)
        if(sequence.isNullOrEmpty()){
            return emptyList()
        }
        // A stored "a,b" yields [a, b]; parts are not trimmed, so "a, b" gives " b" and
        // contains("b") is false.
        return sequence.split(",")
    }

    @JvmStatic
    fun notifyDataChanged(context: Context, packageName: String){
        ControlBroadcastReceiver.notifyPermissionDataChanged(context, packageName)
    }
}
