/*
 * Callback for order work: counts per status, order lists, one order's detail, a message reply and
 * the submit result. PersonCenterFragment implements it only for the counts and leaves the other
 * replies empty.
 */
package com.galnebex.callback

import com.galnebex.bean.Message
import com.galnebex.bean.OrderDetail
import com.galnebex.bean.Orders
import com.galnebex.bean.Quantity
import com.galnebex.bean.SubmitOrder

/**
 * 订单 (OrderPresenter).
 */
interface OrderView {

    interface OrderCallback {
        fun showLoading()
        fun hideLoading()
        fun showLoadFailed()
        fun showOrderMessage(message: Message)
        fun showQuantities(list: MutableList<Quantity>)
        fun showOrders(list: MutableList<Orders>)
        fun showOrderDetail(orderDetail: OrderDetail)
        fun showSubmitResult(submitOrder: SubmitOrder)
    }
}
