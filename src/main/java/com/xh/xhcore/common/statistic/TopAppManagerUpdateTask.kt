/*
 * Writes the given JSON to xh/topApp.json under external storage, replacing any earlier content
 * and creating missing directories first. Any failure, such as a missing storage permission, is
 * only logged together with the package name.
 */
package com.xh.xhcore.common.statistic

import android.os.Environment
import com.google.gson.JsonObject
import com.xh.xhcore.common.http.strategy.LogUtils
import java.io.File

/**
 * Writes the app now on top to the file on external storage that the platform's other apps read.
 */
class TopAppManagerUpdateTask(private val packageName: String, private val json: JsonObject) : Runnable {

    override fun run() {
        try {
            val file = topAppFile()
            // The result of mkdirs is not checked. If the directory cannot be made, writeText
            // throws and the catch logs it.
            file.parentFile?.mkdirs()
            file.writeText(json.toString())
        } catch (e: Exception) {
            LogUtils.d("TopAppManager", "update $packageName failed: ${e.message}")
        }
    }

    companion object {
        @JvmStatic
        fun topAppFile() = File(Environment.getExternalStorageDirectory(), "xh/topApp.json")
    }
}
