/*
 * Chooses which control-data loader the service uses and turns typed control requests into lookups
 * by a type name and a key. getInstance returns debugLoader when it is set, otherwise the V2
 * loader if the platform supports V2, otherwise V1. The four public load methods lock on the
 * loader instance, pass a fixed type name to the subclass's loadControlData and cast the result.
 * syncControlData reports an empty ForbidTime as success unless a subclass overrides it.
 */
package com.zalnerex.service.control.loader

import android.content.Context

import com.xh.xhcore.common.http.XHRequestCallBack
import com.zalnerex.service.Utilities
import com.zalnerex.service.control.ControlData
import com.zalnerex.service.control.ForbidTime
import com.zalnerex.service.control.LongTimeControl
import com.zalnerex.service.control.ModuleControl
import com.zalnerex.service.control.NightControl
import com.zalnerex.service.control.SceneControl

abstract class DataLoader {

    private val historyDataMap = HashMap<String, String>()

    companion object {

        // When set, this loader replaces the platform choice on every getInstance call.
        var debugLoader: DataLoader? = null

        // Both loaders are built when the companion initializes, whichever one getInstance later
        // returns.
        private val dataLoaderV1 = DataLoaderV1()

        private val dataLoaderV2 = DataLoaderV2()

        @JvmStatic
        fun getInstance(): DataLoader {
            if (null != debugLoader) return debugLoader!!
            return if (Utilities.isPlatformSupportV2()) {
                dataLoaderV2
            } else {
                dataLoaderV1
            }
        }
    }

    @Synchronized
    fun loadSceneControl(context: Context, packageName: String): SceneControl? {
        // The as? cast yields null when the subclass returns null or a different ControlData type.
        return loadControlData(context, "SceneControl", packageName) as? SceneControl
    }

    @Synchronized
    fun loadLongTimeControl(context: Context, packageName: String): LongTimeControl? {
        return loadControlData(context, "LongTimeControl", packageName) as? LongTimeControl
    }

    @Synchronized
    fun loadModuleControl(context: Context, packageName: String, moduleKey: String): ModuleControl? {
        // The key joins package and module with a dot, so package "com.a" and module "math" give
        // "com.a.math".
        return loadControlData(context, "ModuleControl", "$packageName.$moduleKey") as? ModuleControl
    }

    @Synchronized
    fun loadNightControl(context: Context, packageName: String): NightControl? {
        return loadControlData(context, "NightControl", packageName) as? NightControl
    }

    protected abstract fun loadControlData(context: Context, controlType: String, packageName: String): ControlData?

    open fun syncControlData(context: Context, schoolId: Long, userId: Long, callback: XHRequestCallBack.HttpCallBack<ForbidTime>?) {
        // By default no request is made, and the callback at once gets success with a new
        // ForbidTime.
        callback?.success(ForbidTime())
    }

    abstract fun loadAppModulePermission(context: Context, packageName: String): String?
}
