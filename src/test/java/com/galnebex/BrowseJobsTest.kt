/*
 * Walks the browsing screens under Robolectric through the Screens helpers, against the backend
 * replacement's seed catalogue. It covers Home, the category tab, the product list with sorting,
 * filtering and search, one-key picks, and the wine hand fragment. Each test starts fresh through
 * Screens.fresh and closes its screens afterwards. Assertions wait for product names, adapter
 * counts or started intents rather than sleeping. searchFromHome is the shared way into the
 * product list: it opens the list with an empty keyword and waits for all 12 seed products.
 */
package com.galnebex

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.View
import android.widget.GridView
import com.galnebex.Screens.open
import com.galnebex.Screens.row
import com.galnebex.Screens.started
import com.galnebex.Screens.tap
import com.galnebex.Screens.waitFor
import com.galnebex.bean.AllCategory
import com.galnebex.controls.CustomEmptyView
import com.galnebex.controls.LoadSwipeRefreshLayout
import com.galnebex.server.Query
import com.galnebex.server.ShopServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** B1-B5: Home, Category, the product list and search, one-key picks and the wine hand page. */
@RunWith(RobolectricTestRunner::class)
class BrowseJobsTest {
    /**
     * Seed account, used when a test logs in and reads the cart.
     */
    private val account = "13800000001"

    @Before
    fun fresh() = Screens.fresh()

    @After
    fun close() = Screens.closeAll()

    /**
     * Names in the order the list currently holds them. Sorting, filtering and searching are all
     * checked through this order.
     */
    private fun names(search: SearchActivity) = search.productList!!.map { it.wareName }

    /** The product list the Home search bar opens (every product, by keyword ""). */
    private fun searchFromHome(): SearchActivity {
        val main = open(MainActivity::class.java)
        waitFor { AppRun.shows(main, "金谷干红2015") }
        main.findViewById<View>(R.id.layout_toolbar_second).performClick()
        val intent = started(SearchActivity::class.java)
        assertEquals("", intent.getStringExtra("keyword"))
        // The search bar passes an empty keyword and a list of four entries. The returned screen
        // has waited until all 12 products are loaded.
        assertEquals(4, (intent.getSerializableExtra("list") as List<*>).size)
        return open(SearchActivity::class.java, intent).also { search -> waitFor { names(search).size == 12 } }
    }

    /**
     * Reads the cart from the server store for the account; the test compares each line's WareID
     * and qty.
     */
    private fun cart() = (ShopServer.shop!!.answer("shopping_cart.php", Query(mapOf("account" to account))) as Map<*, *>)["list"] as List<*>

    @Test
    fun b1_homeShowsItsBlocksLoadsMoreRefreshesAndOpensProductsAndProductLists() {
        val main = open(MainActivity::class.java)
        val list = main.findViewById<RecyclerView>(R.id.recyclerview_home)
        waitFor { AppRun.shows(main, "金谷干红2015") && AppRun.shows(main, "巴罗萨赤霞珠2019") }
        row(main.findViewById(R.id.gridview_header_home), "热卖")
        waitFor { main.findViewById<ViewPager>(R.id.viewpager_header_home).adapter?.count == 3 }
        waitFor { main.findViewById<ViewPager>(R.id.viewpager_header_home_reply_ad).adapter?.count == 2 }
        main.findViewById<View>(R.id.layout_header_home_sales).performClick()
        assertEquals(5, started(ProductDetailActivity::class.java).getIntExtra("wareid", 0))
        // "Guess you like" at the bottom; loading more there finds no next page.
        val layout = main.findViewById<LoadSwipeRefreshLayout>(R.id.swiperefreshlayout_home)
        val like = { main.findViewById<GridView>(R.id.gridview_home_footer)?.adapter?.count }
        // A very large upward drag scrolls to the end, which shows the guess-you-like grid with 11
        // items. A second drag there asks for more, and the count stays at 11 because no next page
        // exists.
        Screens.drag(list, -100000f)
        waitFor { !list.canScrollVertically(1) && like() == 11 }
        Screens.drag(list, -1000f)
        waitFor { !layout.loading }
        assertEquals(11, like())
        // Pull to refresh: the layout shows its spinner and tells its listener; the answers stop the spinner.
        layout.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(layout)
                as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Sets the spinner and calls the private mListener by reflection, as AppRun.pull does. The
        // spinner stopping shows that the refresh answers arrived.
        waitFor { !layout.isRefreshing }
        // A department of a kind of wine (index6) opens its product list, and so does a home category of a type.
        list.scrollToPosition(1)
        // Scrolling first lays out the row for that kind, so row can find it. The grid inside that
        // row holds the department entries, and tapping one passes the department name and the
        // title.
        row(list, "意大利红酒").let { kind -> row(kind.findViewById(R.id.gridview_item_home), "意大利红酒").performClick() }
        val kind = started(SearchActivity::class.java)
        assertEquals(listOf("葡萄酒", "意大利红酒"), listOf(kind.getStringExtra("deptName"), kind.getStringExtra("title")))
        list.scrollToPosition(2)
        // The first text in the 威士忌 row is its heading 烈酒.
        assertEquals("烈酒", AppRun.texts(row(list, "威士忌")).first())
        list.scrollToPosition(0)
        // The header grid is looked up again after scrolling back to the top, and until waits
        // until it is found.
        row(AppRun.until { main.findViewById<GridView>(R.id.gridview_header_home) }, "热卖").performClick()
        val search = open(SearchActivity::class.java, started(SearchActivity::class.java))
        waitFor { names(search) == listOf("金谷干红2015", "蓝湖梅洛2018", "金谷香槟") }
    }

    @Test
    fun b2_categoryShowsTitlesAndContentsAndATapOpensTheProductList() {
        val main = open(MainActivity::class.java)
        tap(main.tablayout, 1)
        val category = main.categoryFragment
        row(category.recyclerViewTitle, "酒具")
        row(category.recyclerViewContent, "澳洲红酒")
        row(category.recyclerViewTitle, "烈酒").performClick()
        row(category.recyclerViewContent, "威士忌").performClick()
        val intent = started(SearchActivity::class.java)
        // The category tab sends titleDeptID 2 for 烈酒. The list then holds the single whisky,
        // under the title 威士忌.
        assertEquals(2, intent.getIntExtra("titleDeptID", 0))
        val search = open(SearchActivity::class.java, intent)
        waitFor { names(search) == listOf("高地单一麦芽威士忌12年") && search.toolbar.title == "威士忌" }
    }

    @Test
    fun aFailedCategoryRequestShowsNoDataAndComingBackToTheTabTriesAgain() {
        val main = open(MainActivity::class.java)
        // Stopping the server makes the category request fail, and the empty view shows its
        // no-data panel. AppRun.backend restarts the server on the same port, and leaving the tab
        // and coming back requests the titles again.
        ShopServer.stop()
        tap(main.tablayout, 1)
        waitFor { main.categoryFragment.emptyview.findViewById<View>(R.id.layout_empty_view_nodata).isShown }
        AppRun.backend()
        tap(main.tablayout, 0)
        tap(main.tablayout, 1)
        row(main.categoryFragment.recyclerViewTitle, "烈酒")
    }

    @Test
    fun b3_productListSortsLoadsMoreAsksLoggedOutUsersToLogInOpensAProductAndSearchesByKeyword() {
        val search = searchFromHome()
        tap(search.tabLayout, 1)
        waitFor { names(search).firstOrNull() == "巴罗萨赤霞珠2019" }
        // Tapping tab 2 a second time reverses its order, which shows as a different first
        // product. Tab 0 then restores the default order with all 12 products.
        tap(search.tabLayout, 2)
        waitFor { names(search).firstOrNull() == "中央山谷长相思2020" }
        tap(search.tabLayout, 2)
        waitFor { names(search).firstOrNull() == "石桥黑皮诺2016" }
        tap(search.tabLayout, 0)
        waitFor { names(search).firstOrNull() == "金谷干红2015" && search.productList!!.size == 12 }
        Screens.drag(search.recyclerView, -100000f)
        // After loading more, page becomes 1, and the 12 names stay distinct, so the extra page
        // added no duplicates.
        waitFor { search.page == 1 && !search.swipeRefreshLayout.getLoading() }
        assertEquals(12, names(search).distinct().size)
        search.recyclerView.scrollToPosition(0)
        row(search.recyclerView, "金谷干红2015").findViewById<View>(R.id.iv_item_search_prd_addtoshopcart).performClick()
        // When logged out, the cart button opens LoginActivity instead of adding the product.
        started(LoginActivity::class.java)
        row(search.recyclerView, "金谷干红2015").performClick()
        assertEquals(1, started(ProductDetailActivity::class.java).getIntExtra("wareid", 0))
        val keyword = search.toolbar.menu.findItem(R.id.action_search).actionView as SearchView
        // Submitting the query reloads the list with only the products that match the keyword.
        keyword.setQuery("金谷", true)
        waitFor { names(search) == listOf("金谷干红2015", "金谷香槟") }
    }

    @Test
    fun theFilterDrawerNarrowsByCategoryTypePriceAndVarietyAndANewCategoryResetsTheRest() {
        val search = searchFromHome()
        val options = search.recyclerViewFilter
        // Opens a group, taps an option and then waits for the all_category header, which shows
        // that the drawer is back at its list of groups.
        fun pick(group: Int, option: String) {
            row(options, search.getString(group)).performClick()
            row(options, option).performClick()
            row(options, search.getString(R.string.all_category))
        }
        tap(search.tabLayout, 3)
        pick(R.string.all_category, "葡萄酒")
        pick(R.string.type, "法国红酒")
        pick(R.string.price, "100-299元")
        search.sureFilterButton.performClick()
        waitFor { names(search) == listOf("金谷干红2015", "蓝湖梅洛2018") }
        tap(search.tabLayout, 3)
        pick(R.string.variety, "梅洛")
        search.sureFilterButton.performClick()
        waitFor { names(search) == listOf("蓝湖梅洛2018") }
        tap(search.tabLayout, 3)
        // A new category drops the type, price and variety picked before, so the list shows every
        // spirit.
        pick(R.string.all_category, "烈酒")
        search.sureFilterButton.performClick()
        waitFor { names(search) == listOf("干邑VSOP", "高地单一麦芽威士忌12年") }
    }

    @Test
    fun addToCartFromARowAddsOneButNotOfASoldOutProductAndAKeywordWithoutMatchesShowsAnEmptyList() {
        // Logging in first lets adding go through instead of opening the login screen. The single
        // cart line with WareID 1 and qty 1 shows that the sold-out product added nothing.
        Screens.login(account)
        val search = searchFromHome()
        val add = { name: String ->
            search.recyclerView.scrollToPosition(names(search).indexOf(name))
            row(search.recyclerView, name).findViewById<View>(R.id.iv_item_search_prd_addtoshopcart).performClick()
        }
        add("金谷干红2015")
        waitFor { ShadowToast.getTextOfLatestToast() == "操作成功" }
        add("巴罗萨赤霞珠2019")
        waitFor { ShadowToast.getTextOfLatestToast() == "库存不足" }
        assertEquals(listOf(1 to 1), cart().map { (it as Map<*, *>).let { line -> line["WareID"] to line["qty"] } })
        (search.toolbar.menu.findItem(R.id.action_search).actionView as SearchView).setQuery("香槟王", true)
        // A keyword without matches leaves both the data list and the recycler with no rows.
        waitFor { search.productList!!.isEmpty() && search.recyclerView.childCount == 0 }
    }

    @Test
    fun b4_oneKeyPicksOpenTheProductListOfThePick() {
        val main = open(MainActivity::class.java)
        row(main.findViewById(R.id.gridview_header_home), "一键选酒").performClick()
        val picks = open(OneKeyActivity::class.java, started(OneKeyActivity::class.java))
        row(picks.findViewById(R.id.recyclerview_one_key), "送礼佳品").performClick()
        val intent = started(SearchActivity::class.java)
        // The pick's id is passed as the string "3", not as an int.
        assertEquals("3", intent.getStringExtra("oneKeyId"))
        val search = open(SearchActivity::class.java, intent)
        waitFor { names(search) == listOf("金谷干红2015", "石桥黑皮诺2016", "金谷香槟", "干邑VSOP") }
    }

    @Test
    fun oneKeyPicksThatArriveAfterTheNetworkDroppedLeaveNoLoadingPanel() {
        // The backend answers only once the screen shows its loading panel and the network is gone.
        val empty = synchronized(ShopServer.shop!!) {
            // Holding the server's lock holds back its answer while the screen opens, so the
            // screen is caught showing its loading panel. The active network is removed before the
            // lock is released.
            open(OneKeyActivity::class.java, Intent().putExtra("name", "一键选酒").putExtra("list", ArrayList<AllCategory>()))
                    .findViewById<CustomEmptyView>(R.id.emptyview_one_key).also {
                        assertTrue(it.isLoading())
                        shadowOf(it.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
                    }
        }
        // When the picks arrive, the loading panel must be gone, even though the device now
        // reports no network.
        waitFor { empty.findViewById<RecyclerView>(R.id.recyclerview_one_key).adapter!!.itemCount > 0 }
        assertFalse(empty.isLoading())
    }

    @Test
    fun b5_theWineHandFragmentIsCreatedHiddenAndShowsJdsWhenShown() {
        val main = open(MainActivity::class.java)
        val hand = main.winehandFragment
        // The fragment is added to the activity hidden. Showing it through a transaction fills the
        // title and a list of 2 dealers.
        waitFor { hand.isAdded && hand.isHidden }
        main.supportFragmentManager.beginTransaction().show(hand).commit()
        waitFor { hand.tvTitle.text.startsWith("加盟酒商") && hand.recyclerView.adapter!!.itemCount == 2 }
    }
}
