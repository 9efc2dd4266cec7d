/*
 * Connects the cart screen to GalnebexRepository. Each public method builds a SubscriberListener,
 * wraps it in a SubscriberWrapper and passes it to one repository call. The listener's onStart,
 * onNext and onError then send loading state, results or error text to the QuantityCallback view.
 * Every view call goes through viewRef.get()?, so it is skipped when get() returns null. Requests
 * share nothing except that view reference, so they can be called in any order.
 */
package com.galnebex.presenter

import com.galnebex.base.BaseEvent
import com.galnebex.bean.Message
import com.galnebex.bean.Product
import com.galnebex.bean.Quantity
import com.galnebex.callback.QuantityView.QuantityCallback
import com.galnebex.module.EventBus
import com.galnebex.module.SubscriberListener
import com.galnebex.module.SubscriberWrapper
import com.galnebex.module.GalnebexRepository
import java.lang.ref.WeakReference

class CartPresenter(view: QuantityCallback) {

    private var view: QuantityCallback = view
    /**
     * The listeners read this on each callback rather than capturing the view directly, so a
     * cleared reference turns every view update into a no-op.
     */
    private val viewRef = WeakReference(view)

    fun loadCart(account: String, shopId: Int) {
        val subscriber = object : SubscriberListener<List<Product>> {
            override fun onStart() {
                viewRef.get()?.showLoading()
            }

            override fun onNext(t: List<Product>) {
                viewRef.get()?.hideLoading()
                // toMutableList hands the view a new list, so the view can change it without
                // touching the repository's result.
                viewRef.get()?.showCartProducts(t.toMutableList())
            }

            override fun onError(e: Throwable) {
                viewRef.get()?.showError()
            }

        }

        GalnebexRepository.getCart(SubscriberWrapper(subscriber), account, shopId)
    }

    fun loadQuantity(account: String) {
        val subscriber = object : SubscriberListener<Quantity> {
            override fun onNext(t: Quantity) {
                viewRef.get()?.showQuantity(t)
            }

            // Quantity failures and start are ignored: no loading indicator is shown and the view
            // is not told.
            override fun onError(e: Throwable) {}

            override fun onStart() {
            }
        }

        GalnebexRepository.getQuantity(SubscriberWrapper(subscriber), account)
    }

    fun updateQuantity(account: String, orderId:Int?,quantity:Int) {
        val subscriber = object : SubscriberListener<Message> {
            override fun onStart() {
                viewRef.get()?.showLoading()
            }

            override fun onNext(t: Message) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.showQuantityResult(t.msg)
            }

            override fun onError(e: Throwable) {
                viewRef.get()?.hideLoading()
                // If the Throwable has no message, toString on the null message yields the text
                // "null", which is what the view shows.
                viewRef.get()?.showQuantityResult(e.message.toString())
            }

        }

        GalnebexRepository.updateCartQuantity(SubscriberWrapper(subscriber), account,orderId,quantity)
    }

    fun addToCart(account: String, productId: Int, quantity: Int, shopId: Int, spec: Int?, specValue: Int?, unit: Int?) {
        val subscriber = object : SubscriberListener<Message> {
            override fun onStart() {
                viewRef.get()?.showLoading()
            }

            override fun onNext(t: Message) {
                // Event code 109 is posted only when the add succeeds, and before the view is
                // updated; a failure posts nothing.
                EventBus.post(BaseEvent(109, ""))
                viewRef.get()?.hideLoading()
                viewRef.get()?.showAddToCartResult(t.msg)
            }

            override fun onError(e: Throwable) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.showAddToCartResult(e.message.toString())
            }

        }

        GalnebexRepository.addToCart(SubscriberWrapper(subscriber), account, productId, quantity, shopId, spec, specValue, unit)
    }

    /**
     * ids must be non-null and non-empty: null throws NullPointerException at the !! check, and an
     * empty array falls to the else branch, where ids[0] throws ArrayIndexOutOfBoundsException.
     */
    fun selectItems(account: String, ids: Array<String>?) {
        val subscriber = object : SubscriberListener<Message> {
            override fun onStart() {
                viewRef.get()?.showLoading()
            }

            override fun onNext(t: Message) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.showSelectItemsResult(t.msg)
            }

            override fun onError(e: Throwable) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.showSelectItemsResult(e.message.toString())
            }

        }

        // Join the ids into a comma-separated string
        val ids4Request = StringBuilder()
        // Example: ["3","7","9"] takes the loop and gives "3,7,9"; ["5"] takes the else branch and
        // gives "5".
        if (ids?.size!! > 1) {
            var index = 0
            for (id in ids) {
                // index++ compares the old value before incrementing, so only the last element
                // (old index == size - 1) is appended without a trailing comma.
                if (index++ == ids.size - 1) {
                    ids4Request.append(id)
                } else {
                    ids4Request.append(id).append(",")
                }
            }
        } else {
            ids4Request.append(ids[0])
        }

        GalnebexRepository.selectCartItems(SubscriberWrapper(subscriber), account, ids4Request.toString())
    }

    /**
     * Same precondition and joining as selectItems: ids must be non-null and non-empty.
     */
    fun removeItems(account: String, ids: Array<String>?) {
        val subscriber = object : SubscriberListener<Message> {
            override fun onStart() {
                viewRef.get()?.showLoading()
            }

            override fun onNext(t: Message) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.showRemoveItemsResult(t.msg)
            }

            override fun onError(e: Throwable) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.showRemoveItemsResult(e.message.toString())
            }

        }

        // Join the ids into a comma-separated string
        val ids4Request = StringBuilder()
        if (ids?.size!! > 1) {
            var index = 0
            for (id in ids) {
                if (index++ == ids.size - 1) {
                    ids4Request.append(id)
                } else {
                    ids4Request.append(id).append(",")
                }
            }
        } else {
            ids4Request.append(ids[0])
        }

        // The repository gets the ids as one joined string, not as the array.
        GalnebexRepository.deleteCartItem(SubscriberWrapper(subscriber), account, ids4Request.toString())
    }
}
