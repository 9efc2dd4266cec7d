package com.galnebex.callback

import com.galnebex.bean.Message
import com.galnebex.bean.Wechat

/**
 * 支付 (PaymentPresenter): balance, Alipay and WeChat Pay.
 */
interface WechatView {

    interface WechatCallback {
        fun showLoading()
        fun hideLoading()
        /** The Alipay or WeChat Pay request failed. */
        fun showError()
        /** Reply of the balance payment. */
        fun showWechatMessage(msg: Message)
        /** Carries the signed Alipay order string, not an error. */
        fun showAlipayOrder(string: String)
        fun showWechat(wechat: Wechat)
    }
}
