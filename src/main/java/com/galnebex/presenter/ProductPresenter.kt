/*
 * Serves the product detail screens: detail, product comments, compare and favourite lists, one
 * account's comments, and the favourite and compare toggles. Each method passes an anonymous
 * SubscriberListener, wrapped in SubscriberWrapper, together with its own arguments to one
 * GalnebexRepository call. Every listener shows loading in onStart. On success it hides loading
 * and then passes the result to the matching view method. The list and detail loads send failures
 * to showLoadError, while the two toggles hide loading and report the exception text through their
 * result method. The only shared state is viewRef, so the methods do not depend on each other.
 */
package com.galnebex.presenter

import com.galnebex.bean.Comment
import com.galnebex.bean.Message
import com.galnebex.bean.Product
import com.galnebex.bean.ProductDetail
import com.galnebex.callback.ProductDetailView
import com.galnebex.module.SubscriberListener
import com.galnebex.module.SubscriberWrapper
import com.galnebex.module.GalnebexRepository
import java.lang.ref.WeakReference

/**
 * 商品
 */
class ProductPresenter(view:ProductDetailView.ProductDetailCallback) {
    private var view=view
    /**
     * Every listener below reaches the view only through this reference, and when get() returns
     * null its calls are skipped.
     */
    private val viewRef=WeakReference(view)

    /**
     * 商品详情
     */
    fun loadProductDetail(account:String?,productId:Int){
        // account may be null and is passed through as is, next to productId.
        GalnebexRepository.getProductDetail(SubscriberWrapper(object :SubscriberListener<ProductDetail>{
            override fun onNext(t: ProductDetail) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.showProductDetail(t)
            }

            // On failure the view only gets showLoadError; the failure's details are not passed
            // on.
            override fun onError(e: Throwable) {
                viewRef.get()?.showLoadError()
            }

            override fun onStart() {
                viewRef.get()?.showLoading()
            }
        }),account,productId)
    }
    /**
     * 评论
     */
    fun loadComments(productId:Int,page:Int,pageSize:Int){
        // productId is an Int here, and no account is sent, unlike the other calls; all three values
        // go to getComments unchanged.
        GalnebexRepository.getComments(SubscriberWrapper(object :SubscriberListener<List<Comment>>{
            // Product comments go to showComments, while loadAccountComments further down uses
            // showMoreComments.
            override fun onNext(t: List<Comment>) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.showComments(t)
            }

            override fun onError(e: Throwable) {
                viewRef.get()?.showLoadError()
            }

            override fun onStart() {
                viewRef.get()?.showLoading()
            }
        }),productId,page,pageSize)
    }

    /**
     * Sends the account, product and action string as they are, and returns the server's text to
     * the view.
     */
    fun toggleFavorite(account:String,productId:Int,action:String){
        // Both outcomes end in showFavoriteResult: the server's msg on onNext and the exception
        // message on onError.
        GalnebexRepository.toggleFavorite(SubscriberWrapper(object:SubscriberListener<Message>{
            override fun onNext(t: Message) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.showFavoriteResult(t.msg)
            }

            override fun onError(e: Throwable) {
                viewRef.get()?.hideLoading()
                // toString() on a null exception message gives the text "null", so the view always
                // receives a non-null string.
                viewRef.get()?.showFavoriteResult(e.message.toString())
            }

            override fun onStart() {
                viewRef.get()?.showLoading()
            }
        }),account,productId,action)
    }

    /**
     * 对当前商品 的对比
     */
    fun toggleCompare(account: String, productId: Int, action: String) {
        // Follows the toggleFavorite pattern but reports through showCompareResult; account,
        // productId and action go to toggleCompare (bjpro.php, the compare list) unchanged.
        GalnebexRepository.toggleCompare(SubscriberWrapper(object :SubscriberListener<Message>{
            // The server's msg field is what the view receives on success.
            override fun onNext(t: Message) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.showCompareResult(t.msg)
            }

            override fun onError(e: Throwable) {
                viewRef.get()?.hideLoading()
                // As in toggleFavorite, a failure with no message shows the text "null".
                viewRef.get()?.showCompareResult(e.message.toString())
            }

            override fun onStart() {
                viewRef.get()?.showLoading()
            }
        }),account,productId,action)
    }
    /**
     * 对比
     */
    fun loadCompareProducts(account:String,page:Int,pageSize:Int){
        // The compare list (bjpro_list.php) is shown through showCompareProducts.
        GalnebexRepository.getCompareProducts(SubscriberWrapper(object :SubscriberListener<List<Product>>{
            // The compare list page is delivered as is; page and pageSize are not checked here.
            override fun onNext(t: List<Product>) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.showCompareProducts(t)
            }

            override fun onError(e: Throwable) {
                viewRef.get()?.showLoadError()
            }

            override fun onStart() {
                viewRef.get()?.showLoading()
            }
        }),account,page,pageSize)
    }

    /**
     * account, page and pageSize go to getFavoriteProducts unchanged.
     */
    fun loadFavoriteProducts(account:String,page:Int,pageSize:Int){
        // Favourite products are shown through showFavoriteProducts.
        GalnebexRepository.getFavoriteProducts(SubscriberWrapper(object :SubscriberListener<List<Product>>{
            override fun onNext(t: List<Product>) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.showFavoriteProducts(t)
            }

            override fun onError(e: Throwable) {
                viewRef.get()?.showLoadError()
            }

            override fun onStart() {
                viewRef.get()?.showLoading()
            }
        }),account,page,pageSize)
    }

    /**
     * Loads a page of comments for one account rather than for one product.
     */
    fun loadAccountComments(account:String,page:Int,pageSize:Int){
        GalnebexRepository.getUserComments(SubscriberWrapper(object :SubscriberListener<List<Comment>>{
            override fun onNext(t: List<Comment>) {
                viewRef.get()?.hideLoading()
                // This is the same view method name as in the other list loads, but it uses
                // showMoreComments rather than showComments.
                viewRef.get()?.showMoreComments(t)
            }

            override fun onError(e: Throwable) {
                viewRef.get()?.showLoadError()
            }

            override fun onStart() {
                viewRef.get()?.showLoading()
            }
        }),account,page,pageSize)
    }
}
