/*
 * Asks GalnebexRepository to verify a product by id and reports the outcome to a
 * VerifyProductCallback view. The view is reached only through viewRef.get()?, so callbacks are
 * skipped when get() returns null.
 */
package com.galnebex.presenter

import com.galnebex.bean.VerifyProduct
import com.galnebex.callback.VerifyProductView.VerifyProductCallback
import com.galnebex.module.SubscriberListener
import com.galnebex.module.SubscriberWrapper
import com.galnebex.module.GalnebexRepository
import java.lang.ref.WeakReference

class VerifyProductPresenter constructor(view: VerifyProductCallback) {

    private val view: VerifyProductCallback = view
    private val viewRef = WeakReference(view)


    fun verifyProduct(id: String) {
        val subscriber = object : SubscriberListener<VerifyProduct> {
            override fun onStart() {
                viewRef.get()?.showLoading()
            }

            // On success, loading is hidden before the VerifyProduct result is passed to the view.
            override fun onNext(t: VerifyProduct) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.showVerifyResult(t)
            }

            // Failure goes to onVerifyFailed, never to showVerifyResult.
            override fun onError(e: Throwable) {
                viewRef.get()?.onVerifyFailed()
            }
        }

        GalnebexRepository.verifyProduct(SubscriberWrapper(subscriber), id)
    }
}
