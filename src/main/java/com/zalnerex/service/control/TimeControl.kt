/*
 * Models control as an inclusive time window in epoch milliseconds and reports how many minutes
 * remain before it starts.
 */
package com.zalnerex.service.control

/**
 * 基于时间段的管控类
 */
open class TimeControl(val beginTime:Long, val endTime:Long) : ControlData(){

    override fun checkInControl(timeMillis: Long): Boolean {
        return beginTime <= timeMillis && endTime >= timeMillis
    }

    open fun getForwardMinute(timeMillis: Long = System.currentTimeMillis(), expectMin:Int) : Int{
        if(checkInControl(timeMillis)){
            //返回-1表示已经在管控时间内
            return -1
        }else if(beginTime > timeMillis){
            //距离下次管控的时间间隔
            if(timeMillis + expectMin * 60 * 1000L > beginTime){
                // Example: a start 90 s away with expectMin 5 gives ceil(1.5) = 2 minutes; a start
                // exactly expectMin minutes away fails the strict check and gives -1.
                return Math.ceil((beginTime - timeMillis).toDouble() / (60 * 1000L)).toInt()
            }
        }
        return -1
    }

    fun isInForward(timeMillis: Long = System.currentTimeMillis(), expectMin:Int): Boolean {
        val ceil = getForwardMinute(timeMillis, expectMin)
        return ceil in 1..expectMin
    }

    override fun toString(): String {
        return "TimeControl(beginTime=$beginTime, endTime=$endTime)"
    }
}
