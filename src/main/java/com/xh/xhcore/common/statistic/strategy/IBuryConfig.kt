package com.xh.xhcore.common.statistic.strategy

/**
 * 埋点配置
 */
interface IBuryConfig
