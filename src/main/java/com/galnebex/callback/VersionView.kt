package com.galnebex.callback

import com.galnebex.bean.Message
import com.galnebex.bean.Version

/**
 * 版本检查及安装上报 (VersionPresenter).
 */
interface VersionView {

    interface VersionCallback {
        fun showLoading()
        fun hideLoading()
        /** The version request failed; loading is over. */
        fun onNavigateToMain()
        fun showVersion(version: Version)
        fun showVersionMessage(msg: Message)
    }
}
