/*
 * Builds a JSON object holding the app's package name and hands both to a background disk-I/O
 * task, but only when the external-storage write permission is granted; otherwise nothing happens.
 */
package com.xh.xhcore.common.statistic

import com.google.gson.JsonObject
import com.xh.xhcore.common.base.XhBaseApplication
import com.xh.xhcore.common.util.XHAppUtil
import com.xh.xhcore.common.util.XhPermissionUtil
import kotlin.LazyThreadSafetyMode

class TopAppManager {
    fun updateTopApp() {
        if (XhPermissionUtil.hasPermissions(XhBaseApplication.mContext, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            val json = JsonObject()
            val packageName = XHAppUtil.getPackageName()
            json.addProperty("packageName", packageName)
            ThreadManager.getDISK_IO().execute(TopAppManagerUpdateTask(packageName, json))
        }
    }

    companion object {
        @JvmStatic
        val instance: TopAppManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            TopAppManager()
        }
    }
}
