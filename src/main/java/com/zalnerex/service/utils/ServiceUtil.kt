/*
 * Looks up an installed app's label through the PackageManager with no extra flags; only the
 * not-found case is caught and turned into null.
 */
package com.zalnerex.service.utils

import android.content.Context
import android.content.pm.PackageManager

object ServiceUtil {

    /**
     * The app's label, or null when it is not installed.
     */
    fun getAppName(context: Context, packageName: String): String? = try {
        val packageManager = context.packageManager
        packageManager.getApplicationInfo(packageName, 0).loadLabel(packageManager).toString()
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}
