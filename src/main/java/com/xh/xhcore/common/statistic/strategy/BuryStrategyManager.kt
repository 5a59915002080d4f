/*
 * Passes bury calls through to one strategy, which is chosen from the app's bury config when the
 * shared instance is first built. Init and both bury overloads, including the deprecated BuryEvent
 * one, delegate directly to that strategy.
 */
package com.xh.xhcore.common.statistic.strategy

import android.content.Context
import com.xh.xhcore.common.config.XHAppConfigProxy
import com.xh.xhcore.common.statistic.BuryEvent
import kotlin.LazyThreadSafetyMode

class BuryStrategyManager(var buryStrategy: IBuryStrategy<out IBuryConfig>) {

    fun init(context: Context, buryConfig: IBuryConfig) {
        buryStrategy.init(context, buryConfig)
    }

    fun bury(eventName: String, properties: Map<String, Any>) {
        buryStrategy.bury(eventName, properties)
    }

    @Deprecated("旧版本方法兼容")
    fun bury(buryEvent: BuryEvent?) {
        buryStrategy.bury(buryEvent)
    }

    companion object {
        /**
         * 获取当前的实例
         */
        @JvmStatic
        val instance: BuryStrategyManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            val buryConfig = XHAppConfigProxy.getInstance().buryConfig
            // A combined config gets a strategy wrapping both the XH and Analysys strategies, and
            // an Analysys-only config gets just the Analysys one. Any other config, including
            // null, falls back to the XH strategy.
            val strategy: IBuryStrategy<out IBuryConfig> = if (buryConfig is XHAnalysysBuryConfig) {
                XHAnalysysBuryStrategy(
                    XHBuryStrategy(),
                    AnalysysBuryStrategy()
                )
            } else if (buryConfig is AnalysysBuryConfig) {
                AnalysysBuryStrategy()
            } else {
                //如果不用特殊的统计sdk,使用默认的埋点即可
                XHBuryStrategy()
            }
            BuryStrategyManager(strategy)
        }

    }
}
