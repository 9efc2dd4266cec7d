/*
 * Callback receiving the one-key wine picks, plus loading state and a load failure.
 */
package com.galnebex.callback

import com.galnebex.bean.OneKey

/**
 * 一键选酒 (OneKeyPresenter).
 */
interface OneKeyView {

    interface OneKeyCallback {
        fun showLoading()
        fun hideLoading()
        fun showLoadFailed()
        fun showOneKeys(t: MutableList<OneKey>)
    }
}
