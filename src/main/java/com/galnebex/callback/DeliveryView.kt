/*
 * Callback for delivery and address work: it receives city lists, delivery details, shops and
 * addresses, plus a text reply for each address save, update and delete.
 */
package com.galnebex.callback

import com.galnebex.bean.Address
import com.galnebex.bean.City
import com.galnebex.bean.DeliveryDetail
import com.galnebex.bean.Shop
import com.galnebex.module.HttpResult

/**
 * 配送、地址 (DeliveryPresenter).
 */
interface DeliveryView {

    interface DeliveryCallback {
        fun showLoading()
        fun hideLoading()
        /** A request failed; nothing else reaches the view. */
        fun showError()
        /**
         * Cities come wrapped in HttpResult, so the screen receives the whole reply rather than
         * just the list.
         */
        fun showCities(t: HttpResult<List<City>>)
        /** Pick-up (city2) regions. */
        fun showPickUpCities(t: HttpResult<List<City>>)
        fun showMessage(s: String)
        fun showDeliveryDetail(t: DeliveryDetail)
        fun showAddresses(address: List<Address>)
        fun showSaveResult(s: String)
        fun showAddressUpdateResult(s: String)
        fun showAddressDeleteResult(s: String)
        fun showShops(list: List<Shop>)
    }
}
