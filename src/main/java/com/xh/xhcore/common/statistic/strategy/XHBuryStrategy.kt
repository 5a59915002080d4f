/*
 * Keeps an append-only event log in the app's files directory. init fixes the file. Each bury
 * serialises the name, the properties and the current millisecond time with Gson and appends them
 * as one line, on the calling thread.
 */
package com.xh.xhcore.common.statistic.strategy

import android.content.Context
import com.google.gson.Gson
import com.xh.xhcore.common.statistic.BuryEvent
import java.io.File

/**
 * Records each event as a JSON line (name, properties, time) in the app's files dir.
 */
class XHBuryStrategy : IBuryStrategy<XHBuryConfig> {

    private var file: File? = null

    override fun init(context: Context, buryConfig: IBuryConfig) {
        file = File(context.filesDir, FILE_NAME)
    }

    override fun bury(eventName: String, properties: Map<String, Any>) {
        // Example: ("open", empty map) becomes {"name":"open","properties":{},"time":<now>},
        // followed by a newline.
        val line = Gson().toJson(mapOf("name" to eventName, "properties" to properties, "time" to System.currentTimeMillis()))
        // Events buried before init have nowhere to go.
        file?.appendText(line + "\n")
    }

    override fun bury(buryEvent: BuryEvent?) {
        buryEvent?.let { bury(it.eventName, it.properties) }
    }

    companion object {
        const val FILE_NAME = "xh_bury_events.log"
    }
}
