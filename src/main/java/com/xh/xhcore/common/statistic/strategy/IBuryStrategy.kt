/*
 * Analytics back end: init it with a context and a config, then bury events by name and properties
 * or as a BuryEvent.
 */
package com.xh.xhcore.common.statistic.strategy

import android.content.Context
import com.xh.xhcore.common.statistic.BuryEvent

/**
 * 埋点策略
 */
interface IBuryStrategy<T : IBuryConfig> {

    fun init(context: Context, buryConfig: IBuryConfig)

    fun bury(eventName: String, properties: Map<String, Any>)

    fun bury(buryEvent: BuryEvent?)
}
