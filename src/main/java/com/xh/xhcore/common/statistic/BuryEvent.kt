package com.xh.xhcore.common.statistic

/**
 * 旧版本埋点事件
 */
class BuryEvent(val eventName: String, val properties: Map<String, Any> = emptyMap())
