/*
 * Loads invite information and pages of recommended members for an account from
 * GalnebexRepository, and shows them on RecommendView.RecommendCallback. loadRecommend only hides
 * loading on error, while loadRecommendPage reports showLoadFailed. The view is held weakly and
 * read afresh in each callback.
 */
package com.galnebex.presenter

import com.galnebex.bean.RecommendMember
import com.galnebex.bean.Result
import com.galnebex.callback.RecommendView
import com.galnebex.module.SubscriberListener
import com.galnebex.module.SubscriberWrapper
import com.galnebex.module.GalnebexRepository
import java.lang.ref.WeakReference

class RecommendPresenter(private val view: RecommendView.RecommendCallback) {
    private val viewRef = WeakReference<RecommendView.RecommendCallback>(view)

    fun loadRecommend(account: String) {
        val subscriber = object : SubscriberListener<Result> {
            override fun onStart() {
                viewRef.get()?.showLoading()
            }

            override fun onError(e: Throwable) {
                viewRef.get()?.hideLoading()
            }

            override fun onNext(result: Result) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.showResult(result)
            }
        }
        // The Result from getInviteInfo is passed to showResult unchanged.
        GalnebexRepository.getInviteInfo(SubscriberWrapper(subscriber), account)
    }

    /**
     * Each call fetches one page. Nothing here tracks the page number, so the caller must advance
     * it between calls.
     */
    fun loadRecommendPage(account: String, page: Int) {
        val subscriber = object : SubscriberListener<List<RecommendMember>> {
            override fun onStart() {
                viewRef.get()?.showLoading()
            }

            override fun onError(e: Throwable) {
                viewRef.get()?.showLoadFailed()
            }

            override fun onNext(recommendMembers: List<RecommendMember>) {
                viewRef.get()?.hideLoading()
                // An empty page ends the list: the view steps back from it (no data on page 0).
                if (recommendMembers.isEmpty()) viewRef.get()?.showLoadFailed() else
                viewRef.get()?.showRecommendMembers(recommendMembers)
            }
        }
        // page is passed unchanged. An empty page and a failed request both end in showLoadFailed,
        // so the view gets the same call in either case.
        GalnebexRepository.getRecommendMembers(SubscriberWrapper(subscriber), account, page)
    }
}
