package com.galnebex.callback

import com.galnebex.bean.Message

/**
 * 短信验证码、注册 (RegisterPresenter).
 */
interface MessageView {

    interface MessageCallback {
        fun showLoading()
        fun hideLoading()
        /** The verification code request failed. */
        fun onEmpty()
        fun showMessageResult(msg: Message)
        fun showError(msg: String)
    }
}
