/*
 * Fetches category data through GalnebexRepository and forwards the results to a
 * CategoryView.ComplexCategoryCallback. Each load method builds an anonymous SubscriberListener,
 * wraps it in a SubscriberWrapper and passes it to one repository call, so the listener's onStart,
 * onNext and onError decide what the view sees. Every view call goes through the weak reference
 * with ?., so it does nothing once that reference has been cleared.
 */
package com.galnebex.presenter

import com.galnebex.bean.Category
import com.galnebex.bean.ComplexCategory
import com.galnebex.bean.ComplexCategoryContent
import com.galnebex.callback.CategoryView
import com.galnebex.module.SubscriberListener
import com.galnebex.module.SubscriberWrapper
import com.galnebex.module.GalnebexRepository
import java.lang.ref.WeakReference

class CategoryPresenter(view: CategoryView.ComplexCategoryCallback) {

    private var view: CategoryView.ComplexCategoryCallback = view

    private val viewRef = WeakReference(this.view)

    /**
     * With isComplex true this fetches a plain category list using parentId and page and ignores
     * complexId; with false it fetches complex content and forwards complexId, which may be null.
     * Both paths show loading on start and show the data before hiding loading. On error they only
     * call showError.
     */
    fun loadCategories(parentId: Int, page: Int, isComplex: Boolean, complexId: Int?) {
        if (isComplex) {
            val listener = object : SubscriberListener<List<Category>> {
                override fun onNext(result: List<Category>) {
                    // Each view call reads viewRef again, so the reference is checked separately
                    // for every call.
                    viewRef.get()?.showCategories(result)
                    viewRef.get()?.hideLoading()
                }

                override fun onStart() {
                    viewRef.get()?.showLoading()
                }

                override fun onError(e: Throwable) {
                    viewRef.get()?.showError()
                }

            }
            GalnebexRepository.getCategories(SubscriberWrapper(listener), parentId, page)
        } else {
            val listener = object : SubscriberListener<ComplexCategoryContent> {
                override fun onStart() {
                    viewRef.get()?.showLoading()
                }

                override fun onNext(result: ComplexCategoryContent) {
                    viewRef.get()?.showComplexCategoryContent(result)
                    viewRef.get()?.hideLoading()
                }

                override fun onError(e: Throwable) {
                    viewRef.get()?.showError()
                }
            }
            GalnebexRepository.getComplexCategoryContent(SubscriberWrapper(listener), parentId, page, complexId)
        }
    }

    /**
     *  获取单品分类的详情
     */
    fun loadComplexCategory(complexId: Int, categoryId: Int) {
        // onStart and onError are empty, so this request shows no loading state and a failure
        // never reaches the view. Only a success calls showComplexCategory.
        val listener = object : SubscriberListener<ComplexCategory> {
            override fun onNext(result: ComplexCategory) {
                viewRef.get()?.showComplexCategory(result)
            }

            override fun onStart() {

            }

            override fun onError(e: Throwable) {

            }

        }
        GalnebexRepository.getComplexCategory(SubscriberWrapper(listener), complexId, categoryId)
    }

}
