/*
 * Robolectric tests of checkout that drive the app's screens against a replacement backend, using
 * the Shopper helpers. Shopper opens activities the way the app does, by building the intent an
 * earlier screen started or the one the app passes along. It taps and types on views, finds
 * dialogs and toasts, and reads or changes the backend directly with `store` and `listed`. Every
 * controller `open` builds is kept in one shared list until `closeAll` ends it. That is why each
 * test class calls `closeAll` after each test, so no screen from one test answers events in the
 * next. The checkout tests follow the path from cart to DeliveryActivity to ConfirmOrderActivity
 * to payment, then check both the screens and the backend's record.
 */
package com.galnebex

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.galnebex.AppRun.shows
import com.galnebex.AppRun.texts
import com.galnebex.AppRun.until
import com.galnebex.Shopper.balance
import com.galnebex.Shopper.closeAll
import com.galnebex.Shopper.confirmOrder
import com.galnebex.Shopper.delivery
import com.galnebex.Shopper.idle
import com.galnebex.Shopper.listed
import com.galnebex.Shopper.next
import com.galnebex.Shopper.open
import com.galnebex.Shopper.order
import com.galnebex.Shopper.pickRegion
import com.galnebex.Shopper.started
import com.galnebex.Shopper.store
import com.galnebex.Shopper.tap
import com.galnebex.Shopper.tapInDialog
import com.galnebex.Shopper.toastOf
import com.galnebex.Shopper.type
import com.galnebex.Shopper.waitFor
import com.galnebex.Shopper.wechatAnswers
import com.galnebex.bean.Address
import com.galnebex.bean.Product
import com.galnebex.bean.Shop
import com.galnebex.server.Query
import com.galnebex.server.ShopServer
import com.galnebex.wxapi.WXPayEntryActivity
import com.google.gson.Gson
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** What the jobs C2-C9 share: screens opened as the app opens them, taps, and the store they act on. */
internal object Shopper {
    /**
     * The account that `store`, `listed`, `buy` and `delivery` use when no other is given.
     */
    const val ME = "13800000001"
    /**
     * Shared across all tests in the run; only `closeAll` empties it.
     */
    private val screens = mutableListOf<ActivityController<*>>()
    /**
     * Used only by `bean` to turn backend maps into the app's bean classes.
     */
    private val gson = Gson()

    /**
     * `setup()` takes the activity through create, start and resume, so its first requests are
     * already under way when it is returned.
     */
    fun <T : Activity> open(screen: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(screen, intent).also { screens += it }.setup().get()

    /**
     * Opens exactly the intent `from` started, after `started` checks its class, so the extras
     * match what the app itself passed.
     */
    fun <T : Activity> next(from: Activity, screen: Class<T>): T = open(screen, started(from, screen))

    /** The intent of the screen [from] opened last, which must be a [screen]. */
    fun started(from: Activity, screen: Class<*>): Intent =
        until { shadowOf(from).nextStartedActivity }.also { assertEquals(screen.name, it.component!!.className) }

    /** Ends the screens a test opened, so that none answers the events of the next test. */
    fun closeAll() {
        // `runCatching` lets one controller that throws on pause, stop or destroy leave the others
        // to be ended.
        screens.forEach { runCatching { it.pause().stop().destroy() } }
        screens.clear()
    }

    /** The view [id] of [screen]; a list's footer comes when the list is scrolled to its end. */
    fun view(screen: Activity, id: Int): View = until {
        // If the id is not yet in the view tree, every RecyclerView is scrolled to its last
        // position and null is handed to `until`, so that a footer bound only after the scroll can
        // be found on a later look.
        screen.findViewById<View>(id) ?: null.also { lists(screen.window.decorView).forEach { it.scrollToPosition(it.adapter!!.itemCount - 1) } }
    }

    /**
     * Walks the view tree depth-first and collects every RecyclerView, including ones nested in
     * other lists.
     */
    private fun lists(view: View): List<RecyclerView> = if (view is RecyclerView) listOf(view)
        else if (view is ViewGroup) (0 until view.childCount).flatMap { lists(view.getChildAt(it)) } else listOf()

    /**
     * Goes through `view`, so a footer button in a list is scrolled into being before it is
     * clicked.
     */
    fun tap(screen: Activity, id: Int) = view(screen, id).performClick()

    /**
     * Unlike `tap`, this uses `findViewById` directly with no waiting or scrolling, so each field
     * must already be in the tree.
     */
    fun type(screen: Activity, vararg fields: Pair<Int, String>) = fields.forEach { screen.findViewById<EditText>(it.first).setText(it.second) }

    /**
     * Advances the main looper's clock by 300 ms and runs every task that falls due in that span.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    /**
     * `takeIf` turns false into null, so `until` gets no value until the condition holds.
     */
    fun waitFor(condition: () -> Boolean) = until { condition().takeIf { it } }

    /** The latest showing dialog that holds [id]. */
    fun dialog(id: Int): Dialog = until { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null } }

    /**
     * Looks the dialog up anew on each call, so it finds the one showing now rather than an
     * earlier one with the same id.
     */
    fun tapInDialog(id: Int) = dialog(id).findViewById<View>(id).performClick()

    fun toastOf(action: () -> Unit): String {
        // The toast count is taken before `action`, so a toast shown in an earlier step is not
        // mistaken for this one.
        val before = ShadowToast.shownToastCount()
        action()
        // Gives the latest toast's text only once at least one toast has appeared since `before`;
        // otherwise it gives null.
        return until { ShadowToast.getTextOfLatestToast()?.toString()?.takeIf { ShadowToast.shownToastCount() > before } }
    }

    /**
     * Only the children currently laid out are searched, so a row off screen has to be scrolled
     * into view first.
     */
    fun row(list: RecyclerView, text: String): View =
        until { (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { row -> texts(row).any { it.contains(text) } } }

    fun rowOf(screen: Activity, list: Int, text: String) = row(screen.findViewById(list), text)

    /** Taps the rows of the region dialog that show [places], then its sure button. */
    fun pickRegion(vararg places: String) {
        // The dialog is looked up again for each place, because each tap moves the list to the
        // next region level, for example from province to city to district.
        places.forEach { row(dialog(R.id.recyclerview_nav_search).findViewById(R.id.recyclerview_nav_search), it).performClick() }
        // The sure button is tapped once, after the last level has been picked.
        tapInDialog(R.id.btn_nav_search_sure)
    }

    /** What the store answers [path] for [account], as the app reads it. */
    fun store(path: String, vararg query: Pair<String, Any?>, account: String = ME) =
        ShopServer.shop!!.answer(path, Query(mapOf("account" to account) + query.map { it.first to "${it.second ?: ""}" })) as Map<*, *>

    /**
     * Reads the "list" entry of the answer and casts each element to a map; any other shape
     * throws.
     */
    fun listed(path: String, vararg query: Pair<String, Any?>, account: String = ME) =
        (store(path, *query, account = account)["list"] as List<*>).map { it as Map<*, *> }

    /**
     * Converts the backend's map to the bean class by writing it to JSON and reading it back with
     * Gson.
     */
    fun <T> bean(json: Any?, type: Class<T>): T = gson.fromJson(gson.toJson(json), type)

    /** Only [qty] x ware [ware] is selected in the cart, as "buy now" leaves it. */
    fun buy(ware: Int, qty: Int, account: String = ME) = store("addcart.php", "wareid" to ware, "qty" to qty, "shopmark" to 1, account = account)

    /** DeliveryActivity as the cart opens it. */
    fun delivery(ware: Int, qty: Int, account: String = ME): DeliveryActivity {
        buy(ware, qty, account)
        // The rows are wrapped in an ArrayList so that the Serializable overload of `putExtra`
        // carries them, as DeliveryActivity reads "selectItems".
        val items = ArrayList(listed("shopping_cart.php", account = account).map { bean(it, Product::class.java) })
        return open(DeliveryActivity::class.java, Intent().putExtra("selectItems", items))
    }

    /** Express delivery to the saved address chosen, then ConfirmOrderActivity as DeliveryActivity opens it. */
    fun confirmOrder(ware: Int, qty: Int): ConfirmOrderActivity {
        // Sets the cart selection to only this ware, so the screen totals only the ware under
        // test.
        buy(ware, qty)
        // Takes the account's first saved address, so the account must have one.
        val address = bean(listed("myaddress.php").first(), Address::class.java)
        // Records express delivery to that address on the backend, which the confirm screen reads
        // instead of going through DeliveryActivity.
        store("shippingupdate.php", "shipping" to 1, "city" to address.scity, "city2" to address.scity2, "city3" to address.scity3,
                "mobile" to address.smobile, "address" to address.saddress)
        return open(ConfirmOrderActivity::class.java, Intent().putExtra("address", address)).also {
            // Returns only once Alipay is checked and the total has text, which shows the screen
            // has loaded its summary.
            waitFor { it.rbAlipay.isChecked && it.tvTotal.text.isNotEmpty() }
        }
    }

    /** The number of a new unpaid express order of one ware 7 (79 + 10 freight). */
    fun unpaidOrder(): String {
        buy(7, 1)
        // Express shipping to a fixed region and address is stored first, because `shipping3.php`
        // places the order from the shipping choice already stored.
        store("shippingupdate.php", "shipping" to 1, "city" to 1, "city2" to 101, "city3" to 10102, "mobile" to ME, "address" to "建国路1号")
        // `shipping3.php` places the order and its answer carries the new order number.
        return store("shipping3.php", "payment" to 2, "name" to "张三", "phone" to ME, "address" to "建国路1号")["orderno"] as String
    }

    /**
     * The store's view of one order; tests read its "status", "fbtype" and "fbemail" entries.
     */
    fun order(number: String) = store("myorder_view.php", "orderno" to number)

    /**
     * Asserts elsewhere compare this to strings such as "500.00", so the value is the backend's
     * text, not a number.
     */
    fun balance() = store("ye.php")["ye"]

    /** The WeChat app's answer to a payment, as it reaches the app: WXPayEntryActivity with [errCode]. */
    fun wechatAnswers(errCode: Int) {
        val app = RuntimeEnvironment.getApplication()
        // The request goes through the WeChat SDK's message channel, as a real answer from WeChat
        // would.
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            // The answer is addressed to WXPayEntryActivity, the screen that handles WeChat
            // payment results.
            targetClassName = WXPayEntryActivity::class.java.name
            // The PayResp writes its fields, including `errCode`, into the bundle the result
            // screen reads.
            bundle = Bundle().also { PayResp().apply { this.errCode = errCode }.toBundle(it) }
            // A token key is added to the bundle beside the PayResp fields.
            bundle.putString("wx_token_key", "com.tencent.mm.openapi.token")
        })
        // `send` only starts an activity, so the started intent is opened here; its handling of
        // the answer happens in the screen's setup.
        open(WXPayEntryActivity::class.java, until { shadowOf(app).nextStartedActivity })
    }
}

/** C2-C5: delivery, confirm order with its invoice, and payment by balance, Alipay and WeChat, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class CheckoutJobsTest {
    /**
     * Runs before each test, so each one starts from a backend set up by `AppRun.backend()` and a
     * login.
     */
    @Before
    fun fresh() {
        AppRun.backend()
        AppRun.login()
    }

    /**
     * JUnit runs this after each test, even one that fails, so screens never outlive their test.
     */
    @After
    fun close() = closeAll()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun deliveryByExpressToTheSavedAddressLeadsToConfirmOrder() {
        // With two units of ware 2 the screen totals 318, as the next line expects.
        val delivery = delivery(2, 2)
        assertEquals("合计：￥318", delivery.text(R.id.tv_delivery_total))
        // The default address arrives from the backend after setup, so the test waits for it.
        waitFor { delivery.text(R.id.tv_delivery_default_address).contains("北京市北京市朝阳区建国路1号") }
        tap(delivery, R.id.btn_delivery_next)
        assertEquals("张三", (started(delivery, ConfirmOrderActivity::class.java).getSerializableExtra("address") as Address).sname)
        // With express chosen, the store records "ps" 0 and the saved address as the shipping
        // choice.
        assertEquals(listOf(0, "建国路1号"), store("shipping2.php").let { listOf(it["ps"], it["address"]) })
    }

    @Test
    fun deliveryBySelfPickupTakesTheShopDateAndTimeFromThePickers() {
        val delivery = delivery(2, 1)
        // The test waits for the default express choice to be set before switching, so a late load
        // cannot switch it back.
        waitFor { (delivery.findViewById<RadioButton>(R.id.rb_delivery_express)).isChecked }
        tap(delivery, R.id.rb_delivery_take)
        // Leaving with no shop picked toasts the shop-choice prompt and goes nowhere.
        assertEquals(delivery.getString(R.string.choice_takeself_shop), toastOf { tap(delivery, R.id.btn_delivery_next) })
        tap(delivery, R.id.tv_include_delivery_takeself_shop)
        // Each picker is confirmed with its first value, so the shop is the one with id 1.
        tapInDialog(R.id.tv_dialog_numberpicker_sure)
        tap(delivery, R.id.tv_include_delivery_takeself_date)
        tapInDialog(R.id.tv_dialog_numberpicker_sure)
        tap(delivery, R.id.tv_include_delivery_takeself_time)
        tapInDialog(R.id.tv_dialog_numberpicker_sure)
        type(delivery, R.id.et_include_delivery_takeself_name to "张三", R.id.et_include_delivery_takeself_phone to "13900000000")
        tap(delivery, R.id.btn_delivery_next)
        val shop = started(delivery, ConfirmOrderActivity::class.java).getSerializableExtra("shop") as Shop
        // The date passed on must equal the date the screen shows, and the phone must equal the
        // typed number.
        assertEquals(listOf(1, delivery.text(R.id.tv_include_delivery_takeself_date), "13900000000"), listOf(shop.shopID, shop.date, shop.phone))
        // Self-pickup is stored as "ps" 2.
        assertEquals(2, store("shipping2.php")["ps"])
    }

    @Test
    fun tastingRoomDeliveryTakesATypedAddressInARegionPickedLevelByLevel() {
        val delivery = delivery(2, 1)
        // The test waits for the loaded default before switching delivery modes.
        waitFor { (delivery.findViewById<RadioButton>(R.id.rb_delivery_express)).isChecked }
        // A shop picked for self-pickup is discarded on leaving it for the tasting room.
        tap(delivery, R.id.rb_delivery_take)
        tap(delivery, R.id.tv_include_delivery_takeself_shop)
        tapInDialog(R.id.tv_dialog_numberpicker_sure)
        tap(delivery, R.id.rb_delivery_wine)
        // The tasting-room fields are looked up inside their own included form, because ids may
        // repeat in other included layouts.
        val form = delivery.findViewById<View>(R.id.include_delivery_take_wine)
        listOf(R.id.et_include_delivery_name to "李雷", R.id.et_include_delivery_address to "体育西路1号",
                R.id.et_include_delivery_phone to "13900000001", R.id.et_include_delivery_postcode to "510000")
                .forEach { form.findViewById<EditText>(it.first).setText(it.second) }
        form.findViewById<View>(R.id.tv_include_delivery_region).performClick()
        // One row is picked at each of the three levels, and the label joins them in order.
        pickRegion("广东省", "广州市", "天河区")
        assertEquals("广东省广州市天河区", form.findViewById<TextView>(R.id.tv_include_delivery_region).text.toString())
        tap(delivery, R.id.btn_delivery_next)
        val confirm = started(delivery, ConfirmOrderActivity::class.java)
        // The typed name travels as the address's `sname`, and no shop extra is sent.
        assertEquals(listOf("李雷", null), listOf((confirm.getSerializableExtra("address") as Address).sname, confirm.getSerializableExtra("shop")))
        // A tasting-room delivery is stored as "ps" 1, with the three region names kept apart.
        assertEquals(listOf(1, "广东省广州市天河区"), store("shipping2.php").let { listOf(it["ps"], "${it["cityname"]}${it["cityname2"]}${it["cityname3"]}") })
    }

    @Test
    fun deliveryWithoutASavedAddressAsksForOne() {
        // An account that the assertions below show has no saved address.
        val account = "13800000003"
        AppRun.login(account)
        val delivery = delivery(7, 1, account)
        // The address label shows the input prompt once the backend has answered with no
        // addresses.
        waitFor { delivery.text(R.id.tv_delivery_default_address) == delivery.getString(R.string.input_address) }
        assertEquals(delivery.getString(R.string.input_address), toastOf { tap(delivery, R.id.btn_delivery_next) })
        // The prompt is the only result; no screen is started.
        assertEquals(null, shadowOf(delivery).nextStartedActivity)
    }

    @Test
    fun confirmOrderShowsTheSummaryTakesAnInvoiceAndSubmitsToPayment() {
        val confirm = confirmOrder(7, 1)
        // The ware, the delivery mode and the balance choice each come from a separate load, so
        // all three are awaited.
        waitFor { shows(confirm, "中央山谷长相思2020") && shows(confirm, "快递配送") && shows(confirm, "余额支付:500.00") }
        // One ware 7 at 79 plus 10 freight gives 89; matching a prefix allows for decimals after
        // it.
        assertTrue(confirm.tvTotal.text.startsWith("合计：￥89"))
        tap(confirm, R.id.tv_footer_confirm_order_invoice)
        val invoice = next(confirm, InvoiceActivity::class.java)
        tap(invoice, R.id.rb_invoice_detail)
        type(invoice, R.id.et_invoice_email to "zhang@mail.example", R.id.et_invoice_phone to "13800000001")
        tap(invoice, R.id.btn_invoice_sure)
        // The invoice choice made on InvoiceActivity shows on the confirm screen once it returns.
        waitFor { shows(confirm, "电子发票(明细-个人)") }
        // Submitting with the default Alipay choice toasts the failure text and still opens the
        // order's detail.
        assertEquals("支付失败", toastOf { tap(confirm, R.id.btn_confirm_order_next) })
        val detail = started(confirm, OrderDetailActivity::class.java)
        // Status 1 is the unpaid state that the order detail opens in.
        assertEquals(1, detail.getIntExtra("status", 0))
        // The invoice type is stored as the string "1" with the typed email.
        assertEquals(listOf("待付款", "1", "zhang@mail.example"), order(detail.getStringExtra("orderno")!!).let { listOf(it["status"], it["fbtype"], it["fbemail"]) })
    }

    @Test
    fun invoiceChecksTheEmailAndTheCompanyLocally() {
        val invoice = open(InvoiceActivity::class.java, Intent().putExtra("invoice", com.galnebex.bean.Invoice()))
        tap(invoice, R.id.rb_invoice_detail)
        type(invoice, R.id.et_invoice_email to "zhang.mail.example", R.id.et_invoice_phone to "13800000001")
        tap(invoice, R.id.btn_invoice_sure)
        // A bad email is shown as the field's error, with no request sent.
        assertEquals(invoice.getString(R.string.email_format_error), invoice.findViewById<EditText>(R.id.et_invoice_email).error)
        type(invoice, R.id.et_invoice_email to "zhang@mail.example")
        tap(invoice, R.id.rb_invoice_company)
        tap(invoice, R.id.btn_invoice_sure)
        // With the company option on, an empty company name is flagged the same way.
        assertEquals(invoice.getString(R.string.enter_company_name), invoice.findViewById<EditText>(R.id.et_invoice_company_name).error)
        // The screen stays open after both rejections.
        assertFalse(invoice.isFinishing)
    }

    @Test
    fun payByBalancePaysTheOrderAndLowersTheBalance() {
        val confirm = confirmOrder(7, 1)
        tap(confirm, R.id.rb_footer_confirm_order_payment_method_balance)
        tap(confirm, R.id.btn_confirm_order_next)
        // The sure button of the confirm dialog sends the balance payment.
        assertEquals("支付成功", toastOf { tapInDialog(R.id.tv_dialog_alert_hint_sure) })
        assertEquals(2, started(confirm, OrdersActivity::class.java).getIntExtra("status", 0))
        // The balance goes from 500.00 to 411.00 after the 89 total is paid: 500 − 89 = 411.
        assertEquals("411.00", balance())
        // The paid order is the only one with status 2, so nothing else in the store has that
        // status.
        assertEquals(1, listed("myorder_list.php", "status" to 2).size)
    }

    @Test
    fun aBalanceShortOfTheTotalCannotBeChosenAndAPaymentItNoLongerCoversFailsCleanly() {
        // Ware 3 costs more than the 500.00 balance, so the balance option starts disabled.
        val dear = confirmOrder(3, 1)
        val choice = dear.findViewById<RadioButton>(R.id.rb_footer_confirm_order_payment_method_balance)
        assertFalse(choice.isEnabled)
        assertEquals("余额不足:500.00", choice.text.toString())
        // The first confirm screen is ended so that it does not answer the second one's events.
        closeAll()
        val confirm = confirmOrder(7, 1)
        // A cash-out of 450 leaves 50.00 after the screen has loaded the 500.00 balance, so the
        // option is still enabled but the payment is refused.
        store("cashout_edit.php", "c_amount" to 450, "c_name" to "张三", "c_bank_name" to "银行", "c_bank_account" to "6200")
        tap(confirm, R.id.rb_footer_confirm_order_payment_method_balance)
        tap(confirm, R.id.btn_confirm_order_next)
        assertEquals("余额不足", toastOf { tapInDialog(R.id.tv_dialog_alert_hint_sure) })
        val detail = started(confirm, OrderDetailActivity::class.java)
        // The refused payment leaves the order unpaid and opens its detail.
        assertEquals("待付款", order(detail.getStringExtra("orderno")!!)["status"])
        // The balance stays at 50.00, so nothing was taken.
        assertEquals("50.00", balance())
    }

    @Test
    fun payByWechatEndsUnpaidWhenWechatAnswersThroughItsResultScreen() {
        val confirm = confirmOrder(7, 1)
        tap(confirm, R.id.rb_footer_confirm_order_payment_method_wechat)
        tap(confirm, R.id.btn_confirm_order_next)
        // `orderNo` is set once the order exists, before the WeChat request is made.
        waitFor { confirm.orderNo != null }
        // Lets the tasks on the main looper run, so the payment request has gone out before the
        // answer arrives.
        idle()
        // `errCode` -2 makes the result screen toast the cancel text.
        assertEquals(confirm.getString(R.string.pay_cancel), toastOf { wechatAnswers(-2) })
        val detail = started(confirm, OrderDetailActivity::class.java)
        assertEquals("待付款", order(detail.getStringExtra("orderno")!!)["status"])
    }
}
