/*
 * Starts one of three payment requests for an order number and forwards each outcome to the
 * WechatCallback view: a balance payment, an Alipay order string or WeChat payment data. Every
 * request shows loading on start and hides it on both success and failure. A failed balance
 * payment is reported as a Message through the same showWechatMessage path as success, whereas
 * failed Alipay and WeChat requests call showError.
 */
package com.galnebex.presenter

import com.galnebex.bean.Message
import com.galnebex.bean.Wechat
import com.galnebex.callback.WechatView.WechatCallback
import com.galnebex.module.SubscriberListener
import com.galnebex.module.SubscriberWrapper
import com.galnebex.module.GalnebexRepository
import java.lang.ref.WeakReference

class PaymentPresenter(private val view: WechatCallback) {
    /**
     * Each callback reaches the view only through get(), so its view calls are skipped when that
     * returns null.
     */
    private val viewRef = WeakReference(view)

    fun requestPayment(orderNo: String) {
        // Pays orderNo from the balance (payWithBalance), and the server's reply reaches the view
        // through showWechatMessage.
        GalnebexRepository.payWithBalance(
            SubscriberWrapper(object : SubscriberListener<Message> {
                override fun onStart() {
                    viewRef.get()?.showLoading()
                }

                override fun onNext(t: Message) {
                    viewRef.get()?.hideLoading()
                    viewRef.get()?.showWechatMessage(t)
                }

                override fun onError(e: Throwable) {
                    viewRef.get()?.hideLoading()
                    // The failure is turned into a Message from its text, and a Throwable with a
                    // null message yields the string "null", because toString on a null value
                    // returns that.
                    viewRef.get()?.showWechatMessage(Message(e.message.toString()))
                }
            }), orderNo
        )
    }

    fun requestAlipay(orderNo: String) {
        GalnebexRepository.getAlipayOrder(
            SubscriberWrapper(object : SubscriberListener<String> {
                override fun onStart() {
                    viewRef.get()?.showLoading()
                }

                override fun onNext(t: String) {
                    viewRef.get()?.hideLoading()
                    // The String from getAlipayOrder goes to showAlipayOrder exactly as received,
                    // with no parsing or checking here.
                    viewRef.get()?.showAlipayOrder(t)
                }

                override fun onError(e: Throwable) {
                    viewRef.get()?.hideLoading()
                    viewRef.get()?.showError()
                }
            }), orderNo
        )
    }

    fun requestWechatPay(orderNo: String) {
        GalnebexRepository.getWechatPay(
            SubscriberWrapper(object : SubscriberListener<Wechat> {
                override fun onStart() {
                    viewRef.get()?.showLoading()
                }

                override fun onNext(t: Wechat) {
                    viewRef.get()?.hideLoading()
                    viewRef.get()?.showWechat(t)
                }

                override fun onError(e: Throwable) {
                    viewRef.get()?.hideLoading()
                    viewRef.get()?.showError()
                }
            }), orderNo
        )
    }
}
