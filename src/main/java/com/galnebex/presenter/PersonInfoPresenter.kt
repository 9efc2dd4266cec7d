/*
 * Loads a person's profile by account, saves edits to it and changes the password, each through
 * GalnebexRepository, and reports the results to the PersonInfoCallback view. Each request shows
 * loading on start and hides it on success. A failed update or password change also hides loading
 * and passes the error text as its result, while a failed load prints the error and shows a load
 * error. Update and password results reach the view as plain strings taken from Message.msg or
 * from the exception message.
 */
package com.galnebex.presenter

import com.galnebex.bean.Message
import com.galnebex.bean.PersonInfo
import com.galnebex.callback.PersonInfoView.PersonInfoCallback
import com.galnebex.module.SubscriberListener
import com.galnebex.module.SubscriberWrapper
import com.galnebex.module.GalnebexRepository
import java.lang.ref.WeakReference

class PersonInfoPresenter(private var view: PersonInfoCallback) {

    /**
     * view is a var, but this reference is taken once at construction, so assigning a new view
     * later would not change where callbacks go.
     */
    private val viewRef = WeakReference(view)

    fun loadPersonInfo(account: String) {
        GalnebexRepository.getPersonInfo(
            SubscriberWrapper(object : SubscriberListener<PersonInfo> {
                override fun onStart() {
                    viewRef.get()?.showLoading()
                }

                override fun onNext(t: PersonInfo) {
                    viewRef.get()?.hideLoading()
                    viewRef.get()?.showPersonInfo(t)
                }

                override fun onError(e: Throwable) {
                    // The error text goes only to standard output, and the view gets no detail
                    // beyond showLoadError.
                    println(" error " + e.message)
                    viewRef.get()?.showLoadError()
                }
            }), account
        )
    }

    fun updatePersonInfo(account: String, personInfo: PersonInfo) {
        GalnebexRepository.updatePersonInfo(
            SubscriberWrapper(object : SubscriberListener<Message> {
                override fun onStart() {
                    viewRef.get()?.showLoading()
                }

                override fun onNext(t: Message) {
                    viewRef.get()?.hideLoading()
                    // Only the msg text of the reply reaches the view, so any other fields of the
                    // Message are dropped here.
                    viewRef.get()?.showUpdateResult(t.msg)
                }

                override fun onError(e: Throwable) {
                    viewRef.get()?.hideLoading()
                    // With a null exception message, toString makes the shown result the literal
                    // text "null".
                    viewRef.get()?.showUpdateResult(e.message.toString())
                }
            }), account, personInfo
        )
    }

    fun changePassword(account: String, oldPwd: String, newPwd: String) {
        GalnebexRepository.changePassword(
            SubscriberWrapper(object : SubscriberListener<Message> {
                override fun onStart() {
                    viewRef.get()?.showLoading()
                }

                override fun onNext(t: Message) {
                    viewRef.get()?.hideLoading()
                    // Both the server reply and the failure message go to showPasswordChangeResult,
                    // whatever the outcome.
                    viewRef.get()?.showPasswordChangeResult(t.msg)
                }

                override fun onError(e: Throwable) {
                    viewRef.get()?.hideLoading()
                    viewRef.get()?.showPasswordChangeResult(e.message.toString())
                }
            }), account, oldPwd, newPwd
        )
    }
}
