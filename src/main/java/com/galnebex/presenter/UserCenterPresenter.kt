/*
 * Drives the user center screen: it loads the summary and bonus data, logs out and claims a bonus,
 * passing results to the PersonCenterCallback view. Only logout shows and hides a loading
 * indicator. The summary and bonus loads do nothing on start or error, so a failed load leaves the
 * view as it was. Logout and claim give the view a Message on both success and failure, building
 * one themselves when the request fails.
 */
package com.galnebex.presenter

import com.galnebex.bean.Bonus
import com.galnebex.bean.Message
import com.galnebex.bean.PersonCenter
import com.galnebex.callback.PersonCenterView.PersonCenterCallback
import com.galnebex.module.AppState
import com.galnebex.module.SubscriberListener
import com.galnebex.module.SubscriberWrapper
import com.galnebex.module.GalnebexRepository
import java.lang.ref.WeakReference

class UserCenterPresenter(private val view: PersonCenterCallback) {
    /**
     * Callbacks reach the view only when get() returns it.
     */
    private val viewRef = WeakReference(view)

    fun loadPersonCenter() {
        GalnebexRepository.getPersonCenter(
            SubscriberWrapper(object : SubscriberListener<PersonCenter> {
                override fun onStart() {

                }

                override fun onNext(t: PersonCenter) {
                    viewRef.get()?.showPersonCenter(t)
                }

                override fun onError(e: Throwable) {

                }
            })
        )
    }

    /**
     * Requires AppState.loginAccount to be set: the !! on the argument throws NullPointerException
     * when it is null, before the repository is called.
     */
    fun logout() {
        GalnebexRepository.logout(
            SubscriberWrapper(object : SubscriberListener<Message> {
                override fun onStart() {
                    viewRef.get()?.showLoading()
                }

                override fun onNext(t: Message) {
                    viewRef.get()?.hideLoading()
                    viewRef.get()?.showActionMessage(t)
                }

                override fun onError(e: Throwable) {
                    viewRef.get()?.hideLoading()
                    // On failure the view still receives a Message, built here rather than taken
                    // from the error, so showActionMessage runs on both paths.
                    viewRef.get()?.showActionMessage(Message(""))
                }
            }), AppState.loginAccount!!
        )
    }

    fun loadBonus() {
        GalnebexRepository.getBonus(
            SubscriberWrapper(object : SubscriberListener<Bonus> {
                override fun onStart() {

                }

                override fun onNext(t: Bonus) {
                    viewRef.get()?.showBonus(t)
                }

                override fun onError(e: Throwable) {

                }
            })
        )
    }

    fun claimBonus() {
        GalnebexRepository.takeBonus(
            SubscriberWrapper(object : SubscriberListener<Message> {
                override fun onStart() {
                }

                override fun onNext(t: Message) {
                    // The server's reply goes to showCenterMessage unchanged, whatever its
                    // content.
                    viewRef.get()?.showCenterMessage(t)
                }

                override fun onError(e: Throwable) {
                    // Every error, whatever the Throwable, is shown as one fixed Message text.
                    viewRef.get()?.showCenterMessage(Message("领取超时"))
                }
            })
        )
    }
}
