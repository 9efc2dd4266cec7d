/*
 * Callback receiving the wine-hand data, plus loading state and load errors.
 */
package com.galnebex.callback

import com.galnebex.bean.WineHand

/**
 * 酒手 (WineHandPresenter).
 */
interface WineHandView {

    interface WineHandCallback {
        fun showLoading()
        fun hideLoading()
        fun showLoadError()
        fun showWineHand(wineHand: WineHand)
    }
}
