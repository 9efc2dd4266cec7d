package com.galnebex.date

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

/**
 * 应用及设备信息.
 */
class AppUtils {
    companion object packageUtil {
        /** This app's package information, or null when the package manager does not know it. */
        fun getPackageInfo(context: Context): PackageInfo? =
                try {
                    context.packageManager.getPackageInfo(context.packageName, 0)
                } catch (e: PackageManager.NameNotFoundException) {
                    null
                }

        /** Maker, device and screen size, e.g. "Google sailfish 1080x1920". */
        fun getDeviceInfo(context: Context): String {
            val metrics = context.resources.displayMetrics
            return "${Build.MANUFACTURER} ${Build.DEVICE} ${metrics.widthPixels}x${metrics.heightPixels}"
        }
    }
}
