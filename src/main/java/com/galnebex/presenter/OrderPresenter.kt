/*
 * Drives the order screens: status updates, per-status counts, paged order and pick-up order
 * lists, order detail and order submission. Each one sends a SubscriberListener wrapped in
 * SubscriberWrapper to GalnebexRepository. Results go back to OrderView.OrderCallback through a
 * WeakReference that is read in each callback, so a cleared view simply stops receiving updates.
 * Most loads show loading on start and showLoadFailed on error. updateOrderStatus and submitOrder
 * instead hide loading on error, and updateOrderStatus also shows the error text. loadOrders and
 * loadPickUpOrders both deliver through showOrders, and both detail loads deliver through
 * showOrderDetail.
 */
package com.galnebex.presenter

import com.galnebex.bean.Address
import com.galnebex.bean.Invoice
import com.galnebex.bean.Message
import com.galnebex.bean.OrderDetail
import com.galnebex.bean.Orders
import com.galnebex.bean.Quantity
import com.galnebex.bean.Shop
import com.galnebex.bean.SubmitOrder
import com.galnebex.callback.OrderView
import com.galnebex.module.SubscriberListener
import com.galnebex.module.SubscriberWrapper
import com.galnebex.module.GalnebexRepository
import java.lang.ref.WeakReference

class OrderPresenter(view: OrderView.OrderCallback) {

    private var view: OrderView.OrderCallback = view

    private val viewRef = WeakReference<OrderView.OrderCallback>(view)

    /**
     * status is sent unchanged as the new status of order orderno under account. The server reply,
     * or the error text, goes to showOrderMessage.
     */
    fun updateOrderStatus(account: String, orderno: String, status: Int) {
        val subscriber = object : SubscriberListener<Message> {
            override fun onStart() {
                viewRef.get()?.showLoading()
            }

            override fun onError(e: Throwable) {
                // The error text is wrapped in a Message so the view handles failure and success
                // through the same showOrderMessage.
                viewRef.get()?.hideLoading()
                // A failure with no message puts the text "null" into the Message.
                viewRef.get()?.showOrderMessage(Message(e.message.toString()))
            }

            override fun onNext(message: Message) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.showOrderMessage(message)
            }
        }
        GalnebexRepository.updateOrderStatus(
                SubscriberWrapper(subscriber),
                account, orderno, status
        )
    }

    /**
     * Quantities come from getOrderStatusCounts (order counts per status) for the given account.
     */
    fun loadQuantities(account: String) {
        val subscriber = object : SubscriberListener<List<Quantity>> {
            override fun onStart() {
                viewRef.get()?.showLoading()
            }

            override fun onError(e: Throwable) {
                viewRef.get()?.showLoadFailed()
            }

            override fun onNext(quantities: List<Quantity>) {
                viewRef.get()?.hideLoading()
                // toMutableList gives the view its own mutable copy of the counts.
                viewRef.get()?.showQuantities(quantities.toMutableList())
            }
        }

        GalnebexRepository.getOrderStatusCounts(
                SubscriberWrapper(subscriber),
                account
        )
    }

    /**
     * status is passed on as given, and the result is delivered through showOrders, as in
     * loadPickUpOrders.
     */
    fun loadOrders(page: Int, pageSize: Int, account: String, status: Int) {
        val subscriber = object : SubscriberListener<List<Orders>> {
            override fun onStart() {
                viewRef.get()?.showLoading()
            }

            override fun onError(e: Throwable) {
                viewRef.get()?.showLoadFailed()
            }

            override fun onNext(orders: List<Orders>) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.showOrders(orders.toMutableList())
            }
        }
        // page, pageSize and status are passed through without any check, so any paging or range
        // rules belong to the repository.
        GalnebexRepository.getOrders(SubscriberWrapper(subscriber),
                page,
                pageSize,
                account,
                status)
    }

    fun loadPickUpOrders(page: Int, pageSize: Int, account: String) {
        val subscriber = object : SubscriberListener<List<Orders>> {
            override fun onStart() {
                viewRef.get()?.showLoading()
            }

            override fun onError(e: Throwable) {
                viewRef.get()?.showLoadFailed()
            }

            override fun onNext(orders: List<Orders>) {
                viewRef.get()?.hideLoading()
                // The pick-up list arrives through the same showOrders as loadOrders, so whatever
                // the view shows last replaces the earlier list.
                viewRef.get()?.showOrders(orders.toMutableList())
            }
        }
        // Status is always 0 here, and the call goes to getPickUpOrders rather than
        // getOrders as in loadOrders.
        GalnebexRepository.getPickUpOrders(SubscriberWrapper(subscriber),
                page,
                pageSize,
                account,
                0)
    }

    /**
     * Fetches the detail of one order, identified by account and orderno, and shows it through
     * showOrderDetail.
     */
    fun loadOrderDetail(account: String, orderno: String) {
        val subscriber = object : SubscriberListener<OrderDetail> {
            override fun onStart() {
                viewRef.get()?.showLoading()
            }

            override fun onError(e: Throwable) {
                viewRef.get()?.showLoadFailed()
            }

            override fun onNext(orderDetail: OrderDetail) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.showOrderDetail(orderDetail)
            }
        }
        GalnebexRepository.getOrderDetail(SubscriberWrapper(subscriber), account, orderno)
    }

    /**
     * address, shop, payment and invoice may be null and are passed on unchanged, with no check made
     * here.
     */
    fun submitOrder(account: String, shopId: Int, address: Address?, shop: Shop?, payment: Int?, invoice: Invoice?) {
        val subscriber = object : SubscriberListener<SubmitOrder> {
            override fun onStart() {
                viewRef.get()?.showLoading()
            }

            override fun onError(e: Throwable) {
                // On error only the loading indicator is hidden. showSubmitResult is called only
                // when a SubmitOrder actually arrives, so the view gets no failure message here.
                viewRef.get()?.hideLoading()
            }

            override fun onNext(submitOrder: SubmitOrder) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.showSubmitResult(submitOrder)
            }
        }
        GalnebexRepository.submitOrder(SubscriberWrapper(subscriber),
                account, shopId, address, shop, payment, invoice)
    }

    /**
     * The request goes to getPickUpOrderDetail, and its OrderDetail result is
     * shown through showOrderDetail, as in loadOrderDetail.
     */
    fun loadPickUpOrderDetail(account: String, orderno: String) {
        val subscriber = object : SubscriberListener<OrderDetail> {
            override fun onStart() {
                viewRef.get()?.showLoading()
            }

            override fun onError(e: Throwable) {
                // The error is also printed to standard output before the view is told that
                // loading failed.
                println(" error " + e.message)
                viewRef.get()?.showLoadFailed()
            }

            override fun onNext(orderDetail: OrderDetail) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.showOrderDetail(orderDetail)
            }
        }
        GalnebexRepository.getPickUpOrderDetail(SubscriberWrapper(subscriber), account, orderno)
    }
}
