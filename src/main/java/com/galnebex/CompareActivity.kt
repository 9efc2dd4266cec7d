/*
 * Shows the signed-in account's compare list as a paged, pull-to-refresh list of product rows,
 * each with delete, add-to-cart and open-detail actions. initViews wires the views, a
 * ProductPresenter that loads and deletes compare products, and a CartPresenter whose callback
 * toasts add-to-cart results and drives the small progress indicator. The presenter answers
 * through the callback methods below: showCompareProducts merges a page into products and
 * refreshes the adapter, showCompareResult removes the pending row after a delete, and
 * showLoadError rolls the page counter back. products, position and the inherited currentPage are
 * the state these callbacks share, and every request dereferences AppState.loginAccount with !!,
 * so it must be set before initViews runs.
 */
package com.galnebex

import android.content.Context
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.heaven7.adapter.QuickRecycleViewAdapter
import com.galnebex.base.BaseActivity
import com.galnebex.bean.Comment
import com.galnebex.bean.Product
import com.galnebex.bean.ProductDetail
import com.galnebex.bean.Quantity
import com.galnebex.callback.ProductDetailView
import com.galnebex.callback.QuantityView
import com.galnebex.controls.CustomEmptyView
import android.support.v7.widget.DividerItemDecoration
import com.galnebex.controls.LoadSwipeRefreshLayout
import com.galnebex.module.AppState
import com.galnebex.presenter.CartPresenter
import com.galnebex.presenter.ProductPresenter
import org.jetbrains.anko.startActivity

/**
 * Lists the user's compare products with paging, and lets each row be deleted, added to the cart
 * or opened in detail.
 */
class CompareActivity : BaseActivity(), ProductDetailView.ProductDetailCallback {

    lateinit var recyclerview: RecyclerView
    lateinit var emptyview: CustomEmptyView
    lateinit var mSwipeRefreshLayout: LoadSwipeRefreshLayout
    lateinit var adapter: QuickRecycleViewAdapter<Product>
    lateinit var presenter: ProductPresenter
        /**
         * Backing list for the adapter and the callbacks; it starts as an empty list in initViews
         * and showCompareProducts later replaces it with a de-duplicated copy.
         */
        private var products: MutableList<Product>? = null
    /**
     * Index of the row whose delete request is pending; showCompareResult reads it once the
     * presenter reports back.
     */
    private var position = 0

    fun setPosition(position: Int) {
        this.position = position
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initViews looks up the emptyview, swipe layout and recycler view by ids from this
        // layout.
        addContentView(R.layout.activity_compare)
    }

    override fun initViews() {
        toolbar.title = getString(R.string.compare_products)
        emptyview = findViewById(R.id.emptyview_compare) as CustomEmptyView
        mSwipeRefreshLayout = findViewById(R.id.swiperefreshlayout_compare) as LoadSwipeRefreshLayout
        recyclerview = findViewById(R.id.recyclerview_compare) as RecyclerView

        // Created before the adapter so that the adapter starts bound to this empty list.
        products = ArrayList()
        presenter = ProductPresenter(this)
        // This callback shows add-to-cart results as a toast and shows the small progress
        // indicator while a cart request runs; cartPresenter is referenced only by the add-to-cart
        // button in each row.
        val cartPresenter = CartPresenter(object : QuantityView.QuantityCallback{
            override fun showQuantity(quantity: Quantity) {
                throw UnsupportedOperationException("not implemented")
            }

            override fun showCartProducts(list: MutableList<Product>) {
                throw UnsupportedOperationException("not implemented")
            }

            override fun showQuantityResult(s: String) {
                throw UnsupportedOperationException("not implemented")
            }


            override fun showAddToCartResult(s: String) {
                var toast = Toast.makeText(this@CompareActivity, s, Toast.LENGTH_SHORT)
                toast.show()
            }


            override fun showRemoveItemsResult(s: String) {
                throw UnsupportedOperationException("not implemented")
            }

            override fun showSelectItemsResult(s: String) {
                throw UnsupportedOperationException("not implemented")
            }

            override fun showLoading() {
                emptyview.showSmallProgress()
            }

            override fun hideLoading() {
                emptyview.hideSmallProgress()
            }

            override fun showError() {
                throw UnsupportedOperationException("not implemented")
            }

        })
        // Click handlers are set again on every bind, so each handler captures the item currently
        // bound to that recycled row.
        adapter = object : QuickRecycleViewAdapter<Product>(R.layout.item_favourite,products) {

            override fun onBindData(context: Context?, position: Int, item: Product?, itemLayoutId: Int, viewHelper: com.heaven7.core.util.ViewHelper?) {
                viewHelper?.setText(R.id.tv_item_favourite_title,item?.wareName)
                viewHelper?.setText(R.id.tv_item_favourite_place,getString(R.string.producing_areas)+" : "+ item?.place)
                viewHelper?.setText(R.id.tv_item_favourite_years,getString(R.string.years) + " : " + item?.nfen)
                viewHelper?.setText(R.id.tv_item_favourite_capacity,getString(R.string.capacity)+" : "+item?.rle)
                viewHelper?.setText(R.id.tv_item_favourite_price,getString(R.string.RMB) + item?.price.toString())
                // The stock icon shows when qty is below 1, so qty 0 shows it and qty 3 hides it;
                // qty must not be null here.
                viewHelper?.setVisibility(R.id.iv_item_favourite_qty,item?.qty!! < 1 )
                // The medal and flag icons appear only when their strings are non-blank, and the
                // flag image is loaded only in that case.
                viewHelper?.setVisibility(R.id.iv_item_favourite_medals,!item?.hj1.isNullOrBlank())
                viewHelper?.setVisibility(R.id.iv_item_favourite_country,!item?.flag.isNullOrBlank())
                if (!item?.flag.isNullOrBlank()) {
                    Glide.with(this@CompareActivity)
                            .load(item?.flag)
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .sizeMultiplier(0.1f)
                            .into(viewHelper?.getView(R.id.iv_item_favourite_country) as ImageView?)
                }

                val imageView = viewHelper?.getView(R.id.iv_item_favourite_pic) as ImageView?
                // the tag remembers which image is already loaded into this recycled view
                if (item?.img != imageView?.getTag(R.id.iv_item_favourite_pic)) {
                    Glide.with(this@CompareActivity)
                            .load(item?.img)
                            .placeholder(R.drawable.ic_no_image_vertical)
                            .error(R.drawable.ic_no_image_vertical).crossFade(1000)
                            .skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .sizeMultiplier(0.1f)
                            .into(imageView)
                    // Recording the url after the load starts lets a later rebind of the same
                    // product skip a second load.
                    imageView?.setTag(R.id.iv_item_favourite_pic, item?.img)
                }

                viewHelper?.setOnClickListener(R.id.iv_item_favourite_delete, object : View.OnClickListener {
                    override fun onClick(v: View?) {
                         // Store the row's index now (not at bind time) before the request. The
                         // delete result comes back later through showCompareResult, which uses
                         // this index to remove the row.
                         setPosition(products!!.indexOf(item))
                         // The "del" action asks the presenter to drop this product from the
                         // compare list; the outcome arrives in showCompareResult.
                         presenter.toggleCompare(AppState.loginAccount!!, item?.wareID!!, "del")
                    }
                })
                viewHelper?.setOnClickListener(R.id.iv_item_favourite_addtoshopcart, object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Adds one unit of this product; the result text is shown by
                        // showAddToCartResult in the cart callback above.
                        cartPresenter.addToCart(AppState.loginAccount!!, item?.wareID!!,1,0,null,null,null)
                    }
                })
                viewHelper?.setRootOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Opens the detail screen with the product's wareID under the key
                        // "wareid", then plays the slide-in transition.
                        this@CompareActivity.startActivity<ProductDetailActivity>("wareid" to item?.wareID!!)
                        this@CompareActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }

                })
            }

        }
        // A vertical list with a divider between rows.
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerview.layoutManager = layoutManager
        recyclerview.addItemDecoration(DividerItemDecoration(this, layoutManager.orientation))
        recyclerview.adapter = adapter
        mSwipeRefreshLayout.setCanRefresh(true)
        mSwipeRefreshLayout.setCanLoad(true)
        // The refresh layout gets both the adapter and the list, and refresh and load-more are
        // enabled before the listeners below are attached.
        mSwipeRefreshLayout.setAdapter(adapter, recyclerview)

        // Pages hold 20 items; currentPage is the page index passed to the presenter.
        presenter.loadCompareProducts(AppState.loginAccount!!, currentPage, 20)
        mSwipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Pull-to-refresh starts again from page 0.
                currentPage = 0
                presenter.loadCompareProducts(AppState.loginAccount!!, currentPage, 20)
            }
        })
        mSwipeRefreshLayout.setLoadListener(object : LoadSwipeRefreshLayout.LoadListener {
            override fun onLoadMore() {
                // Advance the page before requesting it; showLoadError undoes this if the request
                // fails.
                currentPage++
                presenter.loadCompareProducts(AppState.loginAccount!!, currentPage, 20)
            }

        })
        // Retrying from the empty view reloads the current page without changing currentPage.
        emptyview.setRefreshListener(object : CustomEmptyView.RefreshListener {
            override fun onRefresh() {
                presenter.loadCompareProducts(AppState.loginAccount!!, currentPage, 20)
            }

        })
    }

    override fun showFavoriteResult(s: String) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showFavoriteProducts(t: List<Product>) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showComments(t: List<Comment>) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showCompareResult(s: String) {
        val toast = Toast.makeText(this, s, Toast.LENGTH_SHORT)
        toast.show()
        // Only a result equal to this literal counts as success; any other text is only toasted
        // and the list stays unchanged. The adapter removes the item object before products drops
        // the index, because calling removeAt first would make products!![position] point at the
        // next row.
        if (s == "操作成功") {
            adapter.adapterManager?.removeItem(products!![position])
            products?.removeAt(position)
            // Deleting the last row resets paging, so the next load starts again from page 0.
            if (products!!.isEmpty()) {
                currentPage = 0
                emptyview.setNoData()
            }
        }
    }

    override fun showCompareProducts(t: List<Product>) {
        mSwipeRefreshLayout.isRefreshing = false
        mSwipeRefreshLayout.setLoading(false)
        // Page 0 (first load or refresh) replaces the rows instead of appending a second copy.
        if (currentPage == 0) products?.clear()
        products?.addAll(t)
        // distinct compares with equals, so a product returned on two pages appears once: page 0
        // [A, B] followed by page 1 [B, C] gives [A, B, C]. The result is a new list assigned to
        // products, which replaceAllItems then hands to the adapter.
        products =products?.distinct()?.toMutableList()

        this@CompareActivity.adapter.adapterManager.replaceAllItems(products)
    }

    override fun showMoreComments(t: List<Comment>) {
        TODO("not implemented")
    }

    override fun showProductDetail(t: ProductDetail) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showLoading() {
        // With no rows the full-screen progress state is shown; otherwise the small indicator
        // keeps the existing rows visible.
        if (products!!.isEmpty()) {
            emptyview.setInProgress()
        } else {
            emptyview.showSmallProgress()
        }
    }

    override fun hideLoading() {
        // Returns the empty view to its normal state and hides the small indicator, whichever of
        // the two showLoading used.
        emptyview.setNormalVisible()
        emptyview.hideSmallProgress()
    }

    override fun showLoadError() {
        // Stops both the refresh and the load-more spinners so either gesture can be tried again;
        // for example, a failed page 2 sets currentPage back to 1.
        mSwipeRefreshLayout.isRefreshing = false
        mSwipeRefreshLayout.setLoading(false)
        emptyview.hideSmallProgress()
        // A failed page rolls the counter back, so the next load-more asks for the same page
        // again. A failure on page 0 with nothing listed shows the no-data view instead.
        if (currentPage > 0) {
            currentPage--
        } else if (products!!.isEmpty()) {
            emptyview.setNoData()
        }
    }

}
