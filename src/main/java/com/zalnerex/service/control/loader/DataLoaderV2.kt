/*
 * Reads control data and module permissions from a content provider and falls back to the last
 * value seen when the provider returns nothing. loadControlData maps a type name to its class,
 * queries the "control" path by type and package, and takes the controlData column of the first
 * row. That string passes through the in-memory history and is then parsed as JSON into the class.
 * loadAppModulePermission follows the same steps on "appModelPermission" and returns the raw
 * string. The history is shared by both paths and lives only as long as this loader instance.
 */
package com.zalnerex.service.control.loader

import android.content.Context
import android.net.Uri

import com.zalnerex.service.control.ControlData
import com.zalnerex.service.control.LongTimeControl
import com.zalnerex.service.control.ModuleControl
import com.zalnerex.service.control.NightControl
import com.zalnerex.service.control.SceneControl
import com.zalnerex.service.log.ServiceLog
import com.zalnerex.service.utils.ServiceJsonUtil

class DataLoaderV2 : DataLoader() {

    /**
     * Keeps the last non-null provider string for each key, so a later empty lookup can reuse it.
     */
    private val historyDataMap = HashMap<String, String>()

    override fun loadControlData(context: Context, controlType: String, packageName: String): ControlData? {
        val resultClass = when (controlType) {
            "SceneControl" -> {
                SceneControl::class.java
            }
            "LongTimeControl" -> {
                LongTimeControl::class.java
            }
            "ModuleControl" -> {
                ModuleControl::class.java
            }
            "NightControl" -> {
                NightControl::class.java
            }
            else -> null
        }
        // An unknown type gives a null class, and the overload below then returns null before any
        // query.
        return loadControlData(context, controlType, packageName, resultClass)
    }

    private fun <ResultType : ControlData?> loadControlData(context: Context, controlType: String, packageName: String, resultClass: Class<ResultType>?): ResultType? {
        if (null == resultClass) return null
        var controlData: String? = null
        try {
            // Any exception from the query is printed and swallowed, which leaves controlData null
            // so the history is used.
            val cursor = context.contentResolver.query(createUri("control"), null,
                    "controlType=? AND packageName=?", arrayOf(controlType, packageName), null)
            when {
                null != cursor -> {
                    // Only the first matching row is read.
                    if (cursor.moveToNext()) {
                        controlData = cursor.getString(cursor.getColumnIndex("controlData"))
                    }
                    cursor.close()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // History key example: type "NightControl" and package "com.a" give "NightControl_com.a".
        controlData = loadOrUpdateHistory("${controlType}_$packageName", controlData)
        ServiceLog.i("DataLoader", "loadControlData: $packageName : $controlData")
        return ServiceJsonUtil.parseJson(controlData, resultClass)
    }

    /**
     * Locks the same instance as the base class's load methods, so every history access runs under
     * one lock.
     */
    @Synchronized
    override fun loadAppModulePermission(context: Context, packageName: String): String? {
        var appPermission: String? = null
        try {
            val cursor = context.contentResolver.query(createUri("appModelPermission"),
                    null, "packageName=?", arrayOf(packageName), null)
            when {
                null != cursor -> {
                    if (cursor.moveToNext()) {
                        appPermission = cursor.getString(cursor.getColumnIndex("modulePermissions"))
                    }
                    cursor.close()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Permissions use their own key prefix, so they never clash with control-type keys.
        appPermission = loadOrUpdateHistory("module_permission_$packageName", appPermission)
        ServiceLog.i("DataLoaderV2", "loadAppPermission: $packageName : $appPermission")
        return appPermission
    }

    /**
     * 读取或更新平台数据历史, 平台未返回数据时使用历史数据
     */
    private fun loadOrUpdateHistory(key: String, source: String?): String? {
        // Null means the provider gave nothing, so the stored value is returned, and it is null if
        // the key was never seen. Any non-null value replaces the stored one.
        return if (null == source) {
            ServiceLog.w("DataLoader", "平台上未获取到数据, 尝试加载历史数据: $key")
            historyDataMap[key]
        } else {
            historyDataMap[key] = source
            source
        }
    }

    private fun createUri(segment: String): Uri {
        // The authority is fixed, and the segment picks the provider path, such as "control".
        return Uri.parse("content://com.xh.zhitongyun.provider/$segment")
    }

}
