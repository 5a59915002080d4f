/*
 * Pairs an Analysys config with an XH config; a new XH config is created when none is given.
 */
package com.xh.xhcore.common.statistic.strategy

class XHAnalysysBuryConfig(
    val analysysBuryConfig: AnalysysBuryConfig,
    val xhBuryConfig: XHBuryConfig = XHBuryConfig()
) : IBuryConfig
