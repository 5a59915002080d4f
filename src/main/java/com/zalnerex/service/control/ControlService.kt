/*
 * Fetches a school's control data with a GET to the configured base URL plus
 * /api/control/forbidTime, sending schoolId and userId as query parameters, and parses the body
 * into ForbidTime. A parsed result is stored, and its scenes are handed to SceneInfoControler
 * before the caller's callback runs. A parse failure reports -1 and keeps the earlier data.
 * getLongForbidData and getNightForbids answer only from the stored copy and never go to the
 * network.
 */
package com.zalnerex.service.control

import android.content.Context
import com.xh.networkclient.HttpRequest
import com.xh.xhcore.common.http.XHRequestCallBack
import com.xh.xhcore.common.http.strategy.xh.request.XHRequestOkHttpProxy
import com.xh.xhcore.common.http.strategy.xh.request.XHRequestProxy
import com.zalnerex.service.ServiceConfig
import com.zalnerex.service.control.core.SceneInfoControler
import com.zalnerex.service.utils.ServiceJsonUtil

/**
 * 旧版(V1)管控数据: fetched from the control server and kept in memory.
 */
class ControlService(private val config: ServiceConfig) {

    /**
     * Written from the request callback and read by the getters, which may run on another thread.
     * It is null until the first successful fetch.
     */
    @Volatile
    private var forbidTime: ForbidTime? = null

    fun reqControlData(context: Context, schoolId: Long, userId: Long, callback: XHRequestCallBack.HttpCallBack<ForbidTime>?) {
        // Both ids are sent as decimal strings.
        val params = mapOf("schoolId" to schoolId.toString(), "userId" to userId.toString())
        ((XHRequestProxy.createOkHttp()
            .setUrl(config.baseUrl + "/api/control/forbidTime")
            .setMethod(HttpRequest.RequestMethod.GET.name) as XHRequestOkHttpProxy)
            .setQueryParams(params)
            .setCallback(object : XHRequestCallBack.HttpCallBack<String> {
                override fun success(result: String) {
                    val data = ServiceJsonUtil.parseJson(result, ForbidTime::class.java)
                    if (data == null) {
                        callback?.failed(-1, "管控数据解析失败")
                        return
                    }
                    // Stored before the caller's callback runs, so getters called inside success
                    // already see the new data.
                    forbidTime = data
                    SceneInfoControler.updateSceneInfos(data.scenes)
                    callback?.success(data)
                }

                override fun failed(code: Int, msg: String?) {
                    callback?.failed(code, msg)
                }
            }))
            .request()
    }

    /**
     * The kept period in force at [timeMillis], or with [forward] the next one to start; null if
     * none. Periods are per school, the same for every package.
     */
    fun getLongForbidData(packageName: String, timeMillis: Long, forward: Boolean): ForbidTime.LongTime? {
        // Nothing fetched yet means no period.
        val periods = forbidTime?.periods ?: return null
        // A period in force wins even when forward is set. Both ends are inclusive: a period from
        // 100 to 200 matches 100 and 200.
        periods.firstOrNull { it.beginTime <= timeMillis && timeMillis <= it.endTime }?.let { return it }
        if (!forward) return null
        // Example: periods starting at 300 and 250, asked at 210 with forward, return the one
        // starting at 250.
        return periods.filter { it.beginTime > timeMillis }.minByOrNull { it.beginTime }
    }

    /**
     * The kept curfew, or the default (no curfew).
     */
    fun getNightForbids(): ForbidTime.NightForbid = forbidTime?.curfew ?: ForbidTime.NightForbid.getDefaultNightForbid()
}
