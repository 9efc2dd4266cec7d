/*
 * Exercises product detail, comments, favourites, compare and the cart as one logged-in account,
 * resetting the backend and logging in before every test. Each test acts on real Robolectric
 * screens by clicking views, then checks the outcome twice: on screen through shows and row, and
 * in the store through store, listed and cart, which ask ShopServer.shop with the same account the
 * app uses. Asynchronous loads and toasts are awaited with until-based helpers, so assertions run
 * only once the screen or the toast count has changed. keepListAndRemove holds the path that
 * favourites and compare share, so those two tests differ only in the ids and paths passed in.
 */
package com.galnebex

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import com.galnebex.AppRun.loadMore
import com.galnebex.AppRun.pull
import com.galnebex.AppRun.shows
import com.galnebex.AppRun.texts
import com.galnebex.AppRun.until
import com.galnebex.bean.Product
import com.galnebex.controls.LoadSwipeRefreshLayout
import com.galnebex.module.AppState
import com.galnebex.server.Query
import com.galnebex.server.ShopServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** P1-P4 and C1: product detail, comments, favourites, compare and the cart, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class ProductJobsTest {
    /**
     * The account that every test logs in with and that every store query carries, so the store's
     * answers match what this user sees.
     */
    private val account = "13800000001"

    @Before
    fun fresh() {
        // The reset comes before the login, so the login is made against the store this test will
        // use.
        AppRun.backend()
        AppRun.login(account)
    }

    /**
     * Puts each pair in as an Int extra. With no pairs the intent is empty, which CommentActivity
     * takes below to mean the account's own reviews.
     */
    private fun <T : Activity> open(screen: Class<T>, vararg extras: Pair<String, Int>): T =
        Robolectric.buildActivity(screen, Intent().apply { extras.forEach { putExtra(it.first, it.second) } }).setup().get()

    /**
     * takeIf turns false into null, the value until treats as not yet.
     */
    private fun waitFor(condition: () -> Boolean) = until { condition().takeIf { it } }

    /** The text of the toast [action] brings up. */
    private fun toastOf(action: () -> Unit): String {
        // Counting toasts before the action lets a repeated text, such as two identical success
        // toasts in a row, still be told apart from the earlier one.
        val before = ShadowToast.shownToastCount()
        action()
        return until { ShadowToast.getTextOfLatestToast()?.toString()?.takeIf { ShadowToast.shownToastCount() > before } }
    }

    /** What the store answers [path] for this account, as the app would read it. */
    private fun store(path: String, vararg query: Pair<String, String>) =
        ShopServer.shop!!.answer(path, Query(mapOf("account" to account, *query))) as Map<*, *>

    /**
     * Each entry of the reply's list as a map, in the store's order; a reply without a list fails
     * the cast.
     */
    private fun listed(path: String) = (store(path)["list"] as List<*>).map { it as Map<*, *> }

    /**
     * Maps ware id to quantity: two bottles of ware 3 give mapOf(3 to 2). A ware listed twice
     * keeps its last quantity, as associate does.
     */
    private fun cart() = listed("shopping_cart.php").associate { (it["WareID"] as Int) to it["qty"] as Int }

    /**
     * Matches by containment, so a row whose text surrounds the name still matches; until waits
     * for the rows to be bound.
     */
    private fun row(list: RecyclerView, text: String): View =
        until { (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { row -> texts(row).any { it.contains(text) } } }

    /**
     * Looks inside the given empty view for its no-data part; isShown is false unless that part
     * and all its parents are visible.
     */
    private fun noData(screen: Activity, emptyView: Int) =
        screen.findViewById<View>(emptyView).findViewById<View>(R.id.layout_empty_view_nodata).isShown



    @Test
    fun productDetailShowsTheWareAndAddsOrBuysTheChosenQuantity() {
        val detail = open(ProductDetailActivity::class.java, "wareid" to 3)
        waitFor { shows(detail, "石桥黑皮诺2016") }
        assertTrue(shows(detail, "680") && shows(detail, "(12)") && shows(detail, "2018年品醇客银奖"))
        assertEquals(2, detail.findViewById<ListView>(R.id.listview_product_detail_behind).adapter.count)
        // Plus twice, then minus once, from the starting quantity of 1 gives 2: 1, 2, 3, then 2.
        detail.findViewById<View>(R.id.iv_include_product_detail_plus).performClick()
        detail.findViewById<View>(R.id.iv_include_product_detail_plus).performClick()
        detail.findViewById<View>(R.id.iv_include_product_detail_minus).performClick()
        assertEquals("2", detail.findViewById<TextView>(R.id.et_include_product_detail_quantity).text.toString())

        detail.findViewById<View>(R.id.tv_include_product_detail_comment).performClick()
        // The comment link starts CommentActivity, so its intent is read without building the
        // screen; the wareid extra must carry the product across.
        val comments = shadowOf(detail).nextStartedActivity
        assertEquals(CommentActivity::class.java.name, comments.component!!.className)
        assertEquals(3, comments.getIntExtra("wareid", 0))
        shadowOf(detail).clickMenuItem(R.id.action_cart)
        assertEquals(ShopCartActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)

        // Adds the chosen 2 of ware 3, and the store's cart must then hold exactly that.
        assertEquals(detail.getString(R.string.success), toastOf { detail.findViewById<View>(R.id.btn_product_detail_add_shopcart).performClick() })
        assertEquals(mapOf(3 to 2), cart())

        // A typed 5 replaces the counter's value, and buy uses the typed quantity.
        detail.findViewById<TextView>(R.id.et_include_product_detail_quantity).text = "5"
        detail.findViewById<View>(R.id.btn_product_detail_buy).performClick()
        // Buying waits for a store round trip, hence until; DeliveryActivity gets the selected
        // products as a serializable list.
        val delivery = until { shadowOf(detail).nextStartedActivity }
        assertEquals(DeliveryActivity::class.java.name, delivery.component!!.className)
        val items = delivery.getSerializableExtra("selectItems") as List<*>
        assertEquals(listOf(3 to 5), items.map { (it as Product).wareID to it.qty })
        // Buy goes through the cart: the store now holds 5 of ware 3. That value replaces the
        // earlier 2 instead of adding to it, which would give 7.
        assertEquals(listOf(3 to 5), listed("shopping_cart.php").map { it["WareID"] to it["qty"] })
        // The detail screen finishes itself once it hands over to delivery.
        assertTrue(detail.isFinishing)
    }

    @Test
    fun productDetailRefusesMoreThanTheStockAnOffShelfWareAndAGuest() {
        val detail = open(ProductDetailActivity::class.java, "wareid" to 3)
        waitFor { shows(detail, "石桥黑皮诺2016") }
        // 13 is one more than the 12 that the cart tests treat as ware 3's limit, so buy refuses
        // before starting anything.
        detail.findViewById<TextView>(R.id.et_include_product_detail_quantity).text = "13"
        assertEquals(detail.getString(R.string.under_stock), toastOf { detail.findViewById<View>(R.id.btn_product_detail_buy).performClick() })
        assertNull(shadowOf(detail).nextStartedActivity)

        // Ware 9 is expected to be off the shelf. Its toast is a literal rather than a resource,
        // unlike the other toasts checked here, and the cart stays empty.
        val off = open(ProductDetailActivity::class.java, "wareid" to 9)
        waitFor { shows(off, "干邑VSOP") }
        assertEquals("商品已下架", toastOf { off.findViewById<View>(R.id.btn_product_detail_add_shopcart).performClick() })
        assertEquals(mapOf<Int, Int>(), cart())

        // Logs out through AppState alone, on the still-open ware 3 screen; add-to-cart must then
        // send the user to LoginActivity.
        AppState.loginAccount = null
        detail.findViewById<View>(R.id.btn_product_detail_add_shopcart).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
    }

    @Test
    fun productDetailOfAMissingWareShowsNoData() {
        // The store has no ware 99, so the detail must end in its empty view's no-data part.
        val detail = open(ProductDetailActivity::class.java, "wareid" to 99)
        waitFor { noData(detail, R.id.emptyview_product_detail) }
        // With no detail loaded, add-to-cart and buy do nothing.
        detail.findViewById<View>(R.id.btn_product_detail_add_shopcart).performClick()
        detail.findViewById<View>(R.id.btn_product_detail_buy).performClick()
        assertNull(shadowOf(detail).nextStartedActivity)
        assertEquals(mapOf<Int, Int>(), cart())
    }

    @Test
    fun commentsOfAProductAndMyReviewsRefreshAndLoadMore() {
        // Ware 1 has at least the two reviews checked below; row waits for each of them.
        val comments = open(CommentActivity::class.java, "wareid" to 1)
        val list = comments.findViewById<RecyclerView>(R.id.recyclerview_comment)
        row(list, "口感顺滑，果香浓郁。")
        // The reviewer's name must be in the same row as the review text, so rows are not mixed
        // up.
        assertTrue(texts(row(list, "性价比不错。")).contains("阿五"))
        // A pull refresh must replace the rows, not append to them: the review appears exactly
        // once afterwards.
        pull(comments.findViewById(R.id.swiperefreshlayout_comment))
        assertEquals(1, (0 until list.childCount).count { texts(list.getChildAt(it)).contains("口感顺滑，果香浓郁。") })
        val more = comments.findViewById<LoadSwipeRefreshLayout>(R.id.swiperefreshlayout_comment)
        // Every review fits on the first page, so loading more gives no_more_data.
        assertEquals(comments.getString(R.string.no_more_data), toastOf { loadMore(more) })

        // With no wareid extra, CommentActivity lists the logged-in account's own reviews across
        // wares.
        val mine = open(CommentActivity::class.java)
        val myList = mine.findViewById<RecyclerView>(R.id.recyclerview_comment)
        row(myList, "黑皮诺里的精品。")
        row(myList, "口感顺滑，果香浓郁。")
        // Another account's review must not be among this account's.
        assertFalse(shows(mine, "性价比不错。"))
        // A refresh replaces the rows with page 0 as the server now answers it (here another account's reviews).
        AppState.loginAccount = "13800000003"
        pull(mine.findViewById(R.id.swiperefreshlayout_comment))
        row(myList, "性价比不错。")
        // The old account's review has to disappear, which shows that the rows were replaced
        // rather than merged.
        waitFor { !shows(mine, "黑皮诺里的精品。") }
    }

    @Test
    fun aProductWithoutCommentsShowsNoData() {
        val comments = open(CommentActivity::class.java, "wareid" to 2)
        waitFor { noData(comments, R.id.emptyview_comment) }
    }

    /** P3 and P4 share their path: keep a product from its detail, then list, add to the cart, open and remove it. */
    private fun keepListAndRemove(checkbox: Int, list: String, screen: Class<out Activity>, recycler: Int, emptyView: Int) {
        val detail = open(ProductDetailActivity::class.java, "wareid" to 1)
        waitFor { shows(detail, "金谷干红2015") }
        val box = detail.findViewById<CheckBox>(checkbox)
        // Each click toggles: the first keeps ware 1 and the second drops it, both with the same
        // literal success toast.
        assertEquals("操作成功", toastOf { box.performClick() })
        assertTrue(box.isChecked)
        assertEquals(listOf(1), listed(list).map { it["WareID"] })
        assertEquals("操作成功", toastOf { box.performClick() })
        assertFalse(box.isChecked)
        assertEquals(listOf<Int>(), listed(list).map { it["WareID"] })
        // A third click keeps ware 1 again; its toast is awaited so that the store holds it before
        // the next call.
        toastOf { box.performClick() }
        // The add path is the list path without _list, so favpro_list.php becomes favpro.php. Ware
        // 4 goes in through the store, not the UI.
        store(list.replace("_list", ""), "wareid" to "4", "action" to "add")
        // The newer entry comes first: 4 before 1.
        assertEquals(listOf(4, 1), listed(list).map { it["WareID"] })

        val kept = open(screen)
        val rows = kept.findViewById<RecyclerView>(recycler)
        // The cart icon in a kept row adds one bottle, so the cart becomes 1 to 1.
        assertEquals("操作成功", toastOf { row(rows, "金谷干红2015").findViewById<View>(R.id.iv_item_favourite_addtoshopcart).performClick() })
        assertEquals(mapOf(1 to 1), cart())
        // Tapping the row itself opens the product detail with that row's wareid.
        row(rows, "托斯卡纳红2017").performClick()
        assertEquals(4, shadowOf(kept).nextStartedActivity.getIntExtra("wareid", 0))
        // Deleting one row leaves the other, and the store's list shrinks to ware 1.
        row(rows, "托斯卡纳红2017").findViewById<View>(R.id.iv_item_favourite_delete).performClick()
        waitFor { !shows(kept, "托斯卡纳红2017") }
        assertEquals(listOf(1), listed(list).map { it["WareID"] })
        row(rows, "金谷干红2015").findViewById<View>(R.id.iv_item_favourite_delete).performClick()
        // With the last row gone, the screen shows its no-data part.
        waitFor { noData(kept, emptyView) }
        assertEquals(listOf<Int>(), listed(list).map { it["WareID"] })
    }

    @Test
    fun favouritesToggleListAddToCartOpenAndRemove() = keepListAndRemove(R.id.cb_product_detail_favourite,
        "favpro_list.php", FavouriteActivity::class.java, R.id.recyclerview_favourite, R.id.emptyview_favourite)

    @Test
    fun compareToggleListAddToCartOpenAndRemove() = keepListAndRemove(R.id.cb_product_detail_compare,
        "bjpro_list.php", CompareActivity::class.java, R.id.recyclerview_compare, R.id.emptyview_compare)

    @Test
    fun favouritesAndCompareRefreshReplaceTheirRows() {
        // Both kept lists run the same check; each path is the add and delete endpoint, paired
        // with its screen and swipe layout.
        listOf(Triple("favpro.php", FavouriteActivity::class.java, R.id.swiperefreshlayout_favourite),
            Triple("bjpro.php", CompareActivity::class.java, R.id.swiperefreshlayout_compare)).forEach { (path, screen, layout) ->
            store(path, "wareid" to "4", "action" to "add")
            store(path, "wareid" to "1", "action" to "add")
            val kept = open(screen)
            waitFor { shows(kept, "托斯卡纳红2017") && shows(kept, "金谷干红2015") }
            // Removes ware 4 behind the screen's back, so only a refresh can show the change.
            store(path, "wareid" to "4", "action" to "del")
            pull(kept.findViewById(layout))
            // pull must reload from the store, so ware 4's row goes while ware 1's stays.
            waitFor { !shows(kept, "托斯卡纳红2017") }
            assertTrue(shows(kept, "金谷干红2015"))
        }
    }

    @Test
    fun cartSelectsChangesQuantityChecksOutAndDeletes() {
        // Two wares in the cart: 2 of ware 1 and 1 of ware 2.
        store("addcart.php", "wareid" to "1", "qty" to "2", "shopid" to "0")
        store("addcart.php", "wareid" to "2", "qty" to "1", "shopid" to "0")
        val screen = open(ShopCartActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerview_shopcart)
        val checkout = screen.findViewById<Button>(R.id.btn_shopcart_checkout)
        row(list, "蓝湖梅洛2018")
        // Outside edit mode this box selects the row for checkout. Selecting ware 1 alone gives
        // (2) on the button and ￥598, two bottles at 299.
        row(list, "金谷干红2015").findViewById<View>(R.id.cb_item_shopcart_delete).performClick()
        assertTrue(checkout.text.contains("(2)") && shows(screen, "￥598"))
        // Plus also changes the quantity in the store: 3 bottles at 299 make ￥897, and the cart
        // map shows 1 to 3.
        row(list, "金谷干红2015").findViewById<View>(R.id.iv_item_shopcart_plus).performClick()
        waitFor { shows(screen, "￥897") }
        assertEquals(mapOf(1 to 3, 2 to 1), cart())

        // Checkout sends only the selected ware 1, both in the intent and in the store's
        // shipping2.php reply.
        checkout.performClick()
        val delivery = until { shadowOf(screen).nextStartedActivity }
        assertEquals(DeliveryActivity::class.java.name, delivery.component!!.className)
        assertEquals(listOf(1), (delivery.getSerializableExtra("selectItems") as List<*>).map { (it as Product).wareID })
        assertEquals(listOf(1), (store("shipping2.php")["pro"] as List<*>).map { (it as Map<*, *>)["WareID"] })

        // Edit mode turns the checkout button into delete.
        shadowOf(screen).clickMenuItem(R.id.action_edit)
        assertEquals(screen.getString(R.string.delete), checkout.text.toString())
        // In edit mode, ware 2's box marks it for deletion, and the alert must be confirmed.
        row(list, "蓝湖梅洛2018").findViewById<View>(R.id.cb_item_shopcart_delete).performClick()
        checkout.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_alert_hint_sure).performClick()
        waitFor { !shows(screen, "蓝湖梅洛2018") }
        // Only ware 2 is gone; ware 1 keeps its 3.
        assertEquals(mapOf(1 to 3), cart())
    }

    @Test
    fun cartKeepsQuantitiesWithinOneAndTheStockAndChecksOutNothingUnselected() {
        // Ware 3 starts at 12, its limit, so plus must refuse.
        store("addcart.php", "wareid" to "3", "qty" to "12", "shopid" to "0")
        store("addcart.php", "wareid" to "2", "qty" to "1", "shopid" to "0")
        val screen = open(ShopCartActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerview_shopcart)
        assertEquals(screen.getString(R.string.under_stock),
            toastOf { row(list, "石桥黑皮诺2016").findViewById<View>(R.id.iv_item_shopcart_plus).performClick() })
        // Minus at quantity 1 must not reach 0.
        row(list, "蓝湖梅洛2018").findViewById<View>(R.id.iv_item_shopcart_minus).performClick()
        screen.findViewById<View>(R.id.btn_shopcart_checkout).performClick()
        // Idles the main looper so that any posted start would show before the null check; nothing
        // is selected, so checkout starts nothing.
        shadowOf(screen.mainLooper).idle()
        assertNull(shadowOf(screen).nextStartedActivity)
        // Quantities are unchanged: 12 stays at the limit and 1 stays at the floor.
        assertEquals(mapOf(3 to 12, 2 to 1), cart())
    }

    @Test
    fun cartDeleteWithFullCheckKeepsARowAboveItsStock() {
        store("addcart.php", "wareid" to "3", "qty" to "12", "shopid" to "0")
        store("addcart.php", "wareid" to "2", "qty" to "1", "shopid" to "0")
        // Another account buys one bottle, so the 12 in this cart are above the stock.
        listOf("addcart.php" to mapOf("wareid" to "3", "qty" to "1", "shopmark" to "1"),
            "shipping3.php" to mapOf("payment" to "5", "ztshopid" to "1", "ztdate" to "2030-1-1", "zttime" to "10:0"))
            .forEach { (path, query) -> ShopServer.shop!!.answer(path, Query(query + ("account" to "13800000003"))) }
        // The cart opens after the other account's order, so the screen sees the lowered stock.
        val screen = open(ShopCartActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerview_shopcart)
        row(list, "石桥黑皮诺2016")
        shadowOf(screen).clickMenuItem(R.id.action_edit)
        // The full check in edit mode selects both rows for deletion.
        screen.findViewById<View>(R.id.cb_shopcart_fullcheck).performClick()
        screen.findViewById<View>(R.id.btn_shopcart_checkout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_alert_hint_sure).performClick()
        waitFor { !shows(screen, "蓝湖梅洛2018") }
        // Ware 2 is deleted, but ware 3, now above its stock, stays with its 12.
        assertEquals(mapOf(3 to 12), cart())
        assertTrue(shows(screen, "石桥黑皮诺2016"))
    }
}
