package com.zalnerex.service.control

/**
 * 课时(长时间)管控信息
 */
class LongTimeControl(beginTime: Long, endTime: Long) : ModuleControl(beginTime, endTime)
