/*
 * Shows one news item's subject, text and image. The item is loaded by NewsPresenter for the
 * newsId taken from the intent. The presenter reports back through the NewsCallback methods, where
 * showNews fills the views and showLoadError swaps in the no-data state. The empty view's refresh
 * listener asks for the same newsId again.
 */
package com.galnebex

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.galnebex.base.BaseActivity
import com.galnebex.bean.News
import com.galnebex.callback.NewsView
import com.galnebex.controls.CustomEmptyView
import com.galnebex.presenter.NewsPresenter

import kotlinx.android.synthetic.main.activity_post_detail.*

class PostDetailActivity : BaseActivity(), NewsView.NewsCallback {

    private val presenter by lazy { NewsPresenter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentView(R.layout.activity_post_detail)
    }

    override fun initViews() {
        // A missing extra gives 0, which is still passed to the presenter.
        val newsId = intent.getIntExtra("newsId", 0)
        presenter.loadNewsDetail(newsId)
        // Lets the TextView scroll long text inside itself.
        tv_post_detail_content.movementMethod = ScrollingMovementMethod.getInstance()

        emptyview_post_detail.setRefreshListener(object :
            CustomEmptyView.RefreshListener {
            // Retries with the id captured in initViews.
            override fun onRefresh() {
                presenter.loadNewsDetail(newsId)
            }
        })
    }

    override fun showLoading() {
        emptyview_post_detail.showSmallProgress()
    }

    override fun hideLoading() {
        emptyview_post_detail.hideSmallProgress()
    }

    override fun showLoadError() {
        // Hides the small spinner first, so it is not left running behind the no-data state.
        emptyview_post_detail.hideSmallProgress()
        emptyview_post_detail.setNoData()
    }

    override fun showNewsList(t: MutableList<News>) {
        TODO("not implemented")
    }

    override fun showNews(t: News) {
        // The subject is set before the emptiness check, so it shows even when there is no body.
        toolbar.title = t.subject
        // Returns before touching either content view when both parts are blank.
        if (t.content.isNullOrBlank() && t.img.isNullOrBlank()) {
            emptyview_post_detail.setNoData()
            return
        }
        if (!t.content.isNullOrBlank()) {
            tv_post_detail_content.visibility = View.VISIBLE
            // Drops &nbsp; and turns the curly-quote entities into plain quotes:
            // "&ldquo;Hi&rdquo;&nbsp;" becomes "\"Hi\"". Other entities are left as they are.
            tv_post_detail_content.text = t.content?.replace("&nbsp;", "")?.replace("&ldquo;", "\"")?.replace("&rdquo;", "\"")
        }
        // The image is shown on its own terms, so a news item with only text, only an image, or
        // both is handled.
        if (!t.img.isNullOrBlank()) {
            iv_post_detail_content.visibility = View.VISIBLE
            Glide.with(this)
                    .load(t.img)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(iv_post_detail_content)
        }
    }
}
