/*
 * Holds login and screen data as mutable companion fields that any code can read and replace, plus
 * a temp directory path computed once when the companion is loaded.
 */
package com.galnebex.module

import com.galnebex.bean.User
import com.galnebex.date.FileUtil
import java.io.File

class AppState {
    companion object {
        var token: String? = null
        var screenWidth = 0
        var screenHeight = 0
        var user: User? = null
        var loginAccount: String? = null
        var account: String? = null

        // Method forms of the properties above, for the screens that call them so.
        @JvmName("assignUser") fun setUser(user: User?) { this.user = user }
        @JvmName("assignAccount") fun setAccount(account: String?) { this.account = account }
        @JvmName("assignLoginAccount") fun setLoginAccount(loginAccount: String?) { this.loginAccount = loginAccount }
        @JvmName("loginAccountValue") fun getLoginAccount(): String? = loginAccount

        private val rootDir = FileUtil.getExternalStoragePath()
        /**
         * rootDir is prefixed with no separator added, so it must already end with one for the
         * path to be well-formed.
         */
        val tempDirectory = "${rootDir}vineyarrds${File.separator}temp${File.separator}"
    }
}
