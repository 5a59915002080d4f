/*
 * Turns a nightly curfew, given as two instants of which only the local time of day counts, into
 * concrete windows around a moment. window tries yesterday, today and tomorrow to find the window
 * in force or the next one, and the overrides and format properties ask that window. When begin
 * and end share a time of day there is no window, so checks are false, the forward minute is -1
 * and the properties fall back to the raw values.
 */
package com.zalnerex.service.control

import java.util.Calendar

/**
 * 夜间禁用: begin and end give times of day; the end falls on the next day when it is not later
 * than the begin. Begin equal to end means no curfew.
 */
class NightControl(beginTime: Long, endTime: Long) : TimeControl(beginTime, endTime) {

    /**
     * Absolute begin of the current (or next) night window.
     */
    val formatBeginTime: Long
        get() = window(System.currentTimeMillis())?.beginTime ?: beginTime

    val formatEndTime: Long
        get() = window(System.currentTimeMillis())?.endTime ?: endTime

    override fun checkInControl(timeMillis: Long): Boolean = window(timeMillis)?.isEnable(timeMillis) == true

    override fun getForwardMinute(timeMillis: Long, expectMin: Int): Int =
        window(timeMillis)?.getForwardMinute(timeMillis, expectMin) ?: -1

    /**
     * The night window in force at [timeMillis], else the next one; null without a curfew.
     */
    private fun window(timeMillis: Long): TimeControl? {
        val beginOfDay = timeOfDay(beginTime)
        val endOfDay = timeOfDay(endTime)
        if (beginOfDay == endOfDay) return null
        for (day in -1..1) {
            val begin = at(timeMillis, day, beginOfDay)
            // Example with 22:00 to 06:00: at 05:00 the window from yesterday 22:00 to today 06:00
            // is still open and is returned. At 12:00 that one has ended, so today 22:00 to
            // tomorrow 06:00 is returned as the next.
            val end = at(timeMillis, if (endOfDay < beginOfDay) day + 1 else day, endOfDay)
            if (end >= timeMillis) return TimeControl(begin, end)
        }
        return null
    }

    private fun timeOfDay(timeMillis: Long): Long {
        val calendar = Calendar.getInstance().apply { timeInMillis = timeMillis }
        // Millis since local midnight in the default time zone, e.g. 22:00 gives 79,200,000.
        return calendar.timeInMillis - at(timeMillis, 0, 0)
    }

    /**
     * [offset] millis after the start of the day [day] days from [timeMillis]'s.
     */
    private fun at(timeMillis: Long, day: Int, offset: Long): Long {
        val calendar = Calendar.getInstance().apply { timeInMillis = timeMillis }
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        calendar.add(Calendar.DAY_OF_MONTH, day)
        return calendar.timeInMillis + offset
    }

    override fun toString(): String {
        return "NightControl(beginTime=$beginTime, endTime=$endTime)"
    }
}
