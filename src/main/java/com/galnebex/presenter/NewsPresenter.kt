/*
 * Fetches a page of news or a single article through GalnebexRepository and turns each listener
 * callback into a call on the NewsCallback view. Both loads follow one pattern: onStart shows
 * loading, onNext hides it and hands over the data, and onError shows a load error without calling
 * hideLoading.
 */
package com.galnebex.presenter

import com.galnebex.bean.News
import com.galnebex.callback.NewsView.NewsCallback
import com.galnebex.module.SubscriberListener
import com.galnebex.module.SubscriberWrapper
import com.galnebex.module.GalnebexRepository
import java.lang.ref.WeakReference

class NewsPresenter(private val view: NewsCallback) {

    /**
     * Callbacks read the view only through get(), so each view call is skipped whenever it returns
     * null.
     */
    private val viewRef = WeakReference(view)

    fun loadNewsList(typeId: Int, page: Int) {
        // typeId and page go to getNews unchanged, and no range check is made here.
        GalnebexRepository.getNews(
            SubscriberWrapper(object : SubscriberListener<List<News>> {
                override fun onStart() {
                    viewRef.get()?.showLoading()
                }

                // A page of three items hides loading and passes a new mutable copy of those three
                // items to showNewsList, while an empty page goes to showLoadError instead.
                override fun onNext(t: List<News>) {
                    viewRef.get()?.hideLoading()
                    // An empty page ends the list: the view steps back from it (no data on page 0).
                    if (t.isEmpty()) viewRef.get()?.showLoadError() else
                    viewRef.get()?.showNewsList(t.toMutableList())
                }

                override fun onError(e: Throwable) {
                    viewRef.get()?.showLoadError()
                }

            }), typeId, page
        )
    }

    fun loadNewsDetail(newsId: Int) {
        GalnebexRepository.getNewsDetail(
            SubscriberWrapper(object : SubscriberListener<News> {
                override fun onStart() {
                    viewRef.get()?.showLoading()
                }

                override fun onNext(t: News) {
                    viewRef.get()?.hideLoading()
                    viewRef.get()?.showNews(t)
                }

                override fun onError(e: Throwable) {
                    viewRef.get()?.showLoadError()
                }
            }), newsId
        )
    }
}
