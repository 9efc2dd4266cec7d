/*
 * Shows the members recommended under the logged-in account, one page at a time, in a list with
 * pull-to-load paging. initViews builds the adapter over recommendMembers and asks
 * RecommendPresenter for a page. The presenter answers through the RecommendCallback methods. Each
 * page received is appended and deduplicated, and a failed load rolls currentPage back.
 */
package com.galnebex

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.heaven7.adapter.QuickRecycleViewAdapter
import com.heaven7.core.util.ViewHelper
import com.galnebex.base.BaseActivity
import com.galnebex.bean.RecommendMember
import com.galnebex.bean.Result
import com.galnebex.callback.RecommendView
import com.galnebex.controls.CustomEmptyView
import com.galnebex.controls.LoadSwipeRefreshLayout
import com.galnebex.module.AppState
import com.galnebex.presenter.RecommendPresenter
import kotlinx.android.synthetic.main.activity_recommend.*

class RecommendActivity : BaseActivity(),RecommendView.RecommendCallback{


    // Holds every member received so far across pages; null until initViews creates it, and
    // replaced by a deduplicated copy after each page.
    private var recommendMembers: MutableList<RecommendMember>? = null
    private var adapter: QuickRecycleViewAdapter<RecommendMember>? = null

    // Created on first use, which is the first load request in initViews.
    private val presenter: RecommendPresenter by lazy {
        RecommendPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentView(R.layout.activity_recommend)
    }

    override fun initViews() {
        toolbar.setTitle(getString(R.string.recommend_member))
        recommendMembers = ArrayList()
        // Each row shows account, name and entry date after localized labels; the qualifications
        // text is shown without a label.
        adapter = object : QuickRecycleViewAdapter<RecommendMember>(R.layout.item_recommend, recommendMembers) {
            override fun onBindData(ctx: Context?, position: Int, item: RecommendMember?, viewType: Int, helper: ViewHelper?) {
                helper?.setText(R.id.tv_item_recommend_account, "${this@RecommendActivity.getString(R.string.account)} : ${item?.account}")
                helper?.setText(R.id.tv_item_recommend_name, "${this@RecommendActivity.getString(R.string.name)} : ${item?.memberName}")
                helper?.setText(R.id.tv_item_recommend_date, "${this@RecommendActivity.getString(R.string.entry_date)} : ${item?.opdt}")
                helper?.setText(R.id.tv_item_recommend_qualifications, item?.classX)
            }
        }
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerview_recommend.layoutManager = layoutManager
        recyclerview_recommend.adapter = adapter
        // Throws if AppState.loginAccount is null; the first request uses the current value of currentPage.
        presenter.loadRecommendPage(AppState.loginAccount!!, currentPage)
        swiperefreshlayout_recommend.setCanLoad(true)
        swiperefreshlayout_recommend.setAdapter(adapter!!,recyclerview_recommend)
        swiperefreshlayout_recommend.setLoadListener(object : LoadSwipeRefreshLayout.LoadListener {
            override fun onLoadMore() {
                // Advances before requesting; showLoadFailed undoes this step if the request
                // fails.
                currentPage++
                presenter.loadRecommendPage(AppState.loginAccount!!, currentPage)
            }
        })
        emptyview_recommend.setRefreshListener(object : CustomEmptyView.RefreshListener {
            override fun onRefresh() {
                // Retries the current page without changing currentPage.
                presenter.loadRecommendPage(AppState.loginAccount!!, currentPage)
            }
        })
    }

    override fun showResult(result: Result) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showRecommendMembers(t: List<RecommendMember>) {
        adapter?.adapterManager?.replaceAllItems(recommendMembers)
        swiperefreshlayout_recommend.setRefreshing(false)
        swiperefreshlayout_recommend.setLoading(false)
        // Appending and then calling distinct keeps the first occurrence of each member, as judged
        // by RecommendMember's equals, so a row repeated on a later page stays where it first
        // appeared.
        recommendMembers?.addAll(t)
        // drop duplicates after appending the new page
        recommendMembers = recommendMembers?.distinct()?.toMutableList()
        adapter?.adapterManager?.replaceAllItems(recommendMembers)
    }

    override fun showLoading() {
        // Progress is shown only while nothing is listed, so loading later pages leaves existing
        // rows visible; the !! requires initViews to have run first.
        if (recommendMembers!!.isEmpty()){
            emptyview_recommend.setInProgress()
        }
    }

    override fun hideLoading() {
        emptyview_recommend.setNormalVisible()
    }

    override fun showLoadFailed() {
        swiperefreshlayout_recommend.setRefreshing(false)
        swiperefreshlayout_recommend.setLoading(false)
        // Example: a failed load-more for page 3 sets currentPage back to 2, so the next load-more
        // asks for 3 again. At zero nothing is rolled back, and the empty view shows its no-data
        // state instead.
        if (currentPage > 0) {
            currentPage--
        } else {
            emptyview_recommend.setNoData()
        }
    }
}
