/*
 * Handles delivery and address screens: each public method loads or changes one kind of delivery
 * data (cities, shipping, delivery detail, addresses, shops) through GalnebexRepository and
 * reports to a DeliveryView.DeliveryCallback. Every method creates its own anonymous
 * SubscriberListener, wraps it in a SubscriberWrapper and makes one repository call. onStart shows
 * loading and onNext hides it before handing over the result. The view is reached only through a
 * WeakReference with ?., so calls after it is cleared are skipped. loadCities, loadPickUpCities,
 * loadDeliveryDetail and loadAddresses report failure with showError, while saveAddress,
 * updateAddress and deleteAddress hide loading and pass the exception text to the same method used
 * on success.
 */
package com.galnebex.presenter

import com.galnebex.bean.Address
import com.galnebex.bean.City
import com.galnebex.bean.DeliveryDetail
import com.galnebex.bean.Message
import com.galnebex.bean.Shop
import com.galnebex.callback.DeliveryView
import com.galnebex.module.HttpResult
import com.galnebex.module.SubscriberListener
import com.galnebex.module.SubscriberWrapper
import com.galnebex.module.GalnebexRepository
import java.lang.ref.WeakReference

class DeliveryPresenter(view: DeliveryView.DeliveryCallback) {

    private var view: DeliveryView.DeliveryCallback = view

    private val viewRef = WeakReference(this.view)

    fun loadCities(parentId: Int) {
        val listener = object : SubscriberListener<HttpResult<List<City>>> {

            override fun onStart() {
                viewRef.get()?.showLoading()
            }

            // Loading is hidden before the cities are shown. The whole HttpResult, not just its
            // list, goes to the view.
            override fun onNext(result: HttpResult<List<City>>) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.showCities(result)
            }

            override fun onError(e: Throwable) {
                viewRef.get()?.showError()
            }
        }
        GalnebexRepository.getCities(SubscriberWrapper(listener), parentId)
    }

    fun loadPickUpCities(parentId: Int) {
        val listener = object : SubscriberListener<HttpResult<List<City>>> {
            override fun onStart() {
                viewRef.get()?.showLoading()
            }

            override fun onNext(result: HttpResult<List<City>>) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.showPickUpCities(result)
            }

            override fun onError(e: Throwable) {
                viewRef.get()?.showError()
            }

        }
        // This uses getPickUpCities, not getCities, and the successful result is handed to
        // showPickUpCities.
        GalnebexRepository.getPickUpCities(SubscriberWrapper(listener), parentId)
    }

    /**
     * Every field is forwarded unchanged to updateShipping, and nullable ones go through as null.
     */
    fun updateShipping(account: String, shopId: Int, shipping: Int?, ps: Int?,
                      sCity: Int?, sCity2: Int?, sCity3: Int?, city: Int?,
                      city2: Int?, city3: Int?, content: String?, mobile: String?,
                      address: String?, postcode: String?) {
        val listener = object : SubscriberListener<Message> {
            override fun onStart() {
                viewRef.get()?.showLoading()
            }

            override fun onNext(result: Message) {
                viewRef.get()?.hideLoading()
                // Only the msg field of the returned Message reaches the view.
                viewRef.get()?.showMessage(result.msg)
            }



            // Loading is not hidden on this path, unlike in the address methods.
            override fun onError(e: Throwable) {
                viewRef.get()?.showError()
                // showError runs first, then the error text is shown ("null" when it has none).
                viewRef.get()?.showMessage(e.message.toString())
            }
        }
        GalnebexRepository.updateShipping(SubscriberWrapper(listener), account, shopId, shipping, ps,
                sCity, sCity2, sCity3, city, city2, city3, content, mobile, address, postcode)
    }

    /**
     * Fetches one delivery record by account and id. A failure only calls showError and does not
     * call hideLoading.
     */
    fun loadDeliveryDetail(account: String, id: Int)  {
        val listener = object : SubscriberListener<DeliveryDetail> {
            override fun onStart() {
                viewRef.get()?.showLoading()
            }

            override fun onNext(result: DeliveryDetail) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.showDeliveryDetail(result)
            }

            override fun onError(e: Throwable) {
                viewRef.get()?.showError()
            }
        }
        GalnebexRepository.getDeliveryDetail(SubscriberWrapper(listener), account, id)
    }

    fun loadAddresses(account: String) {
        val listener = object : SubscriberListener<List<Address>> {
            override fun onStart() {
                viewRef.get()?.showLoading()
            }

            override fun onNext(result: List<Address>) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.showAddresses(result)
            }

            override fun onError(e: Throwable) {
                // The exception message is printed to standard output before the view is told. For
                // an exception without a message the print shows "null".
                println(" e  ${e.message}")
                viewRef.get()?.showError()
            }

        }
        GalnebexRepository.getAddresses(SubscriberWrapper(listener), account)
    }

    /**
     * address must be non-null, since the !! below throws otherwise. It is sent through
     * addAddress (myaddress_add.php).
     */
    fun saveAddress(account: String, address: Address?) {
        val listener = object : SubscriberListener<Message> {
            override fun onStart() {
                viewRef.get()?.showLoading()
            }

            override fun onNext(result: Message) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.showSaveResult(result.msg)
            }

            // A failure goes to showSaveResult with the exception text instead of showError, so
            // the view handles both outcomes in one method. An exception without a message yields
            // the text "null".
            override fun onError(e: Throwable) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.showSaveResult(e.message.toString())
            }
        }
        GalnebexRepository.addAddress(SubscriberWrapper(listener), account, address!!)
    }

    /**
     * Follows the same pattern as saveAddress but reports through showAddressUpdateResult: success
     * passes result.msg and failure passes the exception text.
     */
    fun updateAddress(account: String, address: Address?) {
        val listener = object : SubscriberListener<Message> {
            override fun onStart() {
                viewRef.get()?.showLoading()
            }

            override fun onNext(result: Message) {
               viewRef.get()?.hideLoading()
               viewRef.get()?.showAddressUpdateResult(result.msg)
            }

            override fun onError(e: Throwable) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.showAddressUpdateResult(e.message.toString())
            }
        }
        // Unlike saveAddress, this passes a nullable address on to editAddress without checking it.
        GalnebexRepository.editAddress(SubscriberWrapper(listener), account, address)
    }

    /**
     * Removes the address identified by id under the given account.
     */
    fun deleteAddress(account: String, id: Int) {
        val listener = object : SubscriberListener<Message> {
            override fun onStart() {
                viewRef.get()?.showLoading()
            }

            // Success and failure both reach showAddressDeleteResult. The view can tell them apart
            // only by the text.
            override fun onNext(result: Message) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.showAddressDeleteResult(result.msg)
            }

            override fun onError(e: Throwable) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.showAddressDeleteResult(e.message.toString())
            }
        }
        GalnebexRepository.deleteAddress(SubscriberWrapper(listener), account, id)
    }

    /**
     * Loads the shop list with no arguments. onError only hides loading, so no error is shown on
     * failure and showShops is not called.
     */
    fun loadShops() {
        val listener = object: SubscriberListener<List<Shop>> {
            override fun onStart() {
                viewRef.get()?.showLoading()
            }

            override fun onNext(result: List<Shop>) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.showShops(result)
            }

            override fun onError(e: Throwable) {
                viewRef.get()?.hideLoading()
            }
        }
        GalnebexRepository.getShops(SubscriberWrapper(listener))
    }

}
