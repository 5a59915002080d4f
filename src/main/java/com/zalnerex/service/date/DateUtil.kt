/*
 * Formats epoch millis with the given pattern in the default locale and time zone, building a new
 * formatter on each call.
 */
package com.zalnerex.service.date

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {

    fun timeMillisToString(timeMillis: Long, pattern: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(timeMillis))
}
