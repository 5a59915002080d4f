/*
 * Fans every call out to the XH strategy first and the Analysys one second. init expects an
 * XHAnalysysBuryConfig and hands each wrapped strategy its own part. Any other config type throws
 * ClassCastException before either strategy starts. An exception from the XH side stops that event
 * from reaching Analysys.
 */
package com.xh.xhcore.common.statistic.strategy

import android.content.Context
import com.xh.xhcore.common.statistic.BuryEvent

/**
 * Buries every event through both XH and Analysys.
 */
class XHAnalysysBuryStrategy(
    private val xhBuryStrategy: XHBuryStrategy,
    private val analysysBuryStrategy: AnalysysBuryStrategy
) : IBuryStrategy<XHAnalysysBuryConfig> {

    override fun init(context: Context, buryConfig: IBuryConfig) {
        val config = buryConfig as XHAnalysysBuryConfig
        xhBuryStrategy.init(context, config.xhBuryConfig)
        analysysBuryStrategy.init(context, config.analysysBuryConfig)
    }

    override fun bury(eventName: String, properties: Map<String, Any>) {
        xhBuryStrategy.bury(eventName, properties)
        analysysBuryStrategy.bury(eventName, properties)
    }

    override fun bury(buryEvent: BuryEvent?) {
        xhBuryStrategy.bury(buryEvent)
        analysysBuryStrategy.bury(buryEvent)
    }
}
