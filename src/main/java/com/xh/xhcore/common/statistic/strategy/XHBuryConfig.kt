package com.xh.xhcore.common.statistic.strategy

/**
 * XH's own strategy needs no settings.
 */
class XHBuryConfig : IBuryConfig
