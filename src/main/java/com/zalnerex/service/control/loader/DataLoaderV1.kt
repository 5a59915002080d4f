/*
 * Serves control data from in-process sources instead of a content provider. Scene controls come
 * from SceneInfoControler, long-time and module controls from ControlService's long-forbid data at
 * the current time, and night control from ControlService's night forbids. Syncing goes to
 * ControlService.reqControlData, and module permissions always come back null.
 */
package com.zalnerex.service.control.loader

import android.content.Context

import com.xh.xhcore.common.http.XHRequestCallBack
import com.zalnerex.service.ServerConfig
import com.zalnerex.service.control.ControlData
import com.zalnerex.service.control.ControlService
import com.zalnerex.service.control.ForbidTime
import com.zalnerex.service.control.LongTimeControl
import com.zalnerex.service.control.NightControl
import com.zalnerex.service.control.SceneControl
import com.zalnerex.service.control.core.SceneInfoControler

class DataLoaderV1 : DataLoader() {

    /**
     * Built once per loader from the server config and shared by the load and sync paths.
     */
    private val controlService = ControlService(ServerConfig.getConfig().controlServiceConfig())

    override fun loadControlData(context: Context, controlType: String, packageName: String): ControlData? {
        when (controlType) {
            "SceneControl" -> {
                val sceneInfo = SceneInfoControler.checkSceneControl(packageName, System.currentTimeMillis())
                // Null when no scene info is returned for this package at the current time.
                return sceneInfo?.let { SceneControl(it.startAt, it.endAt, sceneInfo.message) }
            }
            "LongTimeControl", "ModuleControl" -> {
                // ModuleControl requests also land here with the "package.module" key as
                // packageName, and they get a LongTimeControl.
                val longTime = controlService.getLongForbidData(packageName, System.currentTimeMillis(), true)
                return longTime?.let { LongTimeControl(it.beginTime, it.endTime) }
            }
            "NightControl" -> {
                val nightForbid = controlService.getNightForbids()
                // Unlike the other branches, this builds a NightControl with no null check on the
                // result.
                return NightControl(nightForbid.formatBeginTime, nightForbid.formatEndTime)
            }
        }
        // Any other control type name yields null.
        return null
    }


    override fun syncControlData(context: Context, schoolId: Long, userId: Long, callback: XHRequestCallBack.HttpCallBack<ForbidTime>?) {
        controlService.reqControlData(context, schoolId, userId, callback)
    }

    override fun loadAppModulePermission(context: Context, packageName: String): String? {
        return null
    }
}
