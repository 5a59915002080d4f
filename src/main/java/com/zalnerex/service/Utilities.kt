/*
 * Finds which of two known platform packages is installed and caches its package name and version
 * code in shared fields for later checks. initPlatformVersion must run first, or
 * isPlatformSupportV2 sees -1 and returns false.
 */
package com.zalnerex.service

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

import com.zalnerex.service.log.ServiceLog

object Utilities {

    const val PLATFORM_STU = "com.xh.zhitongyunstu"

    const val PLATFORM_TCH = "com.xh.zhitongyuntch"

    var platformVersionCode = -1

    var platformPackageName = ""

    fun initPlatformVersion(context: Context) {
        try {
            val packageManager = context.packageManager
            var info: PackageInfo? = null
            try {
                info = packageManager.getPackageInfo(PLATFORM_STU, 0)
            } catch (e: PackageManager.NameNotFoundException) {
            }
            if (info == null) {
                // Reached when the first lookup throws; if this one throws too, the outer catch
                // leaves both fields at their previous values.
                info = packageManager.getPackageInfo(PLATFORM_TCH, 0)
            }
            platformPackageName = info?.packageName ?: PLATFORM_STU
            platformVersionCode = info?.versionCode ?: -1
        } catch (e: PackageManager.NameNotFoundException) {
        }
        ServiceLog.i("Utilities", "platform: $platformPackageName($platformVersionCode)")
    }

    fun isPlatform(context: Context): Boolean {
        return PLATFORM_STU == context.packageName || PLATFORM_TCH == context.packageName
    }

    /**
     * For example, version code 34700 passes and 34699 fails.
     */
    fun isPlatformSupportV2(): Boolean = platformVersionCode >= 34700
}
