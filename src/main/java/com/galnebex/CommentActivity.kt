/*
 * Shows a paged list of comments, either the logged-in account's own (when the wareid extra is
 * missing or 0) or those for one ware id. initViews builds the views and adapter, asks for page 0
 * with 20 items, and wires three triggers: pull-to-refresh reloads page 0, load-more asks for the
 * next page, and the empty view retries the current page. The presenter answers through the
 * callbacks: showComments and showMoreComments merge a page into the comments list and hand a copy
 * to the adapter, while showLoadError stops the swipe indicators and rolls back pageIndex.
 * pageIndex is the shared state that decides whether a result replaces or extends the list.
 */
package com.galnebex

import android.content.Context
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.heaven7.adapter.QuickRecycleViewAdapter
import com.galnebex.base.BaseActivity
import com.galnebex.bean.Comment
import com.galnebex.bean.Product
import com.galnebex.bean.ProductDetail
import com.galnebex.callback.ProductDetailView
import com.galnebex.controls.CircleTransformation
import com.galnebex.controls.CustomEmptyView
import android.support.v7.widget.DividerItemDecoration
import com.galnebex.controls.LoadSwipeRefreshLayout
import com.galnebex.module.AppState
import com.galnebex.presenter.ProductPresenter

class CommentActivity : BaseActivity(), ProductDetailView.ProductDetailCallback {

    lateinit var emptyview: CustomEmptyView
    lateinit var mSwipeRefreshLayout: LoadSwipeRefreshLayout
    lateinit var recyclerview: RecyclerView
    lateinit var adapter: QuickRecycleViewAdapter<Comment>
    lateinit var presenter: ProductPresenter
    /**
     * Backing rows for the adapter; null until initViews runs, and each successful page points
     * this field at a fresh copy, which is the instance passed to the adapter.
     */
    private var comments: MutableList<Comment>? = null
    /**
     * Zero-based index of the last page requested; while it is 0, the next non-empty result
     * replaces the rows rather than appending to them.
     */
    private var pageIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentView(R.layout.activity_comment)
    }

    override fun initViews() {
        // A missing extra reads as 0, which selects the account's own comments and the wine_review
        // title; any other value is treated as a ware id.
        val id = intent.getIntExtra("wareid", 0)
        if (id == 0) {
            toolbar.title = getString(R.string.wine_review)
        } else {
            toolbar.title = getString(R.string.comment)
        }
        emptyview = findViewById(R.id.emptyview_comment) as CustomEmptyView

        mSwipeRefreshLayout = findViewById(R.id.swiperefreshlayout_comment) as LoadSwipeRefreshLayout

        recyclerview = findViewById(R.id.recyclerview_comment) as RecyclerView

        comments = ArrayList()
        presenter = ProductPresenter(this)
        // Each row shows nickname, date, content, score and avatar; the adapter starts on the same
        // list object held in comments.
        adapter = object : QuickRecycleViewAdapter<Comment>(R.layout.item_comment, comments) {
            override fun onBindData(context: Context?, position: Int, comment: Comment?, viewType: Int, holder: com.heaven7.core.util.ViewHelper?) {
                holder?.setText(R.id.tv_item_comment_nickname, comment?.nickname)
                holder?.setText(R.id.tv_item_comment_date, comment?.indate)
                holder?.setText(R.id.tv_item_comment_content, comment?.content)

                (holder?.getView(R.id.ratingbar_item_comment_score) as RatingBar?)?.progress = comment?.pf!!
                var ivAvatar = holder?.getView(R.id.iv_item_comment_avatar) as ImageView?
                // Only reload the avatar when the view is not already showing this image
                if (comment?.img != ivAvatar?.getTag(R.id.iv_item_product_detail_pic)) {
                    // sizeMultiplier(0.1f) asks Glide for a tenth of the view's size, so a 200 px
                    // avatar is decoded at 20 px, then passed through CircleTransformation and
                    // faded in over 1000 ms.
                    Glide.with(this@CommentActivity)
                            .load(comment?.img)
                            .transform(CircleTransformation(this@CommentActivity))
                            .crossFade(1000)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .sizeMultiplier(0.1f)
                            .into(ivAvatar)
                    // Recording the URL on the view under this tag key lets a later bind of the
                    // same image skip the reload.
                    ivAvatar?.setTag(R.id.iv_item_product_detail_pic, comment?.img)
                }
            }
        }

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerview.layoutManager = layoutManager
        recyclerview.addItemDecoration(DividerItemDecoration(this, layoutManager.orientation))
        recyclerview.adapter = adapter

        mSwipeRefreshLayout.setCanRefresh(true)
        mSwipeRefreshLayout.setCanLoad(true)
        // Both gestures are enabled, and the layout is given the adapter and list it drives.
        mSwipeRefreshLayout.setAdapter(adapter, recyclerview)

        if (id == 0) {
            val username = AppState.loginAccount
            // Requests are paged at 20 items starting from page 0; a null account is sent as an
            // empty string.
            presenter.loadAccountComments(username ?: "", 0, 20)

        } else {
            presenter.loadComments(id, 0, 20)
        }

        // Pull-to-refresh starts again from page 0.
        mSwipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                pageIndex = 0
                if (id == 0) {
                    val username = AppState.loginAccount
                    presenter.loadAccountComments(username ?: "", 0, 20)
                } else {
                    presenter.loadComments(id, 0, 20)

                }
            }
        })

        mSwipeRefreshLayout.setLoadListener(object : LoadSwipeRefreshLayout.LoadListener {
            override fun onLoadMore() {
                // The page is advanced before the request; showLoadError steps it back if that page
                // turns out empty, so the next load-more asks for the same page again. For
                // example, from page 2 a load-more asks for 3, and if 3 is empty the index returns
                // to 2.
                pageIndex = pageIndex + 1
                if (id == 0) {
                    val username = AppState.loginAccount
                    presenter.loadAccountComments(username ?: "", pageIndex, 20)
                } else
                    presenter.loadComments(id, pageIndex, 20)
            }
        })
        // Retry from the empty view repeats the current pageIndex rather than resetting it, so
        // after an empty first page it asks for page 0 again.
        emptyview.setRefreshListener(object : CustomEmptyView.RefreshListener {
            override fun onRefresh() {
                if (id == 0) {
                    val username = AppState.loginAccount
                    presenter.loadAccountComments(username ?: "", pageIndex, 20)
                } else
                    presenter.loadComments(id, pageIndex, 20)
            }
        })
    }

    override fun showFavoriteResult(s: String) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showCompareProducts(t: List<Product>) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showComments(t: List<Comment>) {
        if (t.isEmpty()) return showLoadError() // an empty page ends the list
        emptyview.hideSmallProgress()
        mSwipeRefreshLayout.setRefreshing(false)
        mSwipeRefreshLayout.setLoading(false)
        // Page 0 (first load or refresh) replaces the rows instead of appending a second copy.
        if (pageIndex == 0) this.comments?.clear()
        // Rows are added to the current list, then the field is pointed at a new copy, and that
        // copy goes to replaceAllItems.
        this.comments?.addAll(t)
        this.comments = this.comments?.toList()?.toMutableList()//刷新重画
        adapter.adapterManager.replaceAllItems(this.comments)

    }

    /**
     * Same merge as showComments: with pageIndex 0 the result replaces the rows, otherwise it is
     * appended.
     */
    override fun showMoreComments(t: List<Comment>) {
        if (t.isEmpty()) return showLoadError() // an empty page ends the list
        emptyview.hideSmallProgress()
        mSwipeRefreshLayout.setRefreshing(false)
        mSwipeRefreshLayout.setLoading(false)
        if (pageIndex == 0) comments?.clear()
        comments?.addAll(t)
        comments = comments?.toList()?.toMutableList()//刷新重画
        adapter.adapterManager.replaceAllItems(comments)
    }


    override fun showCompareResult(s: String) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showFavoriteProducts(t: List<Product>) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showProductDetail(t: ProductDetail) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showLoading() {
        // The !! relies on initViews having set the list; an empty list shows the full progress
        // state, a filled one only the small indicator so the rows stay visible.
        if (comments!!.isEmpty()) {
            emptyview.setInProgress()
        } else {
            emptyview.showSmallProgress()
        }
    }

    override fun hideLoading() {
        // Returns the empty view to its normal state once a request has finished.
        emptyview.setNormalVisible()
    }

    override fun showLoadError() {
        // Both indicators are stopped first so the spinner from the request that ended here does
        // not keep running.
        mSwipeRefreshLayout.setRefreshing(false)
        mSwipeRefreshLayout.setLoading(false)
        emptyview.hideSmallProgress()
        // An empty page after the first one only means the end of the list; an empty first page
        // with nothing listed means there are no comments at all.
        if (pageIndex > 0) {
            // Any call with pageIndex above 0 steps it back, whatever the cause of the call, so
            // the next load-more repeats that page; a first page with rows already listed changes
            // nothing on screen.
            pageIndex = pageIndex - 1
            val toast = Toast.makeText(this, R.string.no_more_data, Toast.LENGTH_SHORT)
            toast.show()
        } else if (comments!!.isEmpty()) {
            emptyview.setNoData()
        }
    }
}
