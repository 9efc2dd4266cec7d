/*
 * Loads the separate sections of the home screen from GalnebexRepository and hands each one to a
 * HomeView.HomeCallback: ads, banners, theme categories, wine kinds, complex info and liked
 * products. Each method is independent: it builds its own SubscriberListener, wraps it in a
 * SubscriberWrapper and makes one repository call, so sections may arrive in any order. Only
 * loadWineKinds drives the loading state. The other methods have empty onStart and onError, so
 * they show nothing before data arrives and nothing on failure.
 */
package com.galnebex.presenter

import com.galnebex.bean.Complex
import com.galnebex.bean.HomeAD
import com.galnebex.bean.HomeCategory
import com.galnebex.bean.HomeWineKind
import com.galnebex.bean.Product
import com.galnebex.callback.HomeView
import com.galnebex.module.SubscriberListener
import com.galnebex.module.SubscriberWrapper
import com.galnebex.module.GalnebexRepository
import java.lang.ref.WeakReference

/**
 * 首页
 * 获取首页广告
 * 获取主题分类
 * 获取单品分类
 * 获取舒适信息
 * 获取商品
 */
class HomePresenter(view: HomeView.HomeCallback) {

    private var view: HomeView.HomeCallback = view

    private val viewRef = WeakReference(this.view)

    fun loadHomeAds() {
        val listener = object : SubscriberListener<List<HomeAD>> {
            override fun onStart() {

            }

            override fun onNext(result: List<HomeAD>) {
                viewRef.get()?.showHomeAds(result)
            }

            override fun onError(e: Throwable) {

            }
        }
        GalnebexRepository.getHomeAds(SubscriberWrapper(listener))
    }

    /**
     * Banners come from getPopupAds, not from getHomeAds, which loadHomeAds uses.
     */
    fun loadHomeBanners() {
        val listener = object : SubscriberListener<List<HomeAD>> {
            override fun onStart() {
            }

            override fun onNext(result: List<HomeAD>) {
                viewRef.get()?.showHomeBanners(result)
            }

            override fun onError(e: Throwable) {
            }
        }
        GalnebexRepository.getPopupAds(SubscriberWrapper(listener))
    }

    //主题分类
    fun loadHomeCategories() {
        val listener = object : SubscriberListener<List<HomeCategory>> {
            override fun onStart() {

            }

            override fun onNext(result: List<HomeCategory>) {
                viewRef.get()?.showHomeCategories(result)

            }

            override fun onError(e: Throwable) {

            }
        }
        GalnebexRepository.getHomeCategories(SubscriberWrapper(listener))
    }

    //单品分类
    fun loadWineKinds(categoryId: Int) {
        val listener = object : SubscriberListener<List<HomeWineKind.ListBean>> {
            override fun onStart() {
                viewRef.get()?.showLoading()
            }

            // The list is always shown first, and then an empty result calls showEmpty instead of
            // hideLoading. For example, zero items gives showWineKinds with an empty list followed
            // by showEmpty, while three items gives showWineKinds followed by hideLoading.
            override fun onNext(result: List<HomeWineKind.ListBean>) {
                viewRef.get()?.showWineKinds(result)
                if (result.isEmpty())
                    viewRef.get()?.showEmpty()
                else
                    viewRef.get()?.hideLoading()
            }

            // A failure only hides loading; no error or empty state is shown.
            override fun onError(e: Throwable) {
                viewRef.get()?.hideLoading()
            }

        }
        GalnebexRepository.getWineKinds(SubscriberWrapper(listener), categoryId)
    }

    fun loadComplexInfo() {
        val listener = object : SubscriberListener<Complex> {
            override fun onStart() {

            }

            override fun onNext(result: Complex) {
                viewRef.get()?.showComplex(result)
            }

            override fun onError(e: Throwable) {
            }
        }
        GalnebexRepository.getComplex(SubscriberWrapper(listener))
    }

    /**
     * shopId, page and pageSize go unchanged to getLikeProducts, and each returned list is handed
     * to showProducts as it is.
     */
    fun loadProducts(shopId: Int, page: Int, pageSize: Int) {
        val listener = object : SubscriberListener<List<Product>> {
             override fun onStart() {
             }

             override fun onNext(result: List<Product>) {
                viewRef.get()?.showProducts(result)

             }

             override fun onError(e: Throwable) {
             }
        }
        GalnebexRepository.getLikeProducts(SubscriberWrapper(listener), shopId, page, pageSize)
    }

}
