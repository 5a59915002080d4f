package com.zalnerex.service.control

/**
 * 模块管控信息
 */
open class ModuleControl(beginTime: Long, endTime: Long) : TimeControl(beginTime, endTime)
