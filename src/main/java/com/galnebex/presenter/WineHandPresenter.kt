/*
 * Loads a single WineHand from GalnebexRepository for a view held through a WeakReference, showing
 * loading on start, the result on data and a load error on failure.
 */
package com.galnebex.presenter

import com.galnebex.bean.WineHand
import com.galnebex.callback.WineHandView.WineHandCallback
import com.galnebex.module.SubscriberListener
import com.galnebex.module.SubscriberWrapper
import com.galnebex.module.GalnebexRepository

import java.lang.ref.WeakReference

class WineHandPresenter(view: WineHandCallback) {
    private var view: WineHandCallback = view
    private val viewRef = WeakReference<WineHandCallback>(view)

    fun getWineHand() {
        GalnebexRepository.getWineHand(SubscriberWrapper(object : SubscriberListener<WineHand> {
            override fun onStart() {
                viewRef.get()?.showLoading()
            }

            // Here the result is shown before loading is hidden, the reverse of the order used in
            // WalletPresenter.
            override fun onNext(t: WineHand) {
                viewRef.get()?.showWineHand(t)
                viewRef.get()?.hideLoading()
            }

            override fun onError(e: Throwable) {
                viewRef.get()?.showLoadError()
            }

        }))
    }
}
