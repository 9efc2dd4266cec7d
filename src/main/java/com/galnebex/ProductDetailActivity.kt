/*
 * Shows one product's detail screen. Setup wires the views, asks ProductPresenter for the
 * product's detail, and fills the header, banner and content-image list when showProductDetail is
 * called back. The cart, buy, favourite and compare controls check the login first. They then call
 * CartPresenter or ProductPresenter, whose replies come back through callbacks that toast the
 * message and flip the add/del action strings on success. productDetail stays null until the first
 * detail arrives, and the loading callbacks, stock checks and buy-now path all read it. quantity
 * is kept in step with the quantity field by the plus and minus buttons and a text watcher, and
 * back navigation starts MainActivity first when ActivityStack has none.
 */
package com.galnebex

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ListView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.heaven7.adapter.QuickAdapter
import com.heaven7.core.util.ViewHelper
import com.galnebex.adapter.HomeAdPagerAdapter
import com.galnebex.base.BaseActivity
import com.galnebex.bean.Comment
import com.galnebex.bean.HomeAD
import com.galnebex.bean.Product
import com.galnebex.bean.ProductDetail
import com.galnebex.bean.Quantity
import com.galnebex.callback.ProductDetailView
import com.galnebex.callback.QuantityView
import com.galnebex.controls.AutoScrollViewPager
import com.galnebex.controls.CirclePageIndicator
import com.galnebex.controls.CustomEmptyView
import com.galnebex.controls.SlideDetailsLayout
import com.galnebex.date.ViewUtils
import com.galnebex.module.ActivityStack
import com.galnebex.module.AppState
import com.galnebex.presenter.ProductPresenter
import com.galnebex.presenter.CartPresenter
import org.jetbrains.anko.startActivity

/**
 * Implements ProductDetailCallback, so the ProductPresenter created with this activity reports the
 * detail, favourite and compare results back to the methods here.
 */
class ProductDetailActivity : BaseActivity(), ProductDetailView.ProductDetailCallback {

    lateinit var emptyView: CustomEmptyView
    private lateinit var slideLayout: SlideDetailsLayout
    lateinit var viewPager: AutoScrollViewPager
    lateinit var indicator: CirclePageIndicator
    private lateinit var header: View

    private lateinit var tvTitle: TextView
    private lateinit var tvEnTitle: TextView
    private lateinit var tvPrice: TextView
    private lateinit var tvMarketPrice: TextView
    private lateinit var tvYears: TextView
    private lateinit var tvCapacity: TextView
    private lateinit var tvVariety: TextView
    private lateinit var tvPlace: TextView
    private lateinit var tvSupplier: TextView
    private lateinit var tvSalesQuantity: TextView
    private lateinit var ratingBar: RatingBar
    private lateinit var etBuyQuantity: TextView
    private lateinit var cbFavourite: CheckBox
    private lateinit var cbCompare: CheckBox
    private lateinit var ivMinus: ImageView
    private lateinit var ivPlus: ImageView
    private lateinit var tvComments: TextView
    private lateinit var btnBuy: Button

    private lateinit var emptyViewBehind: CustomEmptyView
    private lateinit var listviewBehind: ListView

    private lateinit var btnAddShopCart: Button

    lateinit var presenter: ProductPresenter

    /**
     * Last detail received. It stays null until showProductDetail runs, and the loading, error and
     * button handlers test that null to tell the first load from later work.
     */
    var productDetail: ProductDetail? = null
        private set

    /**
     * Units to buy. It starts at 1, the minus button and text watcher keep it at 1 or more, and it
     * is sent to addToCart and put into the buy-now Product.
     */
    var quantity = 1

    /**
     * Set just before each addToCart request: false from the cart button, true from the buy
     * button. It is read when the reply arrives, so two quick taps leave only the latest value for
     * both replies.
     */
    var buyNow = false

    var compareAction = "add"//compare button action,(add or del)
        private set
    var favouriteAction = "add"//favourite button action,(add or del)
        private set

    /**
     * Backing list for contentImageAdapter. It is created in initViews and only appended to
     * afterwards.
     */
    private var contentImages: ArrayList<HomeAD>? = null
    lateinit var contentImageAdapter: QuickAdapter<HomeAD>

    /**
     * Only the layout is set here; views are looked up in initViews.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentView(R.layout.activity_product_detail)
    }

    /**
     * Looks up every view and starts the detail request. It then builds the content-image adapter
     * and a CartPresenter whose callback handles cart replies, and attaches all click, check and
     * text listeners.
     */
    override fun initViews() {
        toolbar.title = getString(R.string.detail)
        // A missing wareid extra yields 0, which is still sent to the presenter and used by the
        // comment and cart actions.
        val wareId = intent.getIntExtra("wareid", 0)
        // Empty list behind the front list's adapter; the header carries the visible content. The
        // buy-now path later adds its Product to this same list, so the entry remains in it.
        val products: ArrayList<Product> = ArrayList()
        val adapter: QuickAdapter<Product> = object : QuickAdapter<Product>(R.layout.item_search_product, products) {
            override fun onBindData(context: Context?, position: Int, t: Product?, itemLayoutId: Int, helper: ViewHelper?) {
                throw UnsupportedOperationException("not implemented")
            }
        }
        val listView: ListView = findViewById(R.id.listview_product_detail_front) as ListView
        // The header's views are looked up on the header itself: it joins the list only at layout.
        header = LayoutInflater.from(this).inflate(R.layout.include_product_detail, null)
        listView.addHeaderView(header)
        listView.adapter = adapter
        viewPager = header.findViewById(R.id.viewpager_include_product_detail) as AutoScrollViewPager
        indicator = header.findViewById(R.id.indicator_include_product_detail) as CirclePageIndicator
        slideLayout = findViewById(R.id.slidedetails_product_detail) as SlideDetailsLayout
        emptyView = findViewById(R.id.emptyview_product_detail) as CustomEmptyView
        tvTitle = header.findViewById(R.id.tv_include_product_detail_title) as TextView
        tvEnTitle = header.findViewById(R.id.tv_include_product_detail_entitle) as TextView
        tvPrice = header.findViewById(R.id.tv_include_product_detail_price) as TextView
        tvMarketPrice = header.findViewById(R.id.tv_include_product_detail_market_price) as TextView
        tvYears = header.findViewById(R.id.tv_include_product_detail_years) as TextView
        tvCapacity = header.findViewById(R.id.tv_include_product_detail_capacity) as TextView
        tvVariety = header.findViewById(R.id.tv_include_product_detail_variety) as TextView
        tvPlace = header.findViewById(R.id.tv_include_product_detail_place) as TextView
        tvSupplier = header.findViewById(R.id.tv_include_product_detail_supplier) as TextView
        tvSalesQuantity = header.findViewById(R.id.tv_include_product_detail_sales_count) as TextView
        ratingBar = header.findViewById(R.id.ratingbar_include_product_detail) as RatingBar
        etBuyQuantity = header.findViewById(R.id.et_include_product_detail_quantity) as TextView
        // The favourite, compare, buy and cart controls come from the activity layout, not from
        // the header.
        cbFavourite = findViewById(R.id.cb_product_detail_favourite) as CheckBox
        cbCompare = findViewById(R.id.cb_product_detail_compare) as CheckBox
        ivMinus = header.findViewById(R.id.iv_include_product_detail_minus) as ImageView
        ivPlus = header.findViewById(R.id.iv_include_product_detail_plus) as ImageView
        tvComments = header.findViewById(R.id.tv_include_product_detail_comment) as TextView
        btnBuy = findViewById(R.id.btn_product_detail_buy) as Button

        listviewBehind = findViewById(R.id.listview_product_detail_behind) as ListView
        emptyViewBehind = findViewById(R.id.emptyview_product_detail_behind) as CustomEmptyView

        btnAddShopCart = findViewById(R.id.btn_product_detail_add_shopcart) as Button

        // The content-image area shows progress until showProductDetail switches it to data or
        // no-data.
        emptyViewBehind.setInProgress()
        presenter = ProductPresenter(this)
        // The request may run with a null or empty account, because AppState.loginAccount is
        // passed through unchecked.
        presenter.loadProductDetail(AppState.loginAccount, wareId)

        // Set before the TextWatcher is added, so this first "1" does not run the watcher.
        etBuyQuantity.text = "$quantity"
        (header.findViewById(R.id.tv_include_product_detail_stock) as TextView).text = getString(R.string.stock)

        contentImages = ArrayList()
        contentImageAdapter = object : QuickAdapter<HomeAD>(R.layout.item_product_detail, contentImages!!) {
            override fun onBindData(context: Context?, position: Int, t: HomeAD?, itemLayoutId: Int, helper: ViewHelper?) {
                // With a null helper, imageView stays null and every later step in this binding
                // does nothing.
                var imageView: ImageView? = null
                if (helper != null) {
                    imageView = helper.getView(R.id.iv_item_product_detail_pic) as ImageView
                }

                val imageUrl = t?.img
                // The URL last loaded into this row is kept as a tag keyed by the image id, so a
                // recycled row rebound to the same URL makes no second Glide request.
                val taggedUrl = imageView?.getTag(R.id.iv_item_product_detail_pic)
                if (imageUrl != taggedUrl) {
                    val target = object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>) {
                            // The row height is set from ViewUtils.scaleHeight, using the screen
                            // width and the loaded bitmap, before the bitmap is shown.
                            val layoutParams = imageView?.layoutParams
                            layoutParams?.height = ViewUtils.scaleHeight(AppState.screenWidth, resource)
                            imageView?.layoutParams = layoutParams
                            imageView?.setImageBitmap(resource)
                        }
                    }
                    Glide.with(this@ProductDetailActivity).load(t?.img).asBitmap().into(target)
                    // The tag is recorded when the load starts, not when the bitmap arrives.
                    imageView?.setTag(R.id.iv_item_product_detail_pic, t?.img)
                }
            }
        }
        listviewBehind.adapter = contentImageAdapter

        // Only the add-to-cart reply and the loading hooks are used by this screen; loading shows
        // the small progress on the main empty view.
        val quantityPresenter = CartPresenter(object : QuantityView.QuantityCallback {
            override fun showQuantity(repertory: Quantity) {
                throw UnsupportedOperationException("not implemented")
            }

            override fun showCartProducts(products: MutableList<Product>) {
                throw UnsupportedOperationException("not implemented")
            }

            override fun showQuantityResult(message: String) {
                throw UnsupportedOperationException("not implemented")
            }

            override fun showAddToCartResult(message: String) {
                // Only the exact success literal compared here counts; any other reply is shown as
                // is. buyNow, set by the button that sent the request, picks between going to
                // checkout and showing a toast.
                if (message == "操作成功") {
                    if (buyNow) {
                        // Built from the loaded detail and the current quantity, with blanks and
                        // zeros for the other fields. productDetail is non-null here because both
                        // buttons return early without it.
                        products.add(Product(productDetail!!.wareID, productDetail!!.wareName,
                                productDetail!!.wareName_en, quantity, productDetail!!.price,
                                productDetail!!.scprice, productDetail!!.haoping,
                                productDetail!!.saleqty, productDetail!!.pingle, "",
                                0, productDetail!!.nfen, productDetail!!.rle,
                                productDetail!!.winetype_id, productDetail!!.cfunit,
                                productDetail!!.place_id, "", "", 0,
                                0, "", "", ""))
                        // The list travels to DeliveryActivity as selectItems, and then this
                        // screen calls onNavigationBack.
                        startActivity<DeliveryActivity>("selectItems" to products)
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                        onNavigationBack()
                    } else {
                        val toast = Toast.makeText(this@ProductDetailActivity, R.string.success, Toast.LENGTH_SHORT)
                        toast.show()
                    }
                } else {
                    Toast.makeText(this@ProductDetailActivity, message, Toast.LENGTH_SHORT).show()
                }
            }

            override fun showRemoveItemsResult(message: String) {
                throw UnsupportedOperationException("not implemented")
            }

            override fun showSelectItemsResult(message: String) {
                throw UnsupportedOperationException("not implemented")
            }

            override fun showLoading() {
                emptyView.showSmallProgress()
            }

            override fun hideLoading() {
                emptyView.hideSmallProgress()
            }

            override fun showError() {
                // An error only hides the small progress; no message is shown from here.
                emptyView.hideSmallProgress()
            }
        })
        // Opens CommentActivity with the same wareid this screen received.
        tvComments.setOnClickListener {
            startActivity<CommentActivity>("wareid" to wareId)
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        }
        // Without a login the tap opens LoginActivity instead of sending anything. The CheckBox
        // toggles its own checked state on each tap, while favouriteAction changes only in
        // showFavoriteResult.
        cbFavourite.setOnClickListener {
            if (AppState.loginAccount.isNullOrEmpty()) {
                startActivity<LoginActivity>()
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            } else {
                presenter.toggleFavorite(AppState.loginAccount!!, wareId, favouriteAction)
            }
        }
        cbCompare.setOnClickListener {
            if (AppState.loginAccount.isNullOrEmpty()) {
                startActivity<LoginActivity>()
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            } else {
                // The compare checkbox sends compareAction through toggleCompare, with the same
                // add/del toggling as favourites.
                presenter.toggleCompare(AppState.loginAccount!!, wareId, compareAction)
            }
        }
        ivPlus.setOnClickListener {
            // No upper limit applies here; stock is checked only when the cart or buy button is
            // tapped.
            quantity++
            etBuyQuantity.text = "$quantity"
        }
        // Minus stops at 1. The text is rewritten either way, which also runs the TextWatcher.
        ivMinus.setOnClickListener {
            if (quantity > 1) {
                quantity--
            }
            etBuyQuantity.text = "$quantity"
        }
        etBuyQuantity.addTextChangedListener(object : TextWatcher {
            // Non-empty text starting with 0, such as "0" or "05", resets quantity to 1 and
            // rewrites the field; that rewrite re-enters this method with "1" and stops. Other
            // text is parsed with toInt, so it must be digits that fit in an Int. Empty text
            // leaves quantity at its last value.
            override fun afterTextChanged(s: Editable?) {
                if (s!!.isNotEmpty()) {
                    if (s[0] == '0') {
                        quantity = 1
                        etBuyQuantity.text = "$quantity"
                    } else {
                        quantity = s.toString().toInt()
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                //Unused
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //Unused
            }
        })
        btnAddShopCart.setOnClickListener {
            if (AppState.loginAccount.isNullOrEmpty()) {
                startActivity<LoginActivity>()
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            } else {
                // An empty field counts as 1 before the stock check.
                if (etBuyQuantity.text.isNullOrEmpty()) {
                    quantity = 1
                    etBuyQuantity.text = "$quantity"
                }
                // Before the detail has loaded the tap does nothing. Quantity above stock only
                // shows a toast and sends nothing.
                if (quantity > (productDetail ?: return@setOnClickListener).qty) {
                    val toast = Toast.makeText(this, R.string.under_stock, Toast.LENGTH_SHORT)
                    toast.show()
                } else {
                    buyNow = false
                    // The last argument is null here and 1 from the buy button. With buyNow false,
                    // a success reply only shows a toast.
                    quantityPresenter.addToCart(AppState.loginAccount!!, wareId, quantity, 0, null, null, null)
                }
            }
        }
        btnBuy.setOnClickListener {
            if (AppState.loginAccount.isNullOrEmpty()) {
                startActivity<LoginActivity>()
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            } else {
                if (etBuyQuantity.text.isNullOrEmpty()) {
                    quantity = 1
                    etBuyQuantity.text = "$quantity"
                }
                // Before the detail has loaded the tap does nothing. Quantity above stock only
                // shows a toast and sends nothing.
                if (quantity > (productDetail ?: return@setOnClickListener).qty) {
                    val toast = Toast.makeText(this, R.string.under_stock, Toast.LENGTH_SHORT)
                    toast.show()
                } else {
                    buyNow = true
                    // With buyNow true, a success reply builds the Product and moves to
                    // DeliveryActivity.
                    quantityPresenter.addToCart(AppState.loginAccount!!, wareId, quantity, 0, null, null, 1)
                }
            }
        }
        // Icons follow the checked state, whether it changed by a tap or from showProductDetail.
        // Bounds are set first because setCompoundDrawables draws with the drawable's own bounds.
        cbFavourite.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                val drawable = ContextCompat.getDrawable(this, R.drawable.ic_favourite_pressed)!!
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                cbFavourite.setCompoundDrawables(drawable, null, null, null)
            } else {
                val drawable = ContextCompat.getDrawable(this, R.drawable.ic_favourite_normal)!!
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                cbFavourite.setCompoundDrawables(drawable, null, null, null)
            }
        }
        // Same icon swap for the compare box, with its own pressed and normal drawables.
        cbCompare.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                val drawable = ContextCompat.getDrawable(this, R.drawable.ic_compare_pressed)!!
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                cbCompare.setCompoundDrawables(drawable, null, null, null)
            } else {
                val drawable = ContextCompat.getDrawable(this, R.drawable.ic_compare_normal)!!
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                cbCompare.setCompoundDrawables(drawable, null, null, null)
            }
        }
        // Retry on the main empty view repeats the detail request with the current login and
        // wareid.
        emptyView.setRefreshListener(object : CustomEmptyView.RefreshListener {
            override fun onRefresh() {
                presenter.loadProductDetail(AppState.loginAccount, wareId)
            }
        })
        // Toolbar navigation behaves like onBackPressed below.
        toolbar.setNavigationOnClickListener {
            if (ActivityStack.findActivityClassByName("com.galnebex.MainActivity") == null) {
                startActivity<MainActivity>()
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                onNavigationBack()
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * Toasts every reply. Only the success literal flips favouriteAction, so after any other reply
     * the next tap sends the same action again.
     */
    override fun showFavoriteResult(message: String) {
        val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
        toast.show()
        if (message == "操作成功") {
            favouriteAction = if (favouriteAction == "add") "del" else "add"
        }
    }

    override fun showCompareProducts(products: List<Product>) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showComments(comments: List<Comment>) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showCompareResult(message: String) {
        val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
        toast.show()
        // compareAction is flipped here on a success reply, mirroring the favourite toggle above.
        if (message == "操作成功") {
            compareAction = if (compareAction == "add") "del" else "add"
        }
    }

    override fun showFavoriteProducts(products: List<Product>) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showMoreComments(comments: List<Comment>) {
        TODO("not implemented")
    }

    /**
     * Stores the detail first, so later loading and error callbacks switch to small-progress mode.
     * It then fills the header text, banner, content images, checkbox states and flag.
     */
    override fun showProductDetail(detail: ProductDetail) {
        this.productDetail = detail
        tvTitle.text = detail.wareName
        tvEnTitle.text = detail.wareName_en
        // The price and market price are plain string concatenation of a label resource and the
        // detail value.
        tvPrice.text = getString(R.string.RMB) + detail.price
        tvMarketPrice.text = getString(R.string.markprice) + detail.scprice
        val paint = tvMarketPrice.paint
        // Strike-through is added to the existing flags, so anti-aliasing stays on.
        paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        // Each optional attribute row is hidden when its value is blank, but its text is set
        // either way.
        if (!detail.nfen.isBlank()) {
            tvYears.visibility = View.VISIBLE
        } else {
            tvYears.visibility = View.GONE
        }
        tvYears.text = getString(R.string.years) + " : " + detail.nfen
        if (!detail.rle.isBlank()) {
            tvCapacity.visibility = View.VISIBLE
        } else {
            tvCapacity.visibility = View.GONE
        }
        tvCapacity.text = getString(R.string.capacity) + " : " + detail.rle
        if (!detail.winetype_id.isBlank()) {
            tvVariety.visibility = View.VISIBLE
        } else {
            tvVariety.visibility = View.GONE
        }

        tvVariety.text = getString(R.string.variety) + " : " + detail.winetype_id
        if (!detail.place_id.isBlank()) {
            tvPlace.visibility = View.VISIBLE
        } else {
            tvPlace.visibility = View.GONE
        }
        tvPlace.text = getString(R.string.producing_areas) + " : " + detail.place_id
        // The prize row shows hj1. When hj2 is also non-blank it goes on a second line, padded
        // with spaces so it sits under the first value.
        if (detail.hj1 != null) {
            if (!detail.hj1.isNullOrBlank()) {
                header.findViewById<View>(R.id.tv_include_product_detail_prize).visibility = View.VISIBLE
                header.findViewById<View>(R.id.iv_include_product_detail_medals).visibility = View.VISIBLE
            } else {
                header.findViewById<View>(R.id.tv_include_product_detail_prize).visibility = View.GONE
            }
            (header.findViewById(R.id.tv_include_product_detail_prize) as TextView).text = getString(R.string.prize) + " : " + detail.hj1
            if (!detail.hj2.isNullOrBlank()) {
                (header.findViewById(R.id.tv_include_product_detail_prize) as TextView).text =
                        getString(R.string.prize) + " : " + detail.hj1 + "\n                   " + detail.hj2
            }
        }
        // The memo row is made visible and filled only when bz is non-blank; otherwise its
        // visibility is left as the layout set it.
        if (!detail.bz.isNullOrBlank()) {
            header.findViewById<View>(R.id.tv_include_product_detail_memo).visibility = View.VISIBLE
            (header.findViewById(R.id.tv_include_product_detail_memo) as TextView).text = getString(R.string.memo) + " : " + detail.bz
        }
        tvSupplier.text = getString(R.string.supplier) + " : " + detail.cfunit
        tvSalesQuantity.text = getString(R.string.sell) + " : " + detail.saleqty
        // haoping is divided by 100 and then by 0.1: 95 gives 0.95, then about 9.5, and toInt
        // truncates that to 9 as the bar's progress.
        ratingBar.progress = (detail.haoping.toFloat() / 100).div(0.1f).toInt()
        (header.findViewById(R.id.tv_include_product_detail_stock) as TextView)
                .text = getString(R.string.stock) + "  (" + productDetail?.qty + ")"

        // Only the first banner image is fetched here. Its size sets the pager height to half of
        // ViewUtils.scaleHeight for the screen width.
        if (detail.img.isNotEmpty()) {
            val ads: ArrayList<HomeAD> = ArrayList()
            for (i in 0..detail.img.size - 1) {
                ads.add(HomeAD("", detail.img[i].imgname, detail.img[i].img, 0))
            }

            val target = object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>) {
                    val layoutParams = viewPager.layoutParams
                    layoutParams.height = ViewUtils.scaleHeight(AppState.screenWidth, resource) / 2
                    viewPager.layoutParams = layoutParams
                    // The adapter, auto-scroll and interval are applied only after that first
                    // bitmap arrives, so the pager stays empty until then. The indicator is
                    // attached only when there are two or more images.
                    viewPager.setAdapter(HomeAdPagerAdapter(this@ProductDetailActivity, ads))
                    viewPager.startAutoScroll()
                    viewPager.setInterval(3000)
                    if (ads.size > 1) {
                        indicator.setViewPager(viewPager)
                    }
                }
            }
            Glide.with(this@ProductDetailActivity).load(ads[0].img).asBitmap().into(target)
        }

        if (detail.pcontentimg.isNullOrEmpty()) {
            emptyViewBehind.setNoData()
        } else {
            emptyViewBehind.setNormalVisible()
            if (detail.pcontentimg != null) {
                // pcontentimg is split on commas, so "a.jpg,b.jpg" adds two rows. replaceAllItems
                // runs after each append and passes the whole list every time.
                val imgs = detail.pcontentimg!!.split(",")
                for (url in imgs) {
                    // contentImages is only appended to, so each call of this method adds its rows after
                    // any already there.
                    contentImages?.add(HomeAD("", "", url, 0))
                    contentImageAdapter.adapterManager.replaceAllItems(contentImages)
                }
            }
        }

        // A bj or sz of 1 checks the matching box, which also swaps its icon, and makes its next
        // tap send del. Other values change nothing and leave the earlier state.
        if (detail.bj == 1) {
            cbCompare.isChecked = true
            compareAction = "del"
        }
        if (detail.sz == 1) {
            cbFavourite.isChecked = true
            favouriteAction = "del"
        }

        if (!detail.flag.isNullOrBlank()) {
            header.findViewById<View>(R.id.iv_include_product_detail_country).visibility = View.VISIBLE
            // sizeMultiplier 0.1 makes Glide load the flag at a tenth of the target size, and
            // DiskCacheStrategy.ALL caches both the source and the resized result.
            Glide.with(this@ProductDetailActivity)
                    .load(detail.flag)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .sizeMultiplier(0.1f)
                    .into(header.findViewById(R.id.iv_include_product_detail_country) as ImageView)
        }
    }

    /**
     * Before any detail arrives, loading takes over the whole screen. Afterwards only the small
     * progress shows, so reloads keep the loaded content visible.
     */
    override fun showLoading() {
        if (productDetail == null) {
            emptyView.setInProgress()
        } else {
            emptyView.showSmallProgress()
        }
    }

    override fun hideLoading() {
        if (productDetail == null) {
            emptyView.setNormalVisible()
        } else {
            emptyView.hideSmallProgress()
        }
    }

    /**
     * A failure before the first detail shows the no-data state; later failures only hide the
     * small progress.
     */
    override fun showLoadError() {
        if (productDetail == null) {
            emptyView.setNoData()
        } else {
            emptyView.hideSmallProgress()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.product_detail, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The cart menu item goes to LoginActivity when there is no login, otherwise to
        // ShopCartActivity, and reports the item as handled either way.
        if (item.itemId == R.id.action_cart) {
            if (AppState.loginAccount.isNullOrEmpty()) {
                startActivity<LoginActivity>()
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            } else {
                startActivity<ShopCartActivity>()
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * When ActivityStack holds no MainActivity, back starts MainActivity and calls
     * onNavigationBack instead of the default back handling.
     */
    override fun onBackPressed() {
        if (ActivityStack.findActivityClassByName("com.galnebex.MainActivity") == null) {
            startActivity<MainActivity>()
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            onNavigationBack()
        } else {
            super.onBackPressed()
        }
    }

}
