/*
 * Robolectric tests of the order screens: OrdersActivity per status, OrderDetailActivity with
 * paying, cancelling and confirming receipt, and OrderManagerActivity's counts per status. Orders
 * are created through the backend with the Shopper helpers, mostly `unpaidOrder`. Each test then
 * opens a screen the way the app does, with an "orderno" and "status" or only a "status" extra.
 * Each test checks the toasts, the screen the app starts next, and the order's state read back
 * from the store. The backend and login are reset before each test, and `closeAll` ends every
 * opened screen afterwards.
 */
package com.galnebex

import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import com.galnebex.AppRun.loadMore
import com.galnebex.AppRun.pull
import com.galnebex.AppRun.shows
import com.galnebex.Shopper.ME
import com.galnebex.Shopper.balance
import com.galnebex.Shopper.buy
import com.galnebex.Shopper.closeAll
import com.galnebex.Shopper.listed
import com.galnebex.Shopper.next
import com.galnebex.Shopper.open
import com.galnebex.Shopper.order
import com.galnebex.Shopper.row
import com.galnebex.Shopper.rowOf
import com.galnebex.Shopper.started
import com.galnebex.Shopper.store
import com.galnebex.Shopper.tap
import com.galnebex.Shopper.tapInDialog
import com.galnebex.Shopper.toastOf
import com.galnebex.Shopper.unpaidOrder
import com.galnebex.Shopper.view
import com.galnebex.Shopper.waitFor
import com.galnebex.controls.LoadSwipeRefreshLayout
import com.galnebex.server.ShopServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** C6-C8: orders per status, order detail with its payment, cancel and receipt, and the order manager. */
@RunWith(RobolectricTestRunner::class)
class OrderJobsTest {
    @Before
    fun fresh() {
        AppRun.backend()
        AppRun.login()
    }

    @After
    fun close() = closeAll()

    /**
     * Opens the order list for one status, with the extra OrdersActivity reads.
     */
    private fun orders(status: Int) = open(OrdersActivity::class.java, Intent().putExtra("status", status))

    /**
     * Opens one order's detail with its number and the status it is shown under.
     */
    private fun detail(number: String, status: Int) =
        open(OrderDetailActivity::class.java, Intent().putExtra("orderno", number).putExtra("status", status))



    @Test
    fun ordersOfAStatusRefreshLoadMoreCancelAndOpenTheirDetail() {
        // With 21 unpaid orders, page 1 holds exactly one, which `single()` checks, so the first
        // page holds 20.
        repeat(21) { unpaidOrder() }
        val onPage2 = listed("myorder_list.php", "status" to 1, "page" to 1).single()["orderno"] as String
        val first = listed("myorder_list.php", "status" to 1).first()["orderno"] as String
        val screen = orders(1)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerview_orders)
        val layout = screen.findViewById<LoadSwipeRefreshLayout>(R.id.swiperefreshlayout_orders)
        // Waits until the first page is shown before asking for more.
        row(list, first)
        loadMore(layout)
        // 20 on the first page plus 1 on the second gives 21.
        waitFor { list.adapter!!.itemCount == 21 }
        // `row` searches only rows that are laid out, so the list is scrolled to the end to bind
        // the 21st.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        row(list, onPage2)
        list.scrollToPosition(0)
        // Moves the first order out of status 1 on the backend behind the screen's back.
        store("orderupdatestatus.php", "orderno" to first, "status" to 5)
        pull(layout)
        // After the refresh, the list no longer shows the order that left status 1.
        waitFor { !shows(screen, first) }
        // After the refresh, the store's head of the list is the next order down.
        val second = listed("myorder_list.php", "status" to 1).first()["orderno"] as String
        assertEquals("操作成功", toastOf {
            // The row's cancel button asks for confirmation, and the dialog's sure button sends
            // the cancel.
            row(list, second).findViewById<View>(R.id.btn_item_orders_cancel).performClick()
            tapInDialog(R.id.tv_dialog_alert_hint_sure)
        })
        assertEquals("已取消", order(second)["status"])
        val third = listed("myorder_list.php", "status" to 1).first()["orderno"] as String
        row(list, third).findViewById<View>(R.id.btn_item_orders_detail).performClick()
        val detail = started(screen, OrderDetailActivity::class.java)
        assertEquals(listOf(third, 1), listOf(detail.getStringExtra("orderno"), detail.getIntExtra("status", 0)))
    }

    @Test
    fun selfPickupOrdersListAndOpenTheirPickupDetail() {
        buy(2, 1)
        store("shippingupdate.php", "shipping" to 2)
        // The pickup shop, date and time are stored with the order, for the detail screen to show.
        val number = store("shipping3.php", "payment" to 2, "name" to "张三", "phone" to ME,
                "ztshopid" to 1, "ztdate" to "2030-1-2", "zttime" to "10:30")["orderno"] as String
        // Status 0 lists the new unpaid pickup order too.
        val screen = orders(0)
        val row = rowOf(screen, R.id.recyclerview_orders, number)
        // Only a self-pickup row shows the pickup icon.
        assertTrue(row.findViewById<View>(R.id.iv_item_orders_take_self).isShown)
        row.findViewById<View>(R.id.btn_item_orders_detail).performClick()
        val detail = open(OrderDetailActivity::class.java, started(screen, OrderDetailActivity::class.java))
        waitFor { shows(detail, "朝阳旗舰店") && shows(detail, "2030-1-2 10:30") && shows(detail, "待付款") }
    }

    /** The first commit leaves the Alipay toasts and the balance-success text of this screen blank: it toasts and stays. */
    @Test
    fun orderDetailOfAPendingOrderPaysByBalanceAfterAlipayAnswersUnpaid() {
        val number = unpaidOrder()
        val screen = detail(number, 1)
        waitFor { shows(screen, "待付款") && shows(screen, "中央山谷长相思2020") }
        tap(screen, R.id.btn_footer_order_detail_pay)
        // Only a toast is awaited here; its text is not checked.
        toastOf { tapInDialog(R.id.tv_dialog_bottom_sheet_take_photo) }
        // The first choice in the payment sheet leaves the order unpaid.
        assertEquals("待付款", order(number)["status"])
        tap(screen, R.id.btn_footer_order_detail_pay)
        // Closing the sheet leads to the balance confirmation dialog.
        tapInDialog(R.id.tv_dialog_bottom_sheet_cancel)
        assertEquals("支付成功", toastOf { tapInDialog(R.id.tv_dialog_alert_hint_sure) })
        // The order moves to the awaiting-shipment status, and 89 is taken from the 500.00
        // balance.
        assertEquals(listOf("待发货", "411.00"), listOf(order(number)["status"], balance()))
    }

    @Test
    fun orderDetailCancelsAPendingOrder() {
        val number = unpaidOrder()
        val screen = detail(number, 1)
        waitFor { shows(screen, "待付款") }
        tap(screen, R.id.btn_footer_order_detail_cancel)
        assertEquals("操作成功", toastOf { tapInDialog(R.id.tv_dialog_alert_hint_sure) })
        assertEquals(1, started(screen, OrdersActivity::class.java).getIntExtra("status", 0))
        assertEquals("已取消", order(number)["status"])
    }

    /** The backend is gone when the user cancels: the failure shows and the loading dialog closes. */
    @Test
    fun orderDetailCancelThatFailsLeavesNoLoadingDialog() {
        val screen = detail(unpaidOrder(), 1)
        waitFor { shows(screen, "待付款") }
        // With the backend stopped, the cancel request fails.
        ShopServer.stop()
        tap(screen, R.id.btn_footer_order_detail_cancel)
        toastOf { tapInDialog(R.id.tv_dialog_alert_hint_sure) }
        // Every loading dialog the cancel opened is closed again.
        assertFalse(ShadowDialog.getShownDialogs().any { it.isShowing })
    }

    @Test
    fun orderDetailConfirmsReceiptOfAnOrderInTransitWithoutPayingIt() {
        // No order is created here, so this number must already be in the store as an order in
        // transit.
        val number = "20240301100000001"
        val screen = detail(number, 3)
        waitFor { shows(screen, "顺丰速运") && shows(screen, "待收货") }
        // An order in transit has no pay button showing.
        assertFalse(view(screen, R.id.btn_footer_order_detail_pay).isShown)
        tap(screen, R.id.btn_footer_order_detail_receipt)
        assertEquals("操作成功", toastOf { tapInDialog(R.id.tv_dialog_alert_hint_sure) })
        assertEquals(4, started(screen, OrdersActivity::class.java).getIntExtra("status", 0))
        // Confirming receipt completes the order and leaves the balance at 500.00.
        assertEquals(listOf("已完成", "500.00"), listOf(order(number)["status"], balance()))
    }

    @Test
    fun orderManagerCountsOrdersPerStatusAndOpensTheOrdersOfOne() {
        // One new unpaid order makes the unpaid count 1.
        unpaidOrder()
        val main = open(MainActivity::class.java)
        // Tab 3 is the personal centre, which holds the order manager entry.
        main.findViewById<TabLayout>(R.id.tablayout_main).getTabAt(3)!!.select()
        tap(main, R.id.tv_person_center_orders)
        val manager = next(main, OrderManagerActivity::class.java)
        // Each count has to appear as a row; `rowOf` waits for it.
        for (count in listOf("待付款 - (1)", "待发货 - (0)", "待收货 - (1)", "已完成 - (1)", "已取消 - (0)")) {
            rowOf(manager, R.id.recyclerview_order_manager, count)
        }
        // Tapping the title of the in-transit row opens that status's list.
        rowOf(manager, R.id.recyclerview_order_manager, "待收货").findViewById<View>(R.id.tv_item_order_manager_title).performClick()
        assertEquals(3, started(manager, OrdersActivity::class.java).getIntExtra("status", 0))
    }
}
