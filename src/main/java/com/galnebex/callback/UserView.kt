package com.galnebex.callback

import com.galnebex.bean.User

/**
 * 登录、注销、找回密码 (LoginPresenter).
 */
interface UserView {

    interface UserCallback {
        fun showLoading()
        fun hideLoading()
        /** The request failed: loading is over and no user came back. */
        fun dismissLoading()
        fun showLoginError(s: String)
        fun showUser(user: User)
        fun showLogoutResult(s: String)
        fun showUserMessage(s: String)
    }
}
