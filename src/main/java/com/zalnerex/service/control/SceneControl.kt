/*
 * A time window with an optional message that never reports an upcoming-start warning.
 */
package com.zalnerex.service.control

/**
 * 情景管控信息
 */
class SceneControl(beginTime:Long, endTime:Long, val message: String? = null) : TimeControl(beginTime, endTime){

    override fun getForwardMinute(timeMillis: Long, expectMin:Int) : Int = -1
}
