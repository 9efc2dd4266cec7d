/*
 * Callback receiving a product verification result or onVerifyFailed, plus loading state.
 */
package com.galnebex.callback

import com.galnebex.bean.VerifyProduct

/**
 * 商品验证 (VerifyProductPresenter).
 */
interface VerifyProductView {

    interface VerifyProductCallback {
        fun showLoading()
        fun hideLoading()
        fun showVerifyResult(t: VerifyProduct)
        fun onVerifyFailed()
    }
}
