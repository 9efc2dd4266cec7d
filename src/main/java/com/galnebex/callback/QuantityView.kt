/*
 * Callback for the shopping cart: it receives the cart's products and its quantity, plus a text
 * reply for each quantity change, add, removal and selection.
 */
package com.galnebex.callback

import com.galnebex.bean.Product
import com.galnebex.bean.Quantity

/**
 * 购物车 (CartPresenter).
 */
interface QuantityView {

    interface QuantityCallback {
        fun showLoading()
        fun hideLoading()
        fun showError()
        fun showCartProducts(list: MutableList<Product>)
        fun showQuantity(quantity: Quantity)
        fun showQuantityResult(s: String)
        fun showAddToCartResult(s: String)
        fun showRemoveItemsResult(s: String)
        fun showSelectItemsResult(s: String)
    }
}
