package com.xh.xhcore.common.statistic.strategy

/**
 * What the Analysys SDK needs to start.
 */
class AnalysysBuryConfig(val appKey: String) : IBuryConfig
