package com.galnebex.date

import android.content.Context
import android.net.ConnectivityManager

/**
 * 网络状态.
 */
class ChannelUtil {
    companion object networkUtils {
        /** The kind of the active network ("WIFI", "MOBILE", ...), or null when none is connected. */
        fun getNetworkStatus(context: Context): String? {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = manager.activeNetworkInfo
            return if (info != null && info.isConnected) info.typeName else null
        }
    }
}
