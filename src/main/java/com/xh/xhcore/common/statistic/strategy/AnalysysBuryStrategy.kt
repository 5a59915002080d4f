/*
 * Starts the Analysys SDK with the config's app key and forwards each event to its track call. The
 * application context kept by init gates bury, so events sent before init are dropped. init casts
 * the config, so any other config type throws ClassCastException.
 */
package com.xh.xhcore.common.statistic.strategy

import android.content.Context
import com.analysys.AnalysysAgent
import com.xh.xhcore.common.statistic.BuryEvent

/**
 * Starts and feeds the Analysys analytics SDK.
 */
class AnalysysBuryStrategy : IBuryStrategy<AnalysysBuryConfig> {

    private var context: Context? = null

    override fun init(context: Context, buryConfig: IBuryConfig) {
        this.context = context.applicationContext
        AnalysysAgent.init(context.applicationContext, (buryConfig as AnalysysBuryConfig).appKey)
    }

    override fun bury(eventName: String, properties: Map<String, Any>) {
        context?.let { AnalysysAgent.track(it, eventName, properties) }
    }

    override fun bury(buryEvent: BuryEvent?) {
        buryEvent?.let { bury(it.eventName, it.properties) }
    }
}
