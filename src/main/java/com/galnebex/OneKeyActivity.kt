/*
 * Shows a four-column grid of OneKey entries, each with a title and an image, and opens
 * SearchActivity when one is tapped. initViews reads the category list and the toolbar title from
 * the intent, attaches the grid and adapter, then asks OneKeyPresenter to load. The presenter
 * answers through the OneKeyCallback methods: the loading ones switch the empty view's state, and
 * showOneKeys hands the results to the adapter. The category list taken from the intent is passed
 * on unchanged with every click.
 */
package com.galnebex

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.heaven7.adapter.QuickRecycleViewAdapter
import com.heaven7.core.util.ViewHelper
import com.galnebex.base.BaseActivity
import com.galnebex.bean.AllCategory
import com.galnebex.bean.OneKey
import com.galnebex.callback.OneKeyView
import com.galnebex.presenter.OneKeyPresenter

import kotlinx.android.synthetic.main.activity_one_key.*

import org.jetbrains.anko.startActivity

class OneKeyActivity : BaseActivity(), OneKeyView.OneKeyCallback {


    /**
     * Lazy, so the presenter is created on its first use in initViews, with this activity as its
     * callback.
     */
    private val presenter by lazy { OneKeyPresenter(this) }

    /**
     * Stays null until initViews runs; while null, the click handler's let block skips navigation.
     */
    private var categories: List<AllCategory>? = null
    private var oneKeys: MutableList<OneKey> = mutableListOf()

    /**
     * Built lazily over the list that is current when it is first read in initViews, which is the
     * initial empty list.
     */
    private val adapter by lazy {
        object : QuickRecycleViewAdapter<OneKey>(R.layout.item_category_content, oneKeys) {
            override fun onBindData(context: Context?, position: Int, item: OneKey?, viewType: Int, helper: ViewHelper?) {
                helper?.setText(R.id.tv_item_category_content_title, item?.onekey)
                // Shows ic_no_image_vertical while loading and again if the load fails;
                // DiskCacheStrategy.ALL keeps both the source and the resized image on disk.
                Glide.with(this@OneKeyActivity)
                        .load(item?.img)
                        .placeholder(R.drawable.ic_no_image_vertical)
                        .error(R.drawable.ic_no_image_vertical)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(helper?.getView(R.id.iv_item_category_content_pic) as ImageView?)
                // Set again on every bind, so a recycled row's listener refers to the item now
                // bound to it.
                helper?.setRootOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        categories?.let {
                            // Sends the onekey text as "title", the categories as "list" and
                            // onekey_id as a String under "oneKeyId".
                            this@OneKeyActivity.startActivity<SearchActivity>("title" to item?.onekey!!, "list" to it, "oneKeyId" to item.onekey_id.toString())
                            this@OneKeyActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                        }
                    }
                })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentView(R.layout.activity_one_key)
    }

    override fun initViews() {
        // The caller must supply "list" as a serializable List of AllCategory.
        categories = intent.getSerializableExtra("list") as List<AllCategory>
        toolbar.title = intent.getStringExtra("name")

        // Four items per row.
        recyclerview_one_key.layoutManager = GridLayoutManager(this, 4)
        recyclerview_one_key.adapter = adapter
        // Loading starts only after the adapter is attached, so showOneKeys always has an adapter
        // to fill.
        presenter.loadOneKeys()
    }

    override fun showLoading() {
        emptyview_one_key.setInProgress()
    }

    override fun hideLoading() {
        emptyview_one_key.setNormalVisible()
    }

    override fun showLoadFailed() {
        emptyview_one_key.setNoData()
    }

    override fun showOneKeys(t: MutableList<OneKey>) {
        // Reassigning oneKeys alone does not reach the adapter; new items go through
        // adapter.adapterManager.replaceAllItems, and an empty result passes nothing on.
        oneKeys = t
        if (oneKeys.isNotEmpty()) {
            adapter.adapterManager.replaceAllItems(oneKeys)
        }
    }
}
