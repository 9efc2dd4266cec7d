/*
 * Callback receiving the news list or a single news item, plus loading state and load errors.
 */
package com.galnebex.callback

import com.galnebex.bean.News

/**
 * 资讯列表及详情 (NewsPresenter).
 */
interface NewsView {

    interface NewsCallback {
        fun showLoading()
        fun hideLoading()
        fun showLoadError()
        fun showNewsList(t: MutableList<News>)
        fun showNews(t: News)
    }
}
