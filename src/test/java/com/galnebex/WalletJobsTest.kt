/*
 * Drives the wallet screens through Robolectric the way a user would, one scenario per test, with
 * the backend set up and the seed account logged in by start before each one. Screens are built
 * with open, driven with tap, setText and performClick, and checked through see, shows and toasts.
 * next takes the intent a screen started, so the following screen can be opened with its extras.
 * store calls ShopServer directly for the seed account, either to plant data before a screen opens
 * or to read back what a screen wrote. Anything that arrives later is awaited through until
 * instead of being read at once.
 */
package com.galnebex

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.galnebex.controls.LoadSwipeRefreshLayout
import com.galnebex.AppRun.shows
import com.galnebex.AppRun.until
import com.galnebex.server.Query
import com.galnebex.server.ShopServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The wallet jobs W1-W8, run as the user runs them against the backend replacement, logged in as the seed account. */
@RunWith(RobolectricTestRunner::class)
class WalletJobsTest {

    /**
     * Runs before every test. Tests that need another account call login again with that account.
     */
    @Before
    fun start() {
        AppRun.backend()
        AppRun.login()
    }

    /**
     * setup takes the activity through create, start and resume, so its views exist. Passing the
     * intent that next returned hands the screen the extras the previous screen put in.
     */
    private fun <T : Activity> open(screen: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(screen, intent).setup().get()

    /** Clicks the view that shows [text] (or its clickable parent), as the user taps it. */
    private fun tap(activity: Activity, text: String) {
        // Searches from the decor view, so any view in the window counts. A missing text fails at
        // once and names the text.
        var view: View = find(activity.window.decorView, text) ?: throw AssertionError("no \"$text\" on screen")
        // Climbs to the first clickable ancestor, so tapping a label inside a list row clicks the
        // row.
        while (!view.isClickable) view = view.parent as View
        view.performClick()
    }

    /**
     * Depth-first, with children in order, and the first match wins. An invisible view hides its
     * whole subtree. The whole text must match, so "200元" does not match "2000元". Buttons and
     * EditTexts count too, as they are TextViews.
     */
    private fun find(view: View, text: String): View? = when {
        view.visibility != View.VISIBLE -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /** Waits until [activity] shows [text]; on failure says what it shows instead. */
    private fun see(activity: Activity, text: String) = try {
        // takeIf turns a false answer into null.
        until { shows(activity, text).takeIf { it } }
    } catch (e: AssertionError) {
        // Adds every text the window shows to the failure, so a wrong screen or wrong wording can
        // be seen in the report.
        throw AssertionError("\"$text\" not shown; shows " + AppRun.texts(activity.window.decorView), e)
    }

    /**
     * nextStartedActivity takes the intent off Robolectric's queue, so a second call gives the
     * next started activity or null.
     */
    private fun next(activity: Activity) = until { shadowOf(activity).nextStartedActivity }

    /**
     * The seed account 13800000001 goes into the query first. A later pair with the key account
     * would replace it, as mapOf keeps the last value. The cast assumes every path used here
     * answers with a map.
     */
    private fun store(path: String, vararg query: Pair<String, String>) =
        ShopServer.shop!!.answer(path, Query(mapOf("account" to "13800000001", *query))) as Map<*, *>

    @Test
    fun rechargeOfAPresetAmountByAlipayStaysUnpaidInTheRecords() {
        val screen = open(RechargeActivity::class.java)
        tap(screen, "200元")
        screen.findViewById<View>(R.id.rb_recharge_alipay).performClick()
        screen.findViewById<View>(R.id.btn_recharge_sure).performClick()
        // The PayTask stub answers 6001 unless a test sets it to paid. The screen toasts 支付失败 and
        // still moves on to the records.
        val records = next(screen)
        assertEquals(RechargeRecordActivity::class.java.name, records.component!!.className)
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast())
        val list = open(RechargeRecordActivity::class.java, records)
        see(list, "￥200")
        assertTrue(shows(list, "未付款"))
    }

    @Test
    fun rechargeOfATypedAmountByWechatIsInTheRecordsUnpaid() {
        val screen = open(RechargeActivity::class.java)
        screen.findViewById<EditText>(R.id.et_recharge_amount).setText("88")
        screen.findViewById<View>(R.id.rb_recharge_wechat).performClick()
        screen.findViewById<View>(R.id.btn_recharge_sure).performClick()
        // no WeChat app here: the payment request goes nowhere and the recharge stays unpaid
        val recharge = until { (store("cash_list.php")["list"] as List<*>).firstOrNull() as Map<*, *>? }
        // The typed 88 comes back as an Int. This record carries payment "3" after the WeChat
        // button was chosen.
        assertEquals(listOf(88, "3", "未付款"), listOf(recharge["cash"], recharge["payment"], recharge["status"]))
        shadowOf(screen).clickMenuItem(R.id.action_recharge_record)
        val list = open(RechargeRecordActivity::class.java, next(screen))
        see(list, "￥88")
    }

    @Test
    fun anUnpaidRechargeIsPaidFromTheRecords() {
        // Plants an unpaid recharge of 300 before the screen opens, so the list has a 付款 button to
        // tap.
        store("cash_edit.php", "cash" to "300", "payment" to "2")
        val list = open(RechargeRecordActivity::class.java)
        see(list, "￥300")
        tap(list, "付款")
        val sheet = ShadowDialog.getLatestDialog()
        // This sheet entry leads to the payment. With the stub answering unpaid, the toast is 支付失败
        // and the row keeps 未付款.
        sheet.findViewById<View>(R.id.tv_dialog_bottom_sheet_take_photo).performClick()
        until { ShadowToast.getTextOfLatestToast() }
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast())
        assertTrue(shows(list, "未付款"))
    }

    @Test
    fun rechargeRecordsStartAgainFromTheFirstPageOnRefreshAndAfterAPayment() {
        (1..25).forEach { store("cash_edit.php", "cash" to "$it", "payment" to "2") }
        val list = open(RechargeRecordActivity::class.java)
        val layout = list.findViewById<LoadSwipeRefreshLayout>(R.id.swiperefreshlayout_recharge_record)
        // rows(n) waits until the activity's records list holds exactly n entries.
        val rows = { n: Int -> until { (list.records!!.size == n).takeIf { it } } }
        rows(20)
        AppRun.loadMore(layout)
        rows(25)
        AppRun.pull(layout)
        // A pull drops back to the first page, so 25 becomes 20. This is checked at once, with no
        // until.
        assertEquals(20, list.records!!.size)
        AppRun.loadMore(layout)
        rows(25)
        // With the stub paid, paying one row makes the list reload from the first page, so 25 rows
        // fall back to 20. The finally resets the flag because it is static and would carry into
        // later tests.
        PayTask.answerPaidForTest(true)
        try {
            tap(list, "付款")
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_bottom_sheet_take_photo).performClick()
            rows(20)
        } finally {
            PayTask.answerPaidForTest(false)
        }
        // After the reload, loading more again brings the count to 25.
        AppRun.loadMore(layout)
        rows(25)
    }

    @Test
    fun balanceShowsTheAccountsMoneyAndTheBonusLineOpensTheBonusHistory() {
        // One lcfh.php call is made for the account before the balance opens. The screen then
        // shows a 红利 of 32.50, and the history it opens lists +12.50 as 领取分红.
        store("lcfh.php")
        val screen = open(BalanceActivity::class.java)
        // The expected text " : 500.00" is the whole text of one TextView, because find compares
        // whole texts.
        see(screen, " : 500.00")
        assertTrue(shows(screen, "累计充值 : 0.00"))
        tap(screen, "红利 : 32.50")
        val history = next(screen)
        // 0 is what getIntExtra gives when the extra is missing, so a missing type fails here as
        // well as a wrong one.
        assertEquals(1, history.getIntExtra("type", 0))
        val bonus = open(WalletRecordActivity::class.java, history)
        see(bonus, "+12.50")
        assertTrue(shows(bonus, "领取分红"))
    }

    @Test
    fun withdrawWithinTheQuotaLandsInTheWithdrawRecords() {
        val screen = open(WithdrawActivity::class.java)
        see(screen, "可提现金额 : 500.00")
        screen.findViewById<EditText>(R.id.et_withdraw_name).setText("张三")
        screen.findViewById<EditText>(R.id.et_withdraw_bank).setText("招商银行")
        screen.findViewById<EditText>(R.id.et_withdraw_account).setText("6225880112345678")
        screen.findViewById<EditText>(R.id.et_withdraw_amount).setText("150")
        screen.findViewById<View>(R.id.btn_withdraw_sure).performClick()
        val records = open(WithdrawRecordActivity::class.java, next(screen))
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast())
        see(records, "￥150")
        // The records keep the account's first six and last four digits, so 6225880112345678 shows
        // as 622588***5678.
        assertTrue(shows(records, "待处理") && shows(records, "银行账号 : 622588***5678"))
        // 500.00 less the 150 withdrawn leaves 350.00.
        assertEquals("350.00", store("ye.php")["ye"])
    }

    @Test
    fun walletHistoryListsTheWalletsMovementsButNotTheBonus() {
        // A withdrawal of 120 and a lcfh.php call are planted first. The history shows the
        // withdrawal as -120.00 with 提现, but no 领取分红 entry.
        store("cashout_edit.php", "c_name" to "张三", "c_bank_name" to "招商银行", "c_bank_account" to "6225880112345678", "c_amount" to "120")
        store("lcfh.php")
        val screen = open(WalletRecordActivity::class.java)
        see(screen, "-120.00")
        assertTrue(shows(screen, "提现") && !shows(screen, "领取分红"))
    }

    @Test
    fun equityStatementsOpenTheirDetail() {
        val screen = open(EquityStatementActivity::class.java)
        see(screen, "权益会员大会通知")
        tap(screen, "2023年度权益分红公告")
        val detail = open(EquityStatementDetailActivity::class.java, next(screen))
        see(detail, "2024-01-15 10:00:00")
        assertTrue(shows(detail, "2023年度权益分红公告"))
    }

    @Test
    fun referredMembersAreListed() {
        val screen = open(RecommendActivity::class.java)
        see(screen, "账号 : 13800000003")
        assertTrue(shows(screen, "姓名 : 王五") && shows(screen, "会员"))
    }

    @Test
    fun inviteShowsTheLinkAsQrCodeToCopySaveAndShare() {
        val screen = open(InventActivity::class.java)
        // ifEmpty { null } makes until wait until the link text is filled in.
        val link = until { screen.findViewById<TextView>(R.id.tv_invent_title).text.toString().ifEmpty { null } }
        assertTrue(link.endsWith("invite.html?tj=13800000001"))
        val code = until { (screen.findViewById<ImageView>(R.id.iv_invent_code).drawable as BitmapDrawable?)?.bitmap }
        // getPixels copies the bitmap row by row into the ARGB int array that RGBLuminanceSource
        // reads.
        val pixels = IntArray(code.width * code.height).also { code.getPixels(it, 0, code.width, 0, 0, code.width, code.height) }
        // ZXing decodes the QR image shown, and the result must be exactly the link.
        assertEquals(link, QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(code.width, code.height, pixels)))).text)
        tap(screen, "复制链接")
        val clipboard = screen.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(link, clipboard.primaryClip!!.getItemAt(0).text.toString())
        tap(screen, "保存二维码")
        // The count must reach 2 because a toast was already shown earlier in this test, and a
        // plain wait on the latest toast would take that one at once.
        until { ShadowToast.getTextOfLatestToast().takeIf { ShadowToast.shownToastCount() == 2 } }
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast())
        shadowOf(screen).clickMenuItem(R.id.action_share)
        val share = ShadowAlertDialog.getLatestAlertDialog()
        // Sharing shows an alert dialog whose message is the link.
        assertEquals(link, shadowOf(share).message.toString())
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    fun rechargeAsksForAnAmountThenAChannelAndATypedAmountReplacesThePresetTile() {
        val screen = open(RechargeActivity::class.java)
        val sure = screen.findViewById<View>(R.id.btn_recharge_sure)
        sure.performClick()
        // With neither a tile nor a typed amount, the amount is asked for before the channel.
        assertEquals("请选择或输入充值金额", ShadowToast.getTextOfLatestToast())
        tap(screen, "500元")
        sure.performClick()
        // A tile alone passes the amount check, so the channel is asked for next.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast())
        // A typed 0 counts as no amount, even with the 500 tile picked and a channel chosen.
        screen.findViewById<EditText>(R.id.et_recharge_amount).setText("0")
        screen.findViewById<View>(R.id.rb_recharge_alipay).performClick()
        sure.performClick()
        assertEquals("请选择或输入充值金额", ShadowToast.getTextOfLatestToast())
        screen.findViewById<EditText>(R.id.et_recharge_amount).setText("66")
        sure.performClick()
        until { shadowOf(screen).nextStartedActivity }
        // The only recharge stored is 66, so the typed amount replaced the 500 tile.
        assertEquals(66, ((store("cash_list.php")["list"] as List<*>).single() as Map<*, *>)["cash"])
    }

    @Test
    fun withdrawPastTheQuotaIsRefusedAndABalanceUnderTheMinimumCannotWithdraw() {
        val screen = open(WithdrawActivity::class.java)
        see(screen, "可提现金额 : 500.00")
        listOf(R.id.et_withdraw_name to "张三", R.id.et_withdraw_bank to "招商银行", R.id.et_withdraw_account to "6225880112345678",
            R.id.et_withdraw_amount to "600").forEach { (id, text) -> screen.findViewById<EditText>(id).setText(text) }
        screen.findViewById<View>(R.id.btn_withdraw_sure).performClick()
        // 600 against 500 available gives 可提现余额不足, starts no screen and leaves ye at 500.00.
        assertEquals("可提现余额不足", until { ShadowToast.getTextOfLatestToast() })
        assertEquals(null, shadowOf(screen).nextStartedActivity)
        assertEquals("500.00", store("ye.php")["ye"])

        // This account has 50.00 available. Asking for all 50 is within the balance but under the
        // minimum of 100, so the minimum message appears.
        AppRun.login("13800000003")
        val poor = open(WithdrawActivity::class.java)
        see(poor, "可提现金额 : 50.00")
        listOf(R.id.et_withdraw_name to "王五", R.id.et_withdraw_bank to "招商银行", R.id.et_withdraw_account to "6225880112345678",
            R.id.et_withdraw_amount to "50").forEach { (id, text) -> poor.findViewById<EditText>(id).setText(text) }
        poor.findViewById<View>(R.id.btn_withdraw_sure).performClick()
        assertEquals("最低提现金额为100元", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anAccountWithoutEquityOrReferralsSeesNoDataOnBoth() {
        // This account has no equity statements and no referred members, so both lists show their
        // empty text.
        AppRun.login("13800000003")
        see(open(EquityStatementActivity::class.java), "暂无数据")
        see(open(RecommendActivity::class.java), "暂无数据")
    }
}
