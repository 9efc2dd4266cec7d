package com.galnebex

import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import com.galnebex.AppRun.shows
import com.galnebex.controls.LoadSwipeRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** C6-C8: orders per status, order detail with its payment, cancel and receipt, and the order manager. */
@RunWith(RobolectricTestRunner::class)
class OrderJobsTest {
    @Before
    fun fresh() {
        AppRun.backend()
        Shopper.login()
    }

    @After
    fun close() = Shopper.closeAll()

    private fun orders(status: Int) = Shopper.open(OrdersActivity::class.java, Intent().putExtra("status", status))

    private fun detail(number: String, status: Int) =
        Shopper.open(OrderDetailActivity::class.java, Intent().putExtra("orderno", number).putExtra("status", status))

    /** A pull to refresh: the spinner shows and the layout tells its listener, as a pull does. */
    private fun pull(layout: SwipeRefreshLayout) {
        layout.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(layout)
                as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        Shopper.waitFor { !layout.isRefreshing }
    }

    /** The list scrolled to its end asks its layout for more. */
    private fun loadMore(layout: LoadSwipeRefreshLayout) =
        (LoadSwipeRefreshLayout::class.java.getDeclaredField("loadListener").apply { isAccessible = true }.get(layout)
                as LoadSwipeRefreshLayout.LoadListener).onLoadMore()

    @Test
    fun ordersOfAStatusRefreshLoadMoreCancelAndOpenTheirDetail() {
        repeat(21) { Shopper.unpaidOrder() }
        val onPage2 = Shopper.listed("myorder_list.php", "status" to 1, "page" to 1).single()["orderno"] as String
        val first = Shopper.listed("myorder_list.php", "status" to 1).first()["orderno"] as String
        val screen = orders(1)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerview_orders)
        val layout = screen.findViewById<LoadSwipeRefreshLayout>(R.id.swiperefreshlayout_orders)
        Shopper.row(list, first)
        loadMore(layout)
        Shopper.waitFor { list.adapter!!.itemCount == 21 }
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        Shopper.row(list, onPage2)
        list.scrollToPosition(0)
        Shopper.store("orderupdatestatus.php", "orderno" to first, "status" to 5)
        pull(layout)
        Shopper.waitFor { !shows(screen, first) }
        val second = Shopper.listed("myorder_list.php", "status" to 1).first()["orderno"] as String
        assertEquals("操作成功", Shopper.toastOf {
            Shopper.row(list, second).findViewById<View>(R.id.btn_item_orders_cancel).performClick()
            Shopper.tapInDialog(R.id.tv_dialog_alert_hint_sure)
        })
        assertEquals("已取消", Shopper.order(second)["status"])
        val third = Shopper.listed("myorder_list.php", "status" to 1).first()["orderno"] as String
        Shopper.row(list, third).findViewById<View>(R.id.btn_item_orders_detail).performClick()
        val detail = Shopper.started(screen, OrderDetailActivity::class.java)
        assertEquals(third, detail.getStringExtra("orderno"))
        assertEquals(1, detail.getIntExtra("status", 0))
    }

    @Test
    fun selfPickupOrdersListAndOpenTheirPickupDetail() {
        Shopper.buy(2, 1)
        Shopper.store("shippingupdate.php", "shipping" to 2)
        val number = Shopper.store("shipping3.php", "payment" to 2, "name" to "张三", "phone" to Shopper.ME,
                "ztshopid" to 1, "ztdate" to "2030-1-2", "zttime" to "10:30")["orderno"] as String
        val screen = orders(0)
        val row = Shopper.rowOf(screen, R.id.recyclerview_orders, number)
        assertTrue(row.findViewById<View>(R.id.iv_item_orders_take_self).isShown)
        row.findViewById<View>(R.id.btn_item_orders_detail).performClick()
        val detail = Shopper.open(OrderDetailActivity::class.java, Shopper.started(screen, OrderDetailActivity::class.java))
        Shopper.waitFor { shows(detail, "朝阳旗舰店") }
        assertTrue(shows(detail, "2030-1-2 10:30"))
        assertTrue(shows(detail, "待付款"))
    }

    @Test
    fun orderDetailOfAPendingOrderPaysByBalanceAfterAlipayAnswersUnpaid() {
        val number = Shopper.unpaidOrder()
        val screen = detail(number, 1)
        Shopper.waitFor { shows(screen, "待付款") && shows(screen, "中央山谷长相思2020") }
        Shopper.tap(screen, R.id.btn_footer_order_detail_pay)
        assertEquals(screen.getString(R.string.pay_fail), Shopper.toastOf { Shopper.tapInDialog(R.id.tv_dialog_bottom_sheet_take_photo) })
        assertEquals("待付款", Shopper.order(number)["status"])
        Shopper.tap(screen, R.id.btn_footer_order_detail_pay)
        Shopper.tapInDialog(R.id.tv_dialog_bottom_sheet_cancel)
        assertEquals("支付成功", Shopper.toastOf { Shopper.tapInDialog(R.id.tv_dialog_alert_hint_sure) })
        assertEquals(2, Shopper.started(screen, OrdersActivity::class.java).getIntExtra("status", 0))
        assertEquals("待发货", Shopper.order(number)["status"])
        assertEquals("411.00", Shopper.balance())
    }

    @Test
    fun orderDetailCancelsAPendingOrder() {
        val number = Shopper.unpaidOrder()
        val screen = detail(number, 1)
        Shopper.waitFor { shows(screen, "待付款") }
        Shopper.tap(screen, R.id.btn_footer_order_detail_cancel)
        assertEquals("操作成功", Shopper.toastOf { Shopper.tapInDialog(R.id.tv_dialog_alert_hint_sure) })
        assertEquals(1, Shopper.started(screen, OrdersActivity::class.java).getIntExtra("status", 0))
        assertEquals("已取消", Shopper.order(number)["status"])
    }

    @Test
    fun orderDetailConfirmsReceiptOfAnOrderInTransitWithoutPayingIt() {
        val number = "20240301100000001"
        val screen = detail(number, 3)
        Shopper.waitFor { shows(screen, "顺丰速运") && shows(screen, "待收货") }
        assertFalse(Shopper.view(screen, R.id.btn_footer_order_detail_pay).isShown)
        Shopper.tap(screen, R.id.btn_footer_order_detail_receipt)
        assertEquals("操作成功", Shopper.toastOf { Shopper.tapInDialog(R.id.tv_dialog_alert_hint_sure) })
        assertEquals(4, Shopper.started(screen, OrdersActivity::class.java).getIntExtra("status", 0))
        assertEquals("已完成", Shopper.order(number)["status"])
        assertEquals("500.00", Shopper.balance())
    }

    @Test
    fun orderManagerCountsOrdersPerStatusAndOpensTheOrdersOfOne() {
        Shopper.unpaidOrder()
        val main = Shopper.open(MainActivity::class.java)
        main.findViewById<TabLayout>(R.id.tablayout_main).getTabAt(3)!!.select()
        Shopper.tap(main, R.id.tv_person_center_orders)
        val manager = Shopper.next(main, OrderManagerActivity::class.java)
        for (count in listOf("待付款 - (1)", "待发货 - (0)", "待收货 - (1)", "已完成 - (1)", "已取消 - (0)")) {
            Shopper.rowOf(manager, R.id.recyclerview_order_manager, count)
        }
        Shopper.rowOf(manager, R.id.recyclerview_order_manager, "待收货").findViewById<View>(R.id.tv_item_order_manager_title).performClick()
        assertEquals(3, Shopper.started(manager, OrdersActivity::class.java).getIntExtra("status", 0))
    }
}
