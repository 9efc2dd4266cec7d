/*
 * Builds the home screen as one RecyclerView: a header with an auto-scrolling ad pager, a second
 * banner pager, a category grid and two single-product cards (sale and limited), one row per wine
 * kind with its own ad pager and department grid, and a footer grid of products that grows page by
 * page. initViews wires adapters and listeners, then loadData asks HomePresenter and
 * CategoryPresenter for each section still empty. The presenters answer through the show*
 * callbacks, which store each list in a field and bind it. Those list fields double as the
 * "already loaded" test in loadData.
 */
package com.galnebex

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.heaven7.adapter.QuickRecycleViewAdapter
import com.heaven7.adapter.QuickAdapter
import com.galnebex.adapter.HomeAdPagerAdapter
import com.galnebex.base.BaseFragment
import com.galnebex.bean.Category
import com.galnebex.bean.Complex
import com.galnebex.bean.ComplexCategory
import com.galnebex.bean.ComplexCategoryContent
import com.galnebex.bean.HomeAD
import com.galnebex.bean.HomeCategory
import com.galnebex.bean.HomeWineKind
import com.galnebex.bean.Product
import com.galnebex.callback.CategoryView
import com.galnebex.callback.HomeView
import com.galnebex.controls.AutoScrollViewPager
import com.galnebex.controls.CirclePageIndicator
import com.galnebex.controls.CustomEmptyView
import com.galnebex.controls.LoadSwipeRefreshLayout
import com.galnebex.controls.MyGridView
import com.galnebex.date.ViewUtils
import com.galnebex.module.AppState
import com.galnebex.module.EventBus
import com.galnebex.presenter.CategoryPresenter
import com.galnebex.presenter.HomePresenter
import org.jetbrains.anko.startActivity

/**
 * Receives HomePresenter results as HomeView.HomeCallback; CategoryPresenter gets its own
 * anonymous callback from initPresenter, and of that callback only showCategories stores data.
 */
@Suppress("NAME_SHADOWING")
class HomeFragment : BaseFragment(), HomeView.HomeCallback {

    /**
     * Creates the CategoryPresenter whose results land in listAllCategory; its loading, error and
     * hide hooks have empty bodies, so category loading does not touch the empty view or the
     * refresh spinner.
     */
    private fun initPresenter() {
        categoryPresenter = CategoryPresenter(object: CategoryView.ComplexCategoryCallback {
            override fun showComplexCategory(complexCategory: ComplexCategory) {
                throw UnsupportedOperationException("not implemented")
            }

            override fun showComplexCategoryContent(complexCategoryContent: ComplexCategoryContent) {
                throw UnsupportedOperationException("not implemented")
            }

            override fun showLoading() {
            }

            override fun showError() {
            }

            override fun hideLoading() {
            }

            override fun showCategories(list: List<Category>) {
                // Replaces the list wholesale; the click handlers read listAllCategory when
                // tapped, so they pass the latest list to SearchActivity.
                listAllCategory = list
            }
        })
    }

    /**
     * Requests only the sections whose list is still empty, so calling it again (as the empty
     * view's refresh does) refetches what failed or came back empty and leaves loaded sections
     * alone. Most lists it reads are lateinit, so initViews must have run first or the first read
     * throws UninitializedPropertyAccessException.
     */
    override fun loadData() {
        if (listAllCategory.isEmpty())
            categoryPresenter?.loadCategories(0, 0, true, null)
        if (winekindlist.isEmpty())
            homePresenter?.loadWineKinds(0)
        // Sale and limited items come from one complex request, so it is sent only when both lists
        // are empty; if either has items, the other is not refetched here.
        if (salelist.isEmpty()) {
            if (limitedlist.isEmpty())
                homePresenter?.loadComplexInfo()
        }
        if (footerList.isEmpty())
            // Product pages are requested 20 at a time; `page` starts at 0 and only onLoadMore and
            // showEmpty change it.
            homePresenter?.loadProducts(0, page, 20)
        if (adlist.isEmpty())
            homePresenter?.loadHomeAds()
        if (categorylist.isEmpty())
            homePresenter?.loadHomeCategories()
        if (replyAdList.isEmpty())
            homePresenter?.loadHomeBanners()
    }

    /**
     * Sets up state in a fixed order: the lists are emptied so loadData will request everything,
     * the presenters are created, then the list adapter, header, footer and listeners are
     * attached. The views it uses must already be assigned by onCreateView.
     */
    override fun initViews() {
        listAllCategory = ArrayList()
        winekindlist = ArrayList()
        salelist = ArrayList()
        limitedlist = ArrayList()
        adlist = ArrayList()
        categorylist = ArrayList()
        initPresenter()
        // HomePresenter reports back through this fragment's HomeView.HomeCallback overrides
        // below.
        homePresenter = HomePresenter(this)
        winekindlist = ArrayList()

        // Tapping refresh on the empty view reruns loadData, which requests only sections that are
        // still empty.
        emptyview.setRefreshListener(object: CustomEmptyView.RefreshListener {
            override fun onRefresh() {
                loadData()
            }
        })

        // Binds one row per wine kind: a title chosen by the row position, an optional ad pager
        // and a grid of the kind's departments.
        homeAdapter = object : QuickRecycleViewAdapter<HomeWineKind.ListBean>(R.layout.item_home, winekindlist) {
            override fun onBindData(context: Context?, position: Int, listBean: HomeWineKind.ListBean?, itemLayoutId: Int, helper: com.heaven7.core.util.ViewHelper?) {
                val tvTitle = helper!!.getView(R.id.tv_item_home_title) as TextView
                var drawable: Drawable? = null
                // Title, color and icon depend on the position alone, not on the bean: rows 0 to 3
                // get wine, spirits wine, beer and wine tool. At any other position no branch
                // runs, so title text and color are left as they were and the null drawable clears
                // the left icon.
                when (position) {
                    0 -> {
                        tvTitle.setTextColor(ContextCompat.getColor(context!!, R.color.colorWine))
                        drawable = ContextCompat.getDrawable(context, R.drawable.ic_wine)
                        tvTitle.text = getString(R.string.wine)
                    }
                    1 -> {
                        tvTitle.setTextColor(ContextCompat.getColor(context!!, R.color.colorSpiritsWine))
                        drawable = ContextCompat.getDrawable(context, R.drawable.ic_spiritswine)
                        tvTitle.text = getString(R.string.spiritswine)
                    }
                    2 -> {
                        tvTitle.setTextColor(ContextCompat.getColor(context!!, R.color.colorBeer))
                        drawable = ContextCompat.getDrawable(context, R.drawable.ic_beer)
                        tvTitle.text = getString(R.string.beer)
                    }
                    3 -> {
                        tvTitle.setTextColor(ContextCompat.getColor(context!!, R.color.colorWineTool))
                        drawable = ContextCompat.getDrawable(context, R.drawable.ic_winetool)
                        tvTitle.text = getString(R.string.wine_tool)
                    }
                }
                // setCompoundDrawables draws nothing without bounds, so the icon is given its
                // intrinsic minimum size first.
                drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                tvTitle.setCompoundDrawables(drawable, null, null, null)
                val layoutAD = helper.getView(R.id.layout_item_home_ad) as RelativeLayout
                // A null ad list hides the ad block; an empty but non-null list shows the block
                // without setting up its pager.
                if (listBean?.ad != null) {
                    layoutAD.visibility = View.VISIBLE
                    if (listBean.ad!!.isNotEmpty()) {
                        val viewpagerAd = helper.getView(R.id.viewpager_item_home_ad) as AutoScrollViewPager
                        val indicator = helper.getView(R.id.indicator_item_home_ad) as CirclePageIndicator
                        // The pager is sized from the first ad image, and its adapter is attached
                        // only once that bitmap is ready, so it never shows at the wrong height. A
                        // reused row first cancels the load it started for its earlier ads.
                        (viewpagerAd.getTag(R.id.viewpager_item_home_ad) as SimpleTarget<*>?)?.let { Glide.clear(it) }
                        // The target returned by into is kept in the pager's tag under its own id,
                        // which is what the line above reads back to clear.
                        viewpagerAd.setTag(R.id.viewpager_item_home_ad, Glide.with(this@HomeFragment).load(listBean.ad!![0].img)
                                .asBitmap()
                                .sizeMultiplier(.1f)
                                .into(object : SimpleTarget<Bitmap>() {
                                    override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>) {
                                        val params = viewpagerAd.layoutParams
                                        // The bitmap is not displayed; it is only passed to
                                        // ViewUtils.scaleHeight with the screen width to get the
                                        // pager height, and it is loaded with a 0.1 size
                                        // multiplier.
                                        params.height = ViewUtils.scaleHeight(AppState.screenWidth, resource)
                                        viewpagerAd.layoutParams = params
                                        val pagerAdapter = HomeAdPagerAdapter(context!!, listBean.ad!!)
                                        pagerAdapter.setOnADClickListener(object: HomeAdPagerAdapter.OnAdClickListener {
                                            override fun onAdClick(position: Int) {
                                                // An ad whose wareid is 0 does not navigate; any
                                                // other id opens ProductDetailActivity with the
                                                // slide-in animation.
                                                if (listBean.ad!![position].wareid != 0) {
                                                    this@HomeFragment.context!!.startActivity<ProductDetailActivity>("wareid" to listBean.ad!![position].wareid)
                                                    activity?.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                                                }
                                            }
                                        })
                                        viewpagerAd.adapter = pagerAdapter
                                        viewpagerAd.startAutoScroll()
                                        viewpagerAd.setInterval(3000)
                                        indicator.setViewPager(viewpagerAd)
                                    }
                                }))
                    }
                } else {
                    layoutAD.visibility = View.GONE
                }
                val gridView = helper.getView(R.id.gridview_item_home) as MyGridView?
                val adapter = object : QuickAdapter<HomeWineKind.ListBean.WareDeptBean>(R.layout.item_home_winekind, listBean?.wareDept) {
                    override fun onBindData(context: Context?, position: Int, wareDeptBean: HomeWineKind.ListBean.WareDeptBean?, itemLayoutId: Int, helper: com.heaven7.core.util.ViewHelper?) {
                        Glide.with(this@HomeFragment).load(wareDeptBean?.img)
                                .placeholder(R.drawable.ic_no_image_vertical)
                                .error(R.drawable.ic_no_image_vertical)
                                .crossFade()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(helper?.getView(R.id.iv_item_winekind_pic) as ImageView?)
                        helper?.setText(R.id.tv_item_winekind_title, wareDeptBean?.deptName)
                        helper?.setRootOnClickListener(View.OnClickListener {
                            // The tapped department becomes a Category with its name, image and
                            // deptID; deptName and img must be non-null or the !! throws.
                            val smallCategory = Category(wareDeptBean?.deptName!!, wareDeptBean.img!!, wareDeptBean.deptID, 0, "")
                            if (listAllCategory.isNotEmpty()) {
                                // Wine-kind rows and listAllCategory are matched by index: the
                                // row's place in winekindlist, found with indexOf by equality,
                                // picks the parent category. A tap in the third row uses
                                // listAllCategory[2]; if listAllCategory is empty or has fewer
                                // entries than that index needs, the tap does nothing.
                                val pos = winekindlist.indexOf(listBean)
                                if (pos < listAllCategory.size) {
                                    category = listAllCategory[pos]
                                    // The chosen category is kept in the category field and must
                                    // carry a non-null deptID for the titleDeptID extra.
                                    this@HomeFragment.context!!.startActivity<SearchActivity>("title" to smallCategory.deptName,
                                            "deptName" to category!!.deptName, "smallcategory" to smallCategory, "titleDeptID" to category!!.deptID!!, "list" to listAllCategory)
                                    activity?.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                                }
                            }
                        })
                    }

                }
                gridView?.adapter = adapter
            }
        }
        // The header and footer are added to the adapter after it is attached; both stay hidden
        // until hideLoading.
        val linearLayoutManager = LinearLayoutManager(activity)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = homeAdapter
        homeAdapter.addHeaderView(headerView)
        homeAdapter.addFooterView(footerView)
        // saleWareId stays 0 until showComplex binds a sale product, so taps before then do
        // nothing.
        saleLayout.setOnClickListener {
            if (saleWareId != 0) {
                context!!.startActivity<ProductDetailActivity>("wareid" to saleWareId)
                activity?.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            }
        }
        // Same rule as the sale card, using limitedWareId.
        limitedLayout.setOnClickListener {
            if (limitedWareId != 0) {
                context!!.startActivity<ProductDetailActivity>("wareid" to limitedWareId)
                activity?.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            }
        }

        // Events whose code is 108 open SearchActivity with the event data as the keyword; other
        // codes are ignored here. The data goes through a string template, so a null data becomes
        // the text "null". The subscription is added to subscriptions.
        subscriptions.add(EventBus.events.subscribe { (code, data) ->
            if (code == 108) {
                context!!.startActivity<SearchActivity>("keyword" to "$data", "list" to listAllCategory)
                activity?.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            }
        })

        // Both pull-to-refresh and load-more are enabled, and the layout is handed the adapter and
        // list it works with for load-more.
        mSwipeRefreshLayout.canRefresh = true
        mSwipeRefreshLayout.canLoad = true
        mSwipeRefreshLayout.setAdapter(homeAdapter, recyclerView)
        // A pull reloads only the ads, banners and sale/limited cards; wine kinds, categories and
        // footer products keep their data. The spinner is cleared by whichever of showHomeAds,
        // showHomeBanners or showComplex runs first.
        mSwipeRefreshLayout.setOnRefreshListener(object: SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                homePresenter?.loadComplexInfo()
                homePresenter?.loadHomeAds()
                homePresenter?.loadHomeBanners()
            }
        })
        mSwipeRefreshLayout.setLoadListener(object: LoadSwipeRefreshLayout.LoadListener {
            override fun onLoadMore() {
                // The page is raised before the request. If the request returns nothing,
                // showEmpty steps it back so the same page is asked for again next time.
                page += 1
                homePresenter?.loadProducts(0, page, 20)
            }
        })
        // footerAdapter is already built from footerList by its property initializer; here it is
        // only attached to the footer grid.
        gridviewLike.adapter = footerAdapter
        // Closing the tips bar only hides the view; nothing is stored, so it shows again when the
        // layout is inflated anew.
        ivTipsClose.setOnClickListener{
            layoutTips.visibility = View.GONE
        }
    }

    /**
     * Binds the header ad pager. An empty list leaves the pager as it was, but still stops the
     * refresh spinner and replaces adlist, so loadData will ask again.
     */
    override fun showHomeAds(list: List<HomeAD>) {
        mSwipeRefreshLayout.isRefreshing = false
        adlist = list
        if (adlist.isNotEmpty()) {
            Glide.with(this).load(adlist[0].img)
                    .asBitmap()
                    .sizeMultiplier(.1f)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>) {
                            // The first ad image sets the pager height, as in the per-row ad
                            // pagers, and the adapter is attached only after that bitmap arrives.
                            val params = viewPager.layoutParams
                            params.height = ViewUtils.scaleHeight(AppState.screenWidth, resource)
                            viewPager.layoutParams = params
                            val pagerAdapter = HomeAdPagerAdapter(context!!, adlist)
                            pagerAdapter.setOnADClickListener(object: HomeAdPagerAdapter.OnAdClickListener {
                                override fun onAdClick(position: Int) {
                                    // The click handler reads adlist when tapped, not when built,
                                    // so it indexes whichever list was stored last.
                                    if (adlist[position].wareid != 0) {
                                        context!!.startActivity<ProductDetailActivity>("wareid" to adlist[position].wareid)
                                        activity?.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                                    }
                                }
                            })
                            viewPager.adapter = pagerAdapter
                            viewPager.startAutoScroll()
                            viewPager.setInterval(3000)
                            indicator?.setViewPager(viewPager)
                        }
                    })

        }
    }

    /**
     * The banner views live in the list header, so they are looked up there. An empty list hides
     * the banner block.
     */
    override fun showHomeBanners(list: List<HomeAD>) {
        mSwipeRefreshLayout.isRefreshing = false
        replyAdList = list
        if (replyAdList.isNotEmpty()) {
            // The banner views have no fields of their own, so they are found inside headerView on
            // each call.
            val reply = headerView!!.findViewById<RelativeLayout>(R.id.layout_header_home_reply_ad)
            reply.visibility = View.VISIBLE
            Glide.with(this).load(replyAdList[0].img)
                    .asBitmap()
                    .sizeMultiplier(.1f)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>) {

                            // The banner pager is sized from the first banner image, then given
                            // its adapter, a 3000 ms auto-scroll interval and its indicator, each
                            // looked up again by id.
                            val viewPager = headerView!!.findViewById<AutoScrollViewPager>(R.id.viewpager_header_home_reply_ad)
                            val params = viewPager.layoutParams
                            params.height = ViewUtils.scaleHeight(AppState.screenWidth, resource)
                            viewPager.layoutParams = params
                            val pagerAdapter = HomeAdPagerAdapter(context!!, replyAdList)
                            pagerAdapter.setOnADClickListener(object: HomeAdPagerAdapter.OnAdClickListener {
                                override fun onAdClick(position: Int) {
                                    if (replyAdList[position].wareid != 0) {
                                        context!!.startActivity<ProductDetailActivity>("wareid" to replyAdList[position].wareid)
                                        activity?.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                                    }
                                }
                            })
                            headerView!!.findViewById<AutoScrollViewPager>(R.id.viewpager_header_home_reply_ad).adapter = pagerAdapter
                            headerView!!.findViewById<AutoScrollViewPager>(R.id.viewpager_header_home_reply_ad).startAutoScroll()
                            headerView!!.findViewById<AutoScrollViewPager>(R.id.viewpager_header_home_reply_ad).setInterval(3000)
                            headerView!!.findViewById<CirclePageIndicator>(R.id.indicator_header_home_reply_ad)?.setViewPager(headerView!!.findViewById<AutoScrollViewPager>(R.id.viewpager_header_home_reply_ad))
                        }
                    })
        } else {
            val reply = headerView!!.findViewById<RelativeLayout>(R.id.layout_header_home_reply_ad)
            reply.visibility = View.GONE
        }
    }

    /**
     * Fills the header category grid. An empty list leaves the grid's old adapter in place, and
     * since categorylist is then empty, loadData will request categories again.
     */
    override fun showHomeCategories(list: List<HomeCategory>) {
        categorylist = list
        if (categorylist.isNotEmpty()) {
            val adapter = object : QuickAdapter<HomeCategory>(R.layout.item_home_category, categorylist) {
                override fun onBindData(context: Context?, position: Int, category: HomeCategory?, itemLayoutId: Int, helper: com.heaven7.core.util.ViewHelper?) {
                    Glide.with(this@HomeFragment).load(category?.img)
                            .placeholder(R.drawable.ic_no_image_vertical)
                            .error(R.drawable.ic_no_image_vertical)
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(helper?.getView(R.id.iv_item_category_pic) as ImageView?)
                    helper?.setText(R.id.tv_item_category_title, category?.name)
                    helper?.setRootOnClickListener(View.OnClickListener {
                        // zd picks the target screen: "DeptID" opens SearchActivity for the
                        // department id held in zdvalue, "onekey" opens OneKeyActivity by name,
                        // and any other value opens SearchActivity with zdvalue passed as mtype.
                        when(category?.zd) {
                            "DeptID" -> {
                                // zdvalue must hold an integer here: toInt throws
                                // NumberFormatException on anything else, for example "12a".
                                val smallCategory = Category(category!!.name, category.img, category.zdvalue.toInt(), category.num, "")
                                this@HomeFragment.context!!.startActivity<SearchActivity>("title" to smallCategory.deptName,
                                        "deptName" to smallCategory.deptName, "smallcategory" to smallCategory, "titleDeptID" to smallCategory.deptID!!, "list" to listAllCategory)
                                activity?.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                            }
                            "onekey" -> {
                                this@HomeFragment.context!!.startActivity<OneKeyActivity>("name" to category!!.name, "list" to listAllCategory)
                                activity?.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                            }
                            else -> {
                                this@HomeFragment.context!!.startActivity<SearchActivity>("title" to category?.name!!, "mtype" to category.zdvalue, "list" to listAllCategory)
                                activity?.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                            }
                        }
                    })
                }
            }
            gridview.adapter = adapter
        }
    }

    /**
     * Replaces the rows of the main list. An empty result leaves the old rows showing, while
     * winekindlist becomes empty, so a later loadData retries and grid taps find no row through
     * indexOf.
     */
    override fun showWineKinds(list: List<HomeWineKind.ListBean>) {
        winekindlist = list
        if (winekindlist.isNotEmpty()) {
            homeAdapter.adapterManager.replaceAllItems(winekindlist)
        }
    }

    /**
     * Only the first product of each list is shown, in the sale card and the limited card; a card
     * whose list is empty keeps what it showed before.
     */
    override fun showComplex(complex: Complex) {
        mSwipeRefreshLayout.isRefreshing = false
        // Both lists are stored even when empty, so loadData treats an empty pair as not loaded
        // and asks again.
        salelist = complex.salesList as List<Product>
        limitedlist = complex.limitedList as List<Product>
        if (salelist.isNotEmpty()) {
            val drawable = ContextCompat.getDrawable(context!!, R.drawable.ic_sale)!!
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            tvSaleCategory.text = getString(R.string.onsale)
            tvSaleCategory.setTextColor(ContextCompat.getColor(context!!, R.color.colorOnSale))
            tvSaleCategory.setCompoundDrawables(drawable, null, null, null)
            tvSaleTitle.text = salelist[0].wareName
            // A blank English name hides its view; a later one shows it again.
            tvSaleEnTitle.visibility = if (salelist[0].wareName_en.isBlank()) View.GONE else View.VISIBLE
            tvSaleEnTitle.text = salelist[0].wareName_en
            tvSaleMarkPrice.text = getString(R.string.markprice) + salelist[0].scprice.toString()
            // The mark price is drawn struck through by setting STRIKE_THRU_TEXT_FLAG on the text
            // paint.
            tvSaleMarkPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            tvSale.text = getString(R.string.sale_have) + salelist[0].saleqty.toString() + getString(R.string.people_buy)
            tvSalePrice.text = getString(R.string.RMB) + salelist[0].price.toString()
            tvSaleCommentCount.text = getString(R.string.comment_count) + salelist[0].pingle
            // haoping is divided by 100 and then by 0.1: for 95 the steps are 95 / 100 = 0.95,
            // then about 9.5, and toInt truncates to 9.
            ratingbarSale.progress = (salelist[0].haoping.toFloat() / 100f / .1f).toInt()
            Glide.with(this).load(salelist[0].img)
                    .placeholder(R.drawable.ic_no_image_vertical)
                    .error(R.drawable.ic_no_image_vertical)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .sizeMultiplier(.1f)
                    .into(ivSalePic)
            // Kept for saleLayout's click handler, which ignores 0.
            saleWareId = salelist[0].wareID
        }
        if (limitedlist.isNotEmpty()) {
            val drawable = ContextCompat.getDrawable(context!!, R.drawable.ic_sale_limited)!!
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            tvLimitedCategory.text = getString(R.string.onlimited)
            tvLimitedCategory.setTextColor(ContextCompat.getColor(context!!, R.color.colorOnLimited))
            tvLimitedCategory.setCompoundDrawables(drawable, null, null, null)
            tvLimitedTitle.text = limitedlist[0].wareName
            tvLimitedEnTitle.text = limitedlist[0].wareName_en
            tvLimitedEnTitle.visibility = if (limitedlist[0].wareName_en.isBlank()) View.GONE else View.VISIBLE
            tvLimitedMarkPrice.text = getString(R.string.markprice) + limitedlist[0].scprice.toString()
            tvLimitedMarkPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            tvLimited.text = getString(R.string.sale_have) + limitedlist[0].saleqty.toString() + getString(R.string.people_buy)
            tvLimitedPrice.text = getString(R.string.RMB) + limitedlist[0].price.toString()
            tvLimitedCommentCount.text = getString(R.string.comment_count) + limitedlist[0].pingle
            ratingbarLimited.progress = (limitedlist[0].haoping.toFloat() / 100f / .1f).toInt()
            Glide.with(this).load(limitedlist[0].img)
                    .placeholder(R.drawable.ic_no_image_vertical)
                    .error(R.drawable.ic_no_image_vertical)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .sizeMultiplier(.1f)
                    .into(ivLimitedPic)
            // Kept for limitedLayout's click handler, which ignores 0.
            limitedWareId = limitedlist[0].wareID
        }
    }

    /**
     * Appends a product page to the footer grid and drops repeats with distinct(), which compares
     * by Product equality and keeps first occurrences in order: [A, B] plus [B, C] becomes [A, B,
     * C]. The loading flag is cleared even for an empty page, ending the load-more spinner.
     */
    override fun showProducts(list: List<Product>) {
        if (list.isNotEmpty()) {
            footerList.addAll(list)
            // footerList is reassigned to the deduplicated list, and that same list is what the
            // adapter is given next, so field and grid stay in step.
            footerList = footerList.distinct().toMutableList()
            footerAdapter.adapterManager?.replaceAllItems(footerList)
        }
        mSwipeRefreshLayout.loading = false
    }

    /**
     * Header and footer are hidden while loading, leaving the empty view's progress state on
     * screen.
     */
    override fun showLoading() {
        headerView?.visibility = View.GONE
        footerView?.visibility = View.GONE
        emptyview.setInProgress()
    }

    override fun hideLoading() {
        headerView?.visibility = View.VISIBLE
        footerView?.visibility = View.VISIBLE
        emptyview.setNormalVisible()
    }

    /**
     * The loading flag tells an empty load-more apart from an empty first load: only a first load
     * switches the empty view to its no-data state.
     */
    override fun showEmpty() {
        if (!mSwipeRefreshLayout.loading) {
            emptyview.setNoData()
        } else {
            page -= 1
            mSwipeRefreshLayout.loading = false
            // The toast needs an attached activity; when activity is null it is skipped.
            activity?.let { Toast.makeText(it, R.string.no_more_data, Toast.LENGTH_SHORT).show() }
        }
    }

    /**
     * Views of the limited card, looked up inside limitedLayout in onCreateView.
     */
    private lateinit var tvLimitedCategory: TextView
    private lateinit var tvLimitedTitle: TextView
    private lateinit var tvLimitedEnTitle: TextView
    private lateinit var tvLimitedMarkPrice: TextView
    private lateinit var ivLimitedPic: ImageView
    private lateinit var tvLimitedPrice: TextView
    private lateinit var tvLimited: TextView
    private lateinit var tvLimitedCommentCount: TextView
    private lateinit var ratingbarLimited: RatingBar
    private lateinit var ivTipsClose: ImageView
    private lateinit var layoutTips: RelativeLayout
    /**
     * Both presenters are created in initViews; until then the ?. calls in loadData do nothing.
     */
    private var categoryPresenter: CategoryPresenter? = null
    private var homePresenter: HomePresenter? = null
    private var headerView: View? = null
    private var footerView: View? = null
    private var indicator: CirclePageIndicator? = null
    private var category: Category? = null
    /**
     * Product ids behind the sale and limited cards; 0 means no product is bound yet and taps are
     * ignored.
     */
    private var saleWareId = 0
    private var limitedWareId = 0
    private lateinit var gridviewLike: MyGridView

    private var page = 0
    /**
     * Holds every product page shown in the footer. It must stay declared above footerAdapter,
     * because Kotlin runs property initializers in declaration order and footerAdapter reads it
     * when built.
     */
    private var footerList: MutableList<Product> = ArrayList()

    /**
     * Inflates the layout and finds every view the fragment keeps; the header and footer views are
     * searched inside their own inflated layouts, not in rootView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_home, container, false)
        emptyview = rootView.findViewById(R.id.emptyview_home)
        ivTipsClose = rootView.findViewById(R.id.iv_home_close)
        layoutTips = rootView.findViewById(R.id.layout_home_tips)
        mSwipeRefreshLayout = rootView.findViewById(R.id.swiperefreshlayout_home)
        recyclerView = rootView.findViewById(R.id.recyclerview_home)
        // The header and footer are inflated without a parent and start hidden; hideLoading
        // reveals them once data is shown.
        headerView = LayoutInflater.from(activity).inflate(R.layout.header_home, null)
        footerView = LayoutInflater.from(activity).inflate(R.layout.footer_home, null)
        headerView?.visibility = View.GONE
        footerView?.visibility = View.GONE
        viewPager = headerView!!.findViewById(R.id.viewpager_header_home) as AutoScrollViewPager
        indicator = headerView!!.findViewById(R.id.indicator_header_home) as CirclePageIndicator
        gridview = headerView!!.findViewById(R.id.gridview_header_home) as MyGridView
        gridviewLike = footerView!!.findViewById(R.id.gridview_home_footer)
        saleLayout = headerView!!.findViewById(R.id.layout_header_home_sales) as RelativeLayout
        // The sale and limited cards include the same layout, so the same ids are searched within
        // each card's container to tell the two apart.
        tvSaleCategory = saleLayout.findViewById(R.id.tv_include_home_pdt_category)
        tvSaleTitle = saleLayout.findViewById(R.id.tv_include_home_pdt_title)
        tvSaleEnTitle = saleLayout.findViewById(R.id.tv_include_home_pdt_entitle)
        tvSaleMarkPrice = saleLayout.findViewById(R.id.tv_include_home_pdt_marketprice)
        tvSalePrice = saleLayout.findViewById(R.id.tv_include_home_pdt_price)
        tvSale = saleLayout.findViewById(R.id.tv_include_home_pdt_sale)
        tvSaleCommentCount = saleLayout.findViewById(R.id.tv_include_home_pdt_comment_count)
        ivSalePic = saleLayout.findViewById(R.id.iv_include_home_pdt_pic)
        ratingbarSale = saleLayout.findViewById(R.id.ratingbar_include_home_pdt)
        limitedLayout = headerView!!.findViewById(R.id.layout_header_home_limited) as RelativeLayout
        tvLimitedCategory = limitedLayout.findViewById(R.id.tv_include_home_pdt_category)
        tvLimitedTitle = limitedLayout.findViewById(R.id.tv_include_home_pdt_title)
        tvLimitedEnTitle = limitedLayout.findViewById(R.id.tv_include_home_pdt_entitle)
        tvLimitedMarkPrice = limitedLayout.findViewById(R.id.tv_include_home_pdt_marketprice)
        tvLimitedPrice = limitedLayout.findViewById(R.id.tv_include_home_pdt_price)
        tvLimited = limitedLayout.findViewById(R.id.tv_include_home_pdt_sale)
        tvLimitedCommentCount = limitedLayout.findViewById(R.id.tv_include_home_pdt_comment_count)
        ivLimitedPic = limitedLayout.findViewById(R.id.iv_include_home_pdt_pic)
        ratingbarLimited = limitedLayout.findViewById(R.id.ratingbar_include_home_pdt)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Binds one footer product: image, name, price, and three markers shown by condition: the qty
     * marker when qty is below 1, the medals marker when hj1 is not blank, the flag image when
     * flag is not blank. qty must be non-null or the !! throws. A tap opens ProductDetailActivity
     * for the product's wareID.
     */
    private val footerAdapter = object:QuickAdapter<Product>(R.layout.item_home_footer, footerList) {
        override fun onBindData(context: Context?, position: Int, bean: Product?, itemLayoutId: Int, helper: com.heaven7.core.util.ViewHelper?) {
            Glide.with(this@HomeFragment).load(bean?.img)
                    .placeholder(R.drawable.ic_no_image_vertical)
                    .error(R.drawable.ic_no_image_vertical)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .sizeMultiplier(.1f)
                    .into(helper?.getView(R.id.iv_item_home_footer_pic) as ImageView?)
            helper?.setText(R.id.tv_item_home_footer_title, bean?.wareName)
            helper?.setText(R.id.tv_item_home_footer_price, getString(R.string.RMB) + bean?.price)
            helper?.setVisibility(R.id.iv_item_home_footer_qty, bean?.qty!! < 1)
            helper?.setVisibility(R.id.iv_item_home_footer_medals, !bean?.hj1.isNullOrBlank())
            helper?.setVisibility(R.id.iv_item_home_footer_country, !bean?.flag.isNullOrBlank())
            // The flag image is loaded only when there is one; a blank flag just leaves the view
            // hidden.
            if (!bean?.flag.isNullOrBlank()){
                Glide.with(this@HomeFragment).load(bean?.flag).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).sizeMultiplier(.1f).into(helper?.getView(R.id.iv_item_home_footer_country) as ImageView?)
            }
            helper?.setRootOnClickListener(View.OnClickListener {
                this@HomeFragment.context!!.startActivity<ProductDetailActivity>("wareid" to bean?.wareID!!)
                activity?.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            })
        }
    }

    /************** sales product **************/
    private lateinit var saleLayout: RelativeLayout
    /**
     * Views of the sale card, looked up inside saleLayout in onCreateView.
     */
    private lateinit var tvSaleCategory: TextView
    private lateinit var tvSaleTitle: TextView
    private lateinit var tvSaleEnTitle: TextView
    private lateinit var tvSaleMarkPrice: TextView
    private lateinit var ivSalePic: ImageView
    private lateinit var tvSalePrice: TextView
    private lateinit var tvSale: TextView
    private lateinit var tvSaleCommentCount: TextView
    private lateinit var ratingbarSale: RatingBar
    /************** limited sales product **************/
    private lateinit var limitedLayout: RelativeLayout

    /**
     * Loaded section data; each is set to an empty list in initViews, and an empty list makes
     * loadData request that section again.
     */
    private lateinit var winekindlist: List<HomeWineKind.ListBean>
    private lateinit var categorylist: List<HomeCategory>
    private lateinit var salelist: List<Product>
    private lateinit var limitedlist: List<Product>
    private lateinit var adlist: List<HomeAD>
    private lateinit var listAllCategory: List<Category>
    /**
     * Unlike the lists above, this one is initialized at declaration rather than in initViews.
     */
    private var replyAdList: List<HomeAD> = ArrayList()


    private lateinit var emptyview: CustomEmptyView
    private lateinit var mSwipeRefreshLayout: LoadSwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    /**
     * The main list adapter, one item per wine kind, with headerView and footerView added around
     * its rows.
     */
    private lateinit var homeAdapter: QuickRecycleViewAdapter<HomeWineKind.ListBean>

    /**
     * The header ad pager and category grid, found in headerView in onCreateView.
     */
    private lateinit var viewPager: AutoScrollViewPager
    private lateinit var gridview: MyGridView
}
