/*
 * Loads the list of OneKey items from GalnebexRepository and hands it to
 * OneKeyView.OneKeyCallback. It shows loading on start and showLoadFailed on error, and reads the
 * weakly held view afresh in each callback.
 */
package com.galnebex.presenter

import com.galnebex.bean.OneKey
import com.galnebex.callback.OneKeyView
import com.galnebex.module.SubscriberListener
import com.galnebex.module.SubscriberWrapper
import com.galnebex.module.GalnebexRepository
import java.lang.ref.WeakReference

class OneKeyPresenter(private val view: OneKeyView.OneKeyCallback) {
    private val viewRef = WeakReference<OneKeyView.OneKeyCallback>(view)

    fun loadOneKeys() {
        val subscriber = object : SubscriberListener<List<OneKey>> {
            override fun onStart() {
                viewRef.get()?.showLoading()
            }

            override fun onError(e: Throwable) {
                viewRef.get()?.showLoadFailed()
            }

            override fun onNext(oneKeys: List<OneKey>) {
                viewRef.get()?.hideLoading()
                // toMutableList copies the result into a new mutable list for the view.
                viewRef.get()?.showOneKeys(oneKeys.toMutableList())
            }
        }
        GalnebexRepository.getOneKeys(SubscriberWrapper(subscriber))
    }
}
