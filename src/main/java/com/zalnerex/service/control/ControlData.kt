/*
 * Base for control records; the nullable isEnable extension treats null as not controlled.
 */
package com.zalnerex.service.control

open class ControlData {

    internal open fun checkInControl(timeMillis: Long): Boolean = false
}

fun ControlData?.isEnable(timeMillis:Long = System.currentTimeMillis()) : Boolean{
    return this?.checkInControl(timeMillis) == true
}
