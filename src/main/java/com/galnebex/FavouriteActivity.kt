/*
 * Shows the logged-in account's favourite products as a paged vertical list of 20 per page, with
 * pull-to-refresh, load-more, delete, add-to-cart and open-detail actions. ProductPresenter loads
 * and deletes favourites and answers through the ProductDetailCallback methods here.
 * showFavoriteProducts fills rows, showFavoriteResult removes one, and showLoadError rolls
 * currentPage back. The products list is shared by the adapter, the click handlers and these
 * callbacks. The position field carries a delete click's row index to its later result. initViews
 * must run before any callback, since it creates the lateinit views, the list, the presenter and
 * the adapter.
 */
package com.galnebex

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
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
import org.jetbrains.anko.toast

class FavouriteActivity : BaseActivity(), ProductDetailView.ProductDetailCallback{
    /**
     * Only a message equal to the success text removes a row, at the index the delete click saved.
     * When the last row goes, currentPage resets to 0 so the next load or retry starts from the
     * first page.
     */
    override fun showFavoriteResult(message: String) {
        toast(message)
        // drop the deleted row once the operation succeeded
        if (message == "操作成功"){
            // The item is read from products before removeAt, so the adapter is told to remove the
            // same object that leaves the list.
            this.adapter.adapterManager?.removeItem(products!!.get(position))
            products?.removeAt(position)
            if (products!!.isEmpty()){
                currentPage = 0
                emptyview.setNoData()
            }
        }
    }

    /**
     * Both refresh and load-more indicators stop first. Example: page 0 returning 20 items leaves
     * 20 rows, and page 1 returning 20 more makes 40.
     */
    override fun showFavoriteProducts(list: List<Product>) {
        mSwipeRefreshLayout.isRefreshing = false
        mSwipeRefreshLayout.setLoading(false)
        // Page 0 (first load or refresh) replaces the rows instead of appending a second copy.
        if (currentPage == 0) products?.clear()
        products?.addAll(list)
        // toList().toMutableList() makes products a new list object, and replaceAllItems then
        // gives that list to the adapter.
        products = products?.toList()?.toMutableList()
        adapter.adapterManager.replaceAllItems(products)
    }

    /**
     * This screen does not use the comment, compare or detail callbacks, and calling them throws.
     */
    override fun showComments(list: List<Comment>) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showCompareResult(message: String) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showCompareProducts(list: List<Product>) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showMoreComments(list: List<Comment>) {
        TODO("not implemented")
    }

    override fun showProductDetail(detail: ProductDetail) {
        throw UnsupportedOperationException("not implemented")
    }

    /**
     * With no rows the whole empty view shows progress; otherwise only the small indicator
     * appears, so the existing rows stay visible.
     */
    override fun showLoading() {
        if (products!!.isEmpty()){
            emptyview.setInProgress()
        }else{
            emptyview.showSmallProgress()
        }
    }

    override fun hideLoading() {
        emptyview.setNormalVisible()
        emptyview.hideSmallProgress()
    }

    /**
     * A failure on page 0 with no rows shows the no-data view, while a failure on page 0 with rows
     * leaves them as they are. Example: if page 3 fails, currentPage drops to 2, so the next
     * load-more asks for page 3 again.
     */
    override fun showLoadError() {
        mSwipeRefreshLayout.isRefreshing = false
        mSwipeRefreshLayout.setLoading(false)
        emptyview.hideSmallProgress()
        // step back to the last page that loaded; rows already shown stay in view
        if (currentPage > 0){
            currentPage = currentPage - 1
        }else if (products!!.isEmpty()){
            emptyview.setNoData()
        }
    }

    /**
     * The lateinit fields are assigned in initViews; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var emptyview: CustomEmptyView
    lateinit var mSwipeRefreshLayout : LoadSwipeRefreshLayout
    lateinit var recyclerview : RecyclerView
    lateinit var adapter: QuickRecycleViewAdapter<Product>
    lateinit var presenter : ProductPresenter
    /**
     * Null until initViews runs, then holds the rows in display order.
     */
    private var products : MutableList<Product>? = null
    /**
     * Index of the row whose delete button was clicked last; showFavoriteResult reads it.
     */
    var position : Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentView(R.layout.activity_favourite)
    }

    /**
     * products is created before the adapter that is built over it, and the first page is
     * requested only after the list and refresh layout are wired.
     */
    override fun initViews() {
        toolbar.title = getString(R.string.my_attention)
        emptyview = findViewById(R.id.emptyview_favourite) as CustomEmptyView
        mSwipeRefreshLayout = findViewById(R.id.swiperefreshlayout_favourite) as LoadSwipeRefreshLayout
        recyclerview = findViewById(R.id.recyclerview_favourite) as RecyclerView
        products = mutableListOf<Product>()
        presenter = ProductPresenter(this)
        // A local cart presenter used only for add-to-cart; only the toast and progress callbacks
        // are implemented, and the rest throw.
        val cartPresenter = CartPresenter(object : QuantityView.QuantityCallback{
            override fun showQuantity(quantity: Quantity) {
                throw UnsupportedOperationException("not implemented")
            }

            override fun showCartProducts(list: MutableList<Product>) {
                throw UnsupportedOperationException("not implemented")
            }

            override fun showQuantityResult(message: String) {
                throw UnsupportedOperationException("not implemented")
            }

            override fun showAddToCartResult(message: String) {
                toast(message)
            }

            override fun showRemoveItemsResult(message: String) {
                throw UnsupportedOperationException("not implemented")
            }

            override fun showSelectItemsResult(message: String) {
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
        adapter = object : QuickRecycleViewAdapter<Product>(R.layout.item_favourite, products) {
            override fun onBindData(context: Context?, index: Int, item: Product?, itemLayoutId: Int, holder: com.heaven7.core.util.ViewHelper?) {
                holder?.setText(R.id.tv_item_favourite_title,item?.wareName)
                holder?.setText(R.id.tv_item_favourite_place,getString(R.string.producing_areas) + " : " + item?.place)
                holder?.setText(R.id.tv_item_favourite_years,getString(R.string.years) + " : " + item?.nfen)
                holder?.setText(R.id.tv_item_favourite_capacity,getString(R.string.capacity) + " : " + item?.rle)
                holder?.setText(R.id.tv_item_favourite_price,getString(R.string.RMB) + item?.price.toString())
                // The qty icon shows when stock is below 1. Example: qty 0 shows it, and qty 3
                // hides it.
                holder?.setVisibility(R.id.iv_item_favourite_qty,item?.qty!! < 1)
                // The medal and country icons appear only for non-blank hj1 and flag values.
                holder?.setVisibility(R.id.iv_item_favourite_medals,!item?.hj1.isNullOrBlank())
                holder?.setVisibility(R.id.iv_item_favourite_country,!item?.flag.isNullOrBlank())
                if (item != null) {
                    val flag = item.flag
                    if (!flag.isNullOrBlank()) {
                        // Loads the flag image at a 0.1 size multiplier and caches it on disk.
                        Glide.with(this@FavouriteActivity)
                                .load(flag)
                                .crossFade()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .sizeMultiplier(0.1f)
                                .into(holder?.getView(R.id.iv_item_favourite_country) as ImageView?)
                    }
                }
                val image = holder?.getView(R.id.iv_item_favourite_pic) as ImageView?
                // the tag remembers which picture the view already shows
                if (item?.img != image?.getTag(R.id.iv_item_favourite_pic)){
                    Glide.with(this@FavouriteActivity)
                            .load(item?.img)
                            .placeholder(R.drawable.ic_no_image_vertical)
                            .error(R.drawable.ic_no_image_vertical)
                            .crossFade(1000)
                            .skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .sizeMultiplier(0.1f)
                            .into(image)
                    // The tag is set right after the load starts, so a later bind with the same
                    // img skips the reload.
                    image?.setTag(R.id.iv_item_favourite_pic,item?.img)
                }
                // The delete button sends a "del" toggle for the item's wareID, and the reply
                // arrives in showFavoriteResult.
                holder?.setOnClickListener(R.id.iv_item_favourite_delete,{
                    position = products!!.indexOf(item)
                    // The row's index now (not at bind time) is saved before the request so
                    // showFavoriteResult can find the row.
                    presenter.toggleFavorite(AppState.loginAccount!!,item?.wareID!!,"del")
                })
                holder?.setOnClickListener(R.id.iv_item_favourite_addtoshopcart,{
                    // Adds one unit of this ware to the logged-in account's cart; the reply is
                    // toasted by showAddToCartResult.
                    cartPresenter.addToCart(AppState.loginAccount!!,item?.wareID!!,1,0,null,null,null)
                })
                holder?.setRootOnClickListener({
                    // Opens the detail screen with the wareID under the "wareid" extra and a
                    // slide-left transition.
                    startActivity<ProductDetailActivity>("wareid" to item?.wareID!!)
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                })
            }

        }
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerview.layoutManager = layoutManager
        recyclerview.addItemDecoration(DividerItemDecoration(this@FavouriteActivity, layoutManager.orientation))
        recyclerview.adapter = adapter
        // Both pull-to-refresh and load-more are enabled on the layout, which is given the adapter
        // and the list.
        mSwipeRefreshLayout.setCanRefresh(true)
        mSwipeRefreshLayout.setCanLoad(true)
        mSwipeRefreshLayout.setAdapter(adapter,recyclerview)
        // First request uses the current value of currentPage and a page size of 20.
        presenter.loadFavoriteProducts(AppState.loginAccount!!,currentPage,20)
        mSwipeRefreshLayout.setOnRefreshListener{
            // Pull-to-refresh starts again from page 0.
            currentPage = 0
            this.presenter.loadFavoriteProducts(AppState.loginAccount!!,currentPage,20)
        }
        mSwipeRefreshLayout.setLoadListener(object : LoadSwipeRefreshLayout.LoadListener {
            // Example: after pages 0 and 1 have loaded, load-more asks for page 2, and a failure
            // sets currentPage back to 1.
            override fun onLoadMore() {
                // next page
                currentPage = currentPage + 1
                presenter.loadFavoriteProducts(AppState.loginAccount!!,currentPage,20)
            }
        })
        emptyview.setRefreshListener(object : CustomEmptyView.RefreshListener {
            override fun onRefresh() {
                // Retry requests currentPage unchanged; after deleting every row, that is page 0.
                presenter.loadFavoriteProducts(AppState.loginAccount!!,currentPage,20)
            }
        })
    }

}
