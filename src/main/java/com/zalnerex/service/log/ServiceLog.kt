/*
 * Passes tags and messages straight to android.util.Log at info, debug and warn level.
 */
package com.zalnerex.service.log

import android.util.Log

object ServiceLog {

    fun i(tag: String, msg: String) = Log.i(tag, msg)

    fun d(tag: String, msg: String) = Log.d(tag, msg)

    fun w(tag: String, msg: String) = Log.w(tag, msg)
}
