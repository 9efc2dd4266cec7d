/*
 * Lists posts of one type in a swipe-to-refresh recycler, fetched page by page through
 * NewsPresenter, which reports back through the NewsView.NewsCallback methods. initViews sets the
 * title and makes the first request, then wires refresh, load-more and empty-view retry, each
 * calling loadNewsList with typeId and a page. Results land in showNewsList, which merges them
 * into newsList, sorts them and hands the whole list to the adapter. showLoadError and the loading
 * hooks switch the empty view or roll back currentPage, depending on whether a load-more is
 * running.
 */
package com.galnebex

import android.content.Context
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.heaven7.adapter.QuickRecycleViewAdapter
import com.heaven7.core.util.ViewHelper
import com.galnebex.base.BaseActivity
import com.galnebex.bean.News
import com.galnebex.callback.NewsView
import com.galnebex.controls.CustomEmptyView
import com.galnebex.controls.LoadSwipeRefreshLayout
import com.galnebex.presenter.NewsPresenter
import kotlinx.android.synthetic.main.activity_post_list.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * Shows one post type chosen by typeId; pages are tracked in currentPage, raised on load-more and
 * lowered again when that page is empty.
 */
class PostListActivity : BaseActivity(), NewsView.NewsCallback {

    /**
     * Read from the intent's "typeId" extra in initViews, falling back to 1; only this class can
     * change it.
     */
    var typeId = 1
        private set

    /**
     * Holds every row loaded so far; it is a var because showNewsList replaces it with a sorted
     * copy.
     */
    private var newsList = mutableListOf<News>()

    private val presenter by lazy { NewsPresenter(this) }

    private val adapter by lazy {
        object : QuickRecycleViewAdapter<News>(R.layout.item_postlist, newsList) {
            override fun onBindData(context: Context?, position: Int, news: News?, viewType: Int, holder: ViewHelper?) {

                // Each row shows subject and indate; tapping it opens PostDetailActivity with the
                // row's news_id under the "newsId" key, using the push-left animations.
                holder?.setText(R.id.tv_item_postlist_title, news?.subject)?.setText(R.id.tv_item_postlist_date, news?.indate)?.setRootOnClickListener(fun(view: View) {
                    startActivity<PostDetailActivity>("newsId" to news?.news_id!!)
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                })
            }


        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentView(R.layout.activity_post_list)
    }

    override fun initViews() {
        // Only types 1, 17, 31 and 32 set a toolbar title; any other id leaves the title as it
        // was.
        typeId = intent.getIntExtra("typeId", 1)
        when (typeId) {
            1 -> toolbar.title = getString(R.string.media_focus)
            17 -> toolbar.title = getString(R.string.recruitment_excellence)
            31 -> toolbar.title = getString(R.string.business_cooperation)
            32 -> toolbar.title = getString(R.string.wine_union)
        }

        presenter.loadNewsList(typeId, currentPage)

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerview_postList.layoutManager = layoutManager
        recyclerview_postList.addItemDecoration(DividerItemDecoration(this, layoutManager.orientation))
        recyclerview_postList.adapter = adapter

        swiperefreshlayout_postList.setCanRefresh(true)
        swiperefreshlayout_postList.setCanLoad(true)
        swiperefreshlayout_postList.setAdapter(adapter, recyclerview_postList)

        swiperefreshlayout_postList.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // A pull-to-refresh starts again from page 0, in place of the rows shown.
                currentPage = 0
                newsList.clear()
                presenter.loadNewsList(typeId, 0)

            }
        })

        swiperefreshlayout_postList.setLoadListener(object : LoadSwipeRefreshLayout.LoadListener {
            override fun onLoadMore() {
                // Moves to the next page before the request; showLoadError undoes this if that
                // page is empty.
                currentPage += 1
                presenter.loadNewsList(typeId, currentPage)
            }
        })

        // Retrying from the empty view asks for currentPage again without changing it.
        emptyview_postList.setRefreshListener(object : CustomEmptyView.RefreshListener {
            override fun onRefresh() {
                presenter.loadNewsList(typeId, currentPage)
            }
        })
    }

    override fun showLoading() {
        // The full-screen progress state shows only while no rows exist and no load-more is
        // running, so a load-more never covers the list.
        if (newsList.isEmpty() && !swiperefreshlayout_postList.loading)
            emptyview_postList.setInProgress()
    }

    override fun hideLoading() {
        if (newsList.isEmpty())
            emptyview_postList.setNormalVisible()
    }

    override fun showLoadError() {
        // Outside a load-more, an error shows the no-data state. During a load-more it means the
        // next page had nothing, so currentPage steps back: a load-more that moved it from 1 to 2
        // returns it to 1, and the next load-more asks for page 2 again.
        if (!swiperefreshlayout_postList.loading)
            emptyview_postList.setNoData()
        else {
            currentPage -= 1
            swiperefreshlayout_postList.setRefreshing(false)
            swiperefreshlayout_postList.setLoading(false)
            toast(R.string.no_more_data)
        }
    }

    override fun showNewsList(t: MutableList<News>) {
        // Both spinners stop on any result, even an empty one, which leaves the list unchanged.
        swiperefreshlayout_postList.setRefreshing(false)
        swiperefreshlayout_postList.setLoading(false)

        if (!t.isEmpty()) {
            newsList.addAll(t)
            // newest first
            newsList = newsList.toList().sortedWith(compareByDescending { it.indate }).toMutableList()
            // The adapter was built on the first list object, and newsList now points to a new
            // sorted copy, so replaceAllItems is what passes the merged rows to the adapter.
            adapter.adapterManager?.replaceAllItems(newsList)
        }

    }

    override fun showNews(t: News) {
        TODO("not implemented")
    }

}
