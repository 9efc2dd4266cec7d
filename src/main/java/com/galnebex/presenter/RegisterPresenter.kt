/*
 * Handles the SMS code request and the register or login submission. Each call goes to
 * GalnebexRepository through a SubscriberWrapper listener that reports to the MessageView callback
 * via viewRef.
 */
package com.galnebex.presenter

import com.galnebex.bean.Message
import com.galnebex.callback.MessageView
import com.galnebex.module.SubscriberListener
import com.galnebex.module.SubscriberWrapper
import com.galnebex.module.GalnebexRepository
import java.lang.ref.WeakReference

/**
 * 登录 注册 业务处理
 */
class RegisterPresenter(view:MessageView.MessageCallback) {
    private var view=view
    private val viewRef=WeakReference(view)



    /**
     * 请求验证码
     */
    fun sendVerificationCode(account:String){
        // Requesting a code shows no loading state, because onStart below is empty.
        GalnebexRepository.sendSmsCode(SubscriberWrapper(object : SubscriberListener<Message>{
            override fun onNext(t: Message) {
                viewRef.get()?.showMessageResult(t)
            }

            // onEmpty runs first, then the exception text is wrapped in a Message, so the view
            // gets the same type on success and failure.
            override fun onError(e: Throwable) {
                viewRef.get()?.onEmpty()
                viewRef.get()?.showMessageResult(Message(e.message.toString()))
            }

            override fun onStart() {

            }
        }), account)
    }
    /**
     * 请求登录注册
     */
    fun register(account:String,pwd:String,code:String){
        // Success and failure both end in showError, with either the server's msg or the exception
        // text, and loading is hidden after the message is shown.
        GalnebexRepository.register(SubscriberWrapper(object :SubscriberListener<Message>{
            override fun onNext(t: Message) {
                viewRef.get()?.showError(t.msg)
                viewRef.get()?.hideLoading()
            }

            override fun onError(e: Throwable) {
                viewRef.get()?.showError(e.message.toString())
                viewRef.get()?.hideLoading()
            }

            override fun onStart() {
                viewRef.get()?.showLoading()
            }
        }),account,pwd,code)

    }

}
