/*
 * Shows a paged product search with sort tabs and a side drawer of filter options, and keeps the
 * current query in fields that every product request reads. initViews reads the launch extras to
 * pick a search mode (brand, keyword, oneKeyId or category), then builds the four tabs, the two
 * list adapters and the listeners. Selecting a tab sets sortField and sortOrder and calls
 * resetProducts, which clears the list and calls requestProducts from page 0. The results come
 * back through showProducts or showLoadError. In the drawer, a tap on a header row sets filterType
 * and loads that filter's options, and a tap on an option stores the choice in fields. The choice
 * only changes the product list after sureFilterButton re-queries.
 */
package com.galnebex

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.GravityCompat
import android.support.v4.view.MenuItemCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.heaven7.adapter.QuickRecycleViewAdapter
import com.galnebex.base.BaseActivity
import com.galnebex.bean.AllCategory
import com.galnebex.bean.Category
import com.galnebex.bean.ComplexCategory
import com.galnebex.bean.ComplexCategoryContent
import com.galnebex.bean.Product
import com.galnebex.bean.Quantity
import com.galnebex.callback.AllCategoryView
import com.galnebex.callback.CategoryView
import com.galnebex.callback.QuantityView
import com.galnebex.controls.CustomEmptyView
import android.support.v7.widget.DividerItemDecoration
import com.galnebex.controls.LoadSwipeRefreshLayout
import com.galnebex.module.ActivityStack
import com.galnebex.module.AppState
import com.galnebex.presenter.CartPresenter
import com.galnebex.presenter.CategoryPresenter
import com.galnebex.presenter.ProductFilterPresenter

import org.jetbrains.anko.startActivity

/**
 * Implements the product and filter callbacks below (showLoading, hideLoading, showLoadError,
 * showProducts, showAllCategories). initViews passes this activity to ProductFilterPresenter.
 */
class SearchActivity : BaseActivity(), AllCategoryView.AllCategoryCallback {
    lateinit var tabLayout: TabLayout
    lateinit var drawerLayout: DrawerLayout
    lateinit var recyclerView: RecyclerView
    lateinit var recyclerViewFilter: RecyclerView
    lateinit var emptyView: CustomEmptyView
    lateinit var emptyViewFilter: CustomEmptyView
    lateinit var swipeRefreshLayout: LoadSwipeRefreshLayout
    lateinit var backImageView: ImageView
    lateinit var filterLayout: LinearLayout
    lateinit var sureFilterButton: Button
    lateinit var cancelFilterButton: Button

    /**
     * Null means unsorted. selectTab sets it to "saleqty" for the sales tab or "fhyprice" for the
     * price tab.
     */
    var sortField: String? = null
    /**
     * Holds "asc", "desc" or null. The tab listener writes it before selectTab runs, and selectTab
     * only clears it for the default tab.
     */
    private var sortOrder: String? = null
    /**
     * Collects every page loaded since the last reset. showProducts appends each page and then
     * points this field at a new copy of the list.
     */
    var productList: MutableList<Product>? = null

    //获取全部的品牌，产地，等级，年份
    var categories: List<AllCategory>? = null
    /**
     * Its rows are either the filter header rows with negative IDs or the options of one filter.
     * filterOpen decides which icon each row shows.
     */
    var categoryAdapter: QuickRecycleViewAdapter<AllCategory>? = null
    /**
     * True while the drawer shows one filter's options, false while it shows the header rows. A
     * row click sets it and backImageView clears it.
     */
    var filterOpen: Boolean = false
    /**
     * Second-level category ID. When it is non-null, requestProducts sends it instead of
     * titleDeptId.
     */
    var deptId: Int? = null
    /**
     * First-level category ID. Header rows -2 and -4 to -6 use it to load their options, and
     * choosing a first-level option replaces it.
     */
    var titleDeptId: Int? = null
    /**
     * Set from the option chosen under filterType 3 (placelist).
     */
    var secondaryId: Int? = null
    /**
     * Set from the ID of the option chosen under filterType 4 (chateaulist); filterMax takes the
     * ID chosen under filterType 5 (winetypelist).
     */
    var filterMin: Int? = null
    var filterMax: Int? = null
    var keyword: String? = null
    var mtypeId: Int? = null
    /**
     * -1 while the header rows are shown. Values 0 to 5 match header IDs -1 to -6, so header -4
     * gives filterType 3.
     */
    var filterType: Int = -1
    /**
     * Zero-based page index. Each request asks for 20 items, so page 2 covers items 40 to 59.
     */
    var page: Int = 0
    /**
     * Expected to be "min-max", such as "100-200". requestProducts splits it into the two price
     * bounds.
     */
    var priceRange: String? = null
    var oneKeyId: String? = null
//    选中商品的名称
    var firstLevelName: String? = null
    var secondLevelName: String? = null
    /**
     * filterOne to filterFour hold the titles chosen under filterType 3, 2, 4 and 5 in that order.
     * They are passed on each time the filter rows are loaded.
     */
    var filterOne: String? = null
    var filterTwo: String? = null
    var filterThree: String? = null
    var filterFour: String? = null

    var searchPresenter: ProductFilterPresenter? = null
    var productAdapter : QuickRecycleViewAdapter<Product>? = null
    var categoryPresenter: CategoryPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
        ActivityStack.addActivity(this)
    }

    /**
     * Must run before any other method here, because every lateinit view and both presenters are
     * assigned inside it.
     */
    override fun initViews() {
        // Kept as a local and captured by the header -1 click handler, which shows this same list
        // as the first-level options.
        val list = intent.getSerializableExtra("list") as List<AllCategory>
        val mtype = intent.getStringExtra("mtype")
        keyword = intent.getStringExtra("keyword")
        oneKeyId = intent.getStringExtra("oneKeyId")
        // Checks the modes in a fixed order: mtype wins over keyword, and keyword wins over
        // oneKeyId. Only when all three are absent does the category branch read "smallcategory".
        if (mtype != null) {
            //按品牌id搜索商品
            mtypeId = Integer.parseInt(mtype)
            firstLevelName = getString(R.string.all)
            secondLevelName = getString(R.string.all)
            requestCategories(-1, null)
        } else if (keyword != null) {
            //按关键字搜索商品
            firstLevelName = getString(R.string.all)
            secondLevelName = getString(R.string.all)
            requestCategories(-1, null)
        } else if (oneKeyId != null) {
            firstLevelName = getString(R.string.all)
            secondLevelName = getString(R.string.all)
            requestCategories(-1, null)
        }else {
            //按标题搜索商品
            val smallCategory = intent.getSerializableExtra("smallcategory") as Category
            firstLevelName = intent.getStringExtra("deptName")
            // getIntExtra returns 0 when "titleDeptID" is missing.
            titleDeptId = intent.getIntExtra("titleDeptID", 0)
            deptId = smallCategory.deptID
            secondLevelName = smallCategory.deptName
        }

        val  titleName = intent.getStringExtra("title")
        toolbar.title = titleName
        setSupportActionBar(toolbar)
        // Starts as an empty list so categoryAdapter has a list to wrap when it is built, before
        // any rows arrive.
        categories = ArrayList()
        tabLayout = findViewById(R.id.tablayout_search) as TabLayout
        drawerLayout = findViewById(R.id.drawer_layout) as DrawerLayout
        recyclerView = findViewById(R.id.recyclerview_search) as RecyclerView
        recyclerViewFilter = findViewById(R.id.recyclerview_nav_search) as RecyclerView
        emptyView = findViewById(R.id.emptyview_search) as CustomEmptyView
        emptyViewFilter = findViewById(R.id.emptyview_nav_search) as CustomEmptyView
        swipeRefreshLayout = findViewById(R.id.swiperefreshlayout_search) as LoadSwipeRefreshLayout
        backImageView = findViewById(R.id.iv_nav_search_back) as ImageView
        filterLayout = findViewById(R.id.layout_nav_search) as LinearLayout
        sureFilterButton = findViewById(R.id.btn_nav_search_sure) as Button
        cancelFilterButton = findViewById(R.id.btn_nav_search_cancel) as Button
        searchPresenter = ProductFilterPresenter(this)
        // Both load results go back through requestCategories with the current filterType, so
        // ProductFilterPresenter builds the drawer rows from them.
        val categoryCallback = object : CategoryView.ComplexCategoryCallback {
            override fun showComplexCategoryContent(complexCategoryContent: ComplexCategoryContent) {

            }

            override fun showCategories(list: List<Category>) {
                requestCategories(filterType, list)
            }

            override fun showComplexCategory(complexCategory: ComplexCategory) {
                // Header rows -4, -5 and -6 all call loadComplexCategory the same way. This when
                // is what picks which sub-list to show. For any other filterType, categories stays
                // as it was.
                when (filterType) {
                    3 -> categories = complexCategory.placelist
                    4 -> categories = complexCategory.chateaulist
                    5 -> categories = complexCategory.winetypelist
                }

                requestCategories(filterType, categories)
            }

            override fun showLoading() {
                emptyViewFilter.showSmallProgress()
            }

            override fun hideLoading() {
                emptyViewFilter.hideSmallProgress()
            }

            override fun showError() {
                emptyViewFilter.setNoData()
            }
        }
        categoryPresenter = CategoryPresenter(categoryCallback)
        // Of these callbacks, add-to-cart results and the cart loading spinner are the ones that
        // do work.
        val quantityCallback = object : QuantityView.QuantityCallback {

            override fun showQuantity(quantity: Quantity) {
                TODO("not implemented")
            }

            override fun showCartProducts(list: MutableList<Product>) {
                TODO("not implemented")
            }

            override fun showQuantityResult(msg: String) {
                TODO("not implemented")
            }

            // Shows the message from the cart request as a short toast.
            override fun showAddToCartResult(msg: String) {
                val toast = Toast.makeText(this@SearchActivity, msg, Toast.LENGTH_SHORT)
                toast.show()

            }

            override fun showRemoveItemsResult(msg: String) {
                TODO("not implemented")
            }

            override fun showSelectItemsResult(s: String) {
                TODO("not implemented")
            }

            // Cart requests show their spinner on emptyView, the same view the product list uses.
            override fun showLoading() {
                emptyView.showSmallProgress()
            }

            override fun hideLoading() {
                emptyView.hideSmallProgress()
            }

            override fun showError() {
                TODO("not implemented")
            }
        }
        // Captured by the add-to-cart click listener in every product row.
        val quantityPresenter = CartPresenter(quantityCallback)
        toolbar.setNavigationOnClickListener { onNavigationBack() }
        // Builds the tabs in a fixed order: 0 default, 1 sales, 2 price, 3 filter. selectTab and
        // both tab callbacks depend on these positions.
        for (i in 0..3) {
            val view = LayoutInflater.from(this).inflate(R.layout.tab_search, null)
            val tab = tabLayout.newTab().setCustomView(view);
            var text:String? = null
            var drawable: Drawable? = null
            val cb = view.findViewById(R.id.cb_search_tab) as CheckBox
            when (i) {
                0 -> text = getString(R.string.defaults)
                1 -> text = getString(R.string.sales)

                2 -> {
                    // Only the price tab gets an arrow. For the other tabs, drawable stays null,
                    // so setCompoundDrawables leaves the right side empty.
                    drawable = ContextCompat.getDrawable(this, R.drawable.ic_sequence_default)

                    text = getString(R.string.price)
                }
                3 -> text = getString(R.string.filter)
            }
            // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
            // first or the icon has zero size.
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            cb.setCompoundDrawables(null, null, drawable, null)
            cb.text = text

            // TabLayout selects the first tab added to an empty layout. The listener is attached
            // afterwards, so that first selection triggers no request. The first page comes from
            // the requestProducts call further down.
            tabLayout.addTab(tab)
        }
        // Every filter title starts as the "all" string until an option is chosen.
        filterOne = getString(R.string.all)
        filterTwo = getString(R.string.all)
        filterThree = getString(R.string.all)
        filterFour = getString(R.string.all)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Reselecting the price tab flips the order. From "asc" it goes to "desc" with the
            // down arrow, then back to "asc". Reselecting any tab reruns selectTab, so the filter
            // tab toggles the drawer and the other tabs reload from page 0.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                if (tab?.position==2){
                    val view = tab.customView
                    val checkBox = view?.findViewById<CheckBox>(R.id.cb_search_tab) as CheckBox
                    val drawable: Drawable
                    // Any value other than "desc", including null, switches to "asc".
                    if (sortOrder == "desc") {
                        sortOrder = "asc"
                        drawable = ContextCompat.getDrawable(this@SearchActivity, R.drawable.ic_sequence_top)!!

                    } else {
                        sortOrder = "desc"
                        drawable = ContextCompat.getDrawable(this@SearchActivity, R.drawable.ic_sequence_bottom)!!

                    }
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    checkBox.setCompoundDrawables(null, null, drawable, null)
                }
                selectTab(tab!!.position)

            }

            // The price tab always starts ascending. The default and sales tabs reset sortOrder to
            // "desc" and the price arrow to its default icon; the filter tab keeps the sort. For
            // tab 0, selectTab then overrides sortOrder to null, because this runs before it.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab?.position==2) {
                    sortOrder = "asc"
                    val view = tab.customView
                    val checkBox = view?.findViewById<CheckBox>(R.id.cb_search_tab) as CheckBox
                    val drawable = ContextCompat.getDrawable(this@SearchActivity, R.drawable.ic_sequence_top)!!

                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    checkBox.setCompoundDrawables(null, null, drawable, null)
                } else if (tab?.position != 3) {
                    sortOrder = "desc"
                    val drawable = ContextCompat.getDrawable(this@SearchActivity, R.drawable.ic_sequence_default)!!

                    // The arrow belongs to tab 2, so it is looked up by index rather than taken
                    // from the tab that was just selected.
                    val tab = tabLayout.getTabAt(2)
                    val view = tab?.customView
                    val cb = view?.findViewById<CheckBox>(R.id.cb_search_tab) as CheckBox
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    cb.setCompoundDrawables(null, null, drawable, null)

                }
                selectTab(tab!!.position)

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

        })
        // With itemAnimator null, list updates from replaceAllItems apply with no item animation.
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager
        recyclerView.itemAnimator = null
        recyclerView.addItemDecoration(DividerItemDecoration(this, layoutManager.orientation))
        val filterLayoutManager = LinearLayoutManager(this)
        filterLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerViewFilter.layoutManager = filterLayoutManager
        recyclerViewFilter.addItemDecoration(DividerItemDecoration(this, filterLayoutManager.orientation))
        // The result comes back through showComplexCategory while filterType is still -1. No
        // sub-list is picked there, and requestCategories runs with -1 and the current categories.
        if (firstLevelName == getString(R.string.grape_wine)) {
            categoryPresenter?.loadComplexCategory(0, deptId!!)
        }

        categoryAdapter = object : QuickRecycleViewAdapter<AllCategory>(R.layout.item_nav_search, categories) {
            override fun onBindData(context: Context?, position: Int, category: AllCategory?,
                           itemLayoutId: Int, holder: com.heaven7.core.util.ViewHelper?) {
                val textView = holder?.getView(R.id.tv_item_nav_search_content) as TextView?
                val drawable: Drawable
                // Header rows show the right-corner arrow. Option rows show a check when selected
                // and a transparent icon otherwise.
                if (filterOpen) {
                    if (category!!.isSelected) {
                        drawable = ContextCompat.getDrawable(this@SearchActivity, R.drawable.ic_select)!!
                    } else {
                        drawable = ContextCompat.getDrawable(this@SearchActivity, R.drawable.ic_transparent)!!
                    }
                } else {
                    drawable = ContextCompat.getDrawable(this@SearchActivity, R.drawable.ic_right_corner)!!
                }
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                textView?.setCompoundDrawables(null, null, drawable, null)

                textView?.text = category?.choiceStr
                holder?.setText(R.id.tv_item_nav_search_title, category?.getTitle())
                // Any row tap moves the drawer into option mode and shows the back button. A
                // header tap also hides the sure/cancel bar while the options load.
                holder?.setRootOnClickListener(View.OnClickListener {
                    backImageView.visibility = View.VISIBLE
                    filterOpen = true
                    when(category?.getID()){
                        -1   ->{
                            filterLayout.visibility = View.GONE
                            filterType = 0
                            requestCategories(filterType, list)

                        }
                        -2  ->{
                            filterLayout.visibility = View.GONE
                            filterType = 1
                            // The loaded second-level list comes back through showCategories.
                            categoryPresenter?.loadCategories(0, titleDeptId!!, true, null)
                        }
                        -3 ->{
                            filterLayout.visibility = View.GONE
                            filterType = 2
                            // Price options need no server data, so the presenter is called with
                            // no list.
                            requestCategories(filterType, null)

                        }
                        -4 -> {
                            filterLayout.visibility = View.GONE
                            filterType = 3
                            categoryPresenter?.loadComplexCategory(0, titleDeptId!!)

                        }
                        -5 -> {
                            filterLayout.visibility = View.GONE
                            filterType = 4
                            categoryPresenter?.loadComplexCategory(0, titleDeptId!!)

                        }
                        -6 ->{
                            filterLayout.visibility = View.GONE
                            filterType = 5
                            categoryPresenter?.loadComplexCategory(0, titleDeptId!!)

                        }
                        else -> {
                            when (filterType) {
                                0 -> {
                                    // A new first level makes every narrower choice stale. They
                                    // all reset to "all" or null, and deptId is cleared so
                                    // requestProducts falls back to titleDeptId.
                                    firstLevelName = category?.getTitle()
                                    secondLevelName = getString(R.string.all)
                                    filterOne = getString(R.string.all)
                                    filterTwo = getString(R.string.all)
                                    filterThree = getString(R.string.all)
                                    filterFour = getString(R.string.all)
                                    titleDeptId = category?.getID()
                                    deptId = null
                                    secondaryId = null
                                    filterMin = null
                                    filterMax = null
                                    priceRange = null
                                }
                                1 -> {
                                    secondLevelName = category?.getTitle()
                                    deptId = category?.getID()
                                }
                                2 -> {
                                    filterTwo = category?.getTitle()
                                    // getAnyThing supplies the "min-max" string that
                                    // requestProducts splits.
                                    priceRange = category?.getAnyThing()
                                }
                                3 -> {
                                    filterOne = category?.getTitle()
                                    secondaryId = category?.getID()
                                }
                                4 -> {
                                    filterThree = category?.getTitle()
                                    filterMin = category?.getID()
                                }
                                5 -> {
                                    filterFour = category?.getTitle()
                                    filterMax = category?.getID()
                                }

                            }
                            // Runs the back button's handler, which clears filterOpen and reloads
                            // the header rows with the new titles. Products reload only when
                            // sureFilterButton is pressed.
                            backImageView.performClick()
                            adapterManager.selectHelper.select(position)

                        }
                    }

                })
            }
        }
        recyclerViewFilter.adapter = categoryAdapter
        // Leaves option mode and brings back the header rows and the sure/cancel bar.
        backImageView.setOnClickListener {
            filterOpen = false
            backImageView.visibility = View.GONE
            filterLayout.visibility = View.VISIBLE
            requestCategories(-1, null)
        }
        productList = ArrayList()
        requestProducts(page)
        productAdapter = object : QuickRecycleViewAdapter<Product>(R.layout.item_search_product, productList) {
            override fun onBindData(context: Context?, position: Int, product: Product?, itemLayoutId: Int, holder: com.heaven7.core.util.ViewHelper?) {

                holder?.setText(R.id.tv_item_search_prd_title, product?.wareName)
                holder?.setText(R.id.tv_item_search_prd_entitle, product?.wareName_en)
                holder?.setText(R.id.tv_item_search_prd_sales, " " + getString(R.string.sell) + product?.saleqty)
                holder?.setText(R.id.tv_item_search_prd_comment_count, getString(R.string.comment_count) + product?.pingle)
                holder?.setText(R.id.tv_item_search_pdt_price, getString(R.string.RMB) + product?.price)
                // The sold-out icon shows when qty is below 1. qty must be non-null because of the
                // !!.
                holder?.setVisibility(R.id.iv_item_search_prd_qty, product?.qty!! < 1)
                // The medal icon shows only when hj1 has text. The flag icon and its image load
                // only when flag has text.
                holder?.setVisibility(R.id.iv_item_search_prd_medals, !(product?.hj1.isNullOrBlank()))
                holder?.setVisibility(R.id.iv_item_search_prd_country, !(product?.flag.isNullOrBlank()))
                if(!product?.flag.isNullOrBlank()){
                    // sizeMultiplier(0.1f) makes Glide load the image at one tenth of the target
                    // view's size.
                    Glide.with(this@SearchActivity)
                            .load(product!!.flag)
                            .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL )
                            .sizeMultiplier(0.1f)
                            .let {
                                it.into(holder?.getView(R.id.iv_item_search_prd_country) as ImageView?)
                            }

                }
                // The view's tag remembers the URL last loaded into it. A rebind with the same img
                // skips another Glide load, and any other value, including null, loads again.
                val imageView = holder?.getView(R.id.iv_item_search_prd_pic) as ImageView?
                if (product?.img != imageView?.getTag(R.id.iv_item_shopcart_pic)) {
                    Glide.with(this@SearchActivity)
                            .load(product?.img)
                            .placeholder(R.drawable.ic_no_image_vertical)
                            .error(R.drawable.ic_no_image_vertical)
                            .crossFade(1000)
                            .skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.ALL )
                            .sizeMultiplier(0.1f)
                            .into(imageView)
                    imageView?.setTag(R.id.iv_item_shopcart_pic, product?.img)
                }
                holder?.setOnClickListener(R.id.iv_item_search_prd_addtoshopcart, View.OnClickListener {
                    // Without a login account the user is sent to login, because the account identifies
                    // the user when submitting to the cart.
                    if (AppState.loginAccount.isNullOrEmpty()){
                        startActivity<LoginActivity>()
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                    }else{
                        // Sends the product's wareID under the logged-in account. The outcome is
                        // shown by showAddToCartResult.
                        quantityPresenter.addToCart(AppState.loginAccount!!, product?.wareID!!, 1, 0, null, null, null)
                    }
                })
                //回调
                holder?.setRootOnClickListener(View.OnClickListener {
                    // Opens the detail screen with the product's wareID under the key "wareid".
                    startActivity<ProductDetailActivity>("wareid" to product?.wareID!!)
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)

                })
            }
        }
        recyclerView.adapter = productAdapter
        // Applying filters drops mtypeId, so a brand search stops restricting results from then
        // on. The list then reloads from page 0.
        sureFilterButton.setOnClickListener {
            mtypeId = null
            resetProducts()
            drawerLayout.closeDrawer(GravityCompat.END)
        }
        cancelFilterButton.setOnClickListener { drawerLayout.closeDrawer(GravityCompat.END) }
        // Turns on load-more at the end of the list. The load listener below requests each
        // following page.
        swipeRefreshLayout.setCanLoad(true)
        swipeRefreshLayout.setAdapter(productAdapter!!, recyclerView)
        swipeRefreshLayout.setLoadListener(object : LoadSwipeRefreshLayout.LoadListener {
            override fun onLoadMore() {
                // page is advanced before the request. showLoadError undoes it if the request
                // fails.
                page++
                requestProducts(page)
            }
        })
        // The retry on the empty view repeats the current page rather than resetting to page 0.
        emptyView.setRefreshListener(object : CustomEmptyView.RefreshListener {
            override fun onRefresh() {
                requestProducts(page)
            }
        })

    }

    /**
     * tablayout 选择回调
     */
    fun selectTab(position: Int) {
        when (position) {
            0 -> {
                // The default tab clears both sort fields, which overrides the "desc" that
                // onTabSelected set just before, so the request is unsorted.
                sortOrder = null
                sortField = null
                resetProducts()

            }
            1 -> {
                // The sales sort keeps the "desc" order that onTabSelected set.
                sortField = "saleqty"
                resetProducts()
            }
            2 -> {
                // 价格
                sortField = "fhyprice"
                // sortOrder is "asc" after a fresh selection and flips on each reselect before
                // this runs.
                resetProducts()
            }
            3 -> {
                // 打开筛选菜单
                if (drawerLayout.isDrawerVisible(GravityCompat.END)) {
                    drawerLayout.closeDrawer(GravityCompat.END)
                } else {
                    drawerLayout.openDrawer(GravityCompat.END)
                    requestCategories(-1, null)
                }
            }
        }
    }

    private fun resetProducts() {
        // Clears the list, the page counter and the adapter before the request, so the new results
        // replace the old ones instead of adding to them.
        recyclerView.scrollToPosition(0)
        productList?.clear()
        page = 0
        productAdapter?.adapterManager?.clearItems()
        requestProducts(page)
    }

    /**
     * firstLevelName and secondLevelName must be non-null here. In the category mode they come
     * from the intent's "deptName" and smallcategory. A typeId of -1 asks for the header rows.
     */
    fun requestCategories(typeId: Int, list: List<AllCategory>?) {
        searchPresenter?.loadFilterOptions(this, typeId, list, firstLevelName!!, secondLevelName!!, filterOne, filterTwo, filterThree, filterFour)
    }

    /**
     * A priceRange of "100-200" gives minPrice "100" and maxPrice "200". A range without exactly
     * one "-", such as "100" or "1-2-3", sends both bounds as null.
     */
    fun requestProducts(page: Int) {
        var minPrice: String? = null
        var maxPrice: String? = null
        var priceStr: List<String>? = null
        if (priceRange != null && priceRange!!.length > 0) {
            priceStr = priceRange?.split("-")
            if (priceStr!=null&&priceStr.size == 2) {
                minPrice = priceStr[0]
                maxPrice = priceStr[1]
            }
        }
        // The narrower second-level ID is sent when one is chosen. Otherwise titleDeptId is sent,
        // which may be null in the keyword, brand or oneKeyId modes.
        if (deptId != null) {

            searchPresenter?.loadFilteredProducts(page, 20, 0, AppState.loginAccount, deptId, secondaryId, filterMax, filterMin, minPrice, maxPrice, keyword, mtypeId, sortOrder, sortField,oneKeyId)

        } else {
            searchPresenter?.loadFilteredProducts(page, 20, 0, AppState.loginAccount, titleDeptId, secondaryId, filterMax, filterMin, minPrice, maxPrice, keyword, mtypeId, sortOrder, sortField,oneKeyId)

        }
    }

    /**
     * An open filter drawer is closed first, so Back only leaves the screen once the drawer is
     * shut.
     */
    override fun onBackPressed() {
        if (drawerLayout.isDrawerVisible(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search, menu)
        val menuItem = menu.findItem(R.id.action_search)
        val searchView = MenuItemCompat.getActionView(menuItem) as SearchView
        // When the screen opened with a keyword, the search field starts expanded.
        if (keyword != null) {
            searchView.onActionViewExpanded()
        }
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // keyword stays set, so later paging, sorting and filter requests carry it too.
                keyword = query
                // 重置
                page = 0
                productList?.clear()
                productAdapter?.adapterManager?.clearItems()
                requestProducts(page)
                searchView.onActionViewCollapsed()

                // Returning false leaves SearchView's own submit handling in place after the
                // reload.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {

                return false
            }

        })
        return true
    }


    /**
     * During load-more the footer already shows progress, so the full-screen progress only appears
     * on a first load or a reset.
     */
    override fun showLoading() {
        if (!swipeRefreshLayout.getLoading()) {
            emptyView.setInProgress()
        }
    }

    override fun hideLoading() {
        emptyView.setNormalVisible()
    }

    /**
     * A failed first load shows the no-data view. A failed load-more stops the footer and shows
     * no_more_data, and the page stays as it was.
     */
    override fun showLoadError() {
        if (!swipeRefreshLayout.getLoading()) {
            emptyView.setNoData()
        } else {
            page--
            swipeRefreshLayout.setLoading(false)
            val toast = Toast.makeText(this, R.string.no_more_data, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * Clears the load-more state, appends the page and hands the whole accumulated list to the
     * adapter. With 20 items per page, the second page leaves 40 rows.
     */
    override fun showProducts(list: List<Product>) {
        swipeRefreshLayout.setLoading(false)
        productList?.addAll(list)
        // productList now refers to a new list holding the same items, and that list is what the
        // adapter receives.
        productList = productList?.toList()?.toMutableList()
        productAdapter?.adapterManager?.replaceAllItems(productList)

    }

    /**
     * Hides the drawer's progress or error state. Selection marks are cleared before the rows are
     * swapped, so a check does not carry over to whatever row takes the same position.
     */
    override fun showAllCategories(list: List<AllCategory>) {

        emptyViewFilter.setNormalVisible()
        categoryAdapter?.selectHelper?.clearAllSelected()
        categories = list
        categoryAdapter?.adapterManager?.replaceAllItems(categories)
    }



}
