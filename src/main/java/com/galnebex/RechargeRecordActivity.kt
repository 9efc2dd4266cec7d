/*
 * Shows the logged-in account's recharge orders in a paged list with pull-to-refresh, and lets the
 * user pay an unpaid order through Alipay or WeChat. initViews sets up the list, the
 * WalletPresenter and the refresh, load-more and retry listeners, then requests pages of 20 rows.
 * Results come back through showRechargeList, which merges them, removes duplicates and sorts them
 * newest first. Tapping a row's pay button stores that row's cash_id in orderId and opens a bottom
 * sheet, and the option picked there sends the id to the PaymentPresenter. An Alipay result of
 * "9000", or a pay event with code 0, clears the list and reloads page 0. currentPage is shared by
 * all of these paths and is stepped back when a later page fails to load.
 */
package com.galnebex

import android.content.Context
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.alipay.sdk.app.PayTask
import com.heaven7.adapter.QuickRecycleViewAdapter
import com.heaven7.core.util.ViewHelper
import com.tencent.mm.opensdk.modelpay.PayReq
import com.galnebex.base.BaseActivity
import com.galnebex.base.BaseEvent
import com.galnebex.bean.Balance
import com.galnebex.bean.Bank
import com.galnebex.bean.EquityStatement
import com.galnebex.bean.Message
import com.galnebex.bean.PayResult
import com.galnebex.bean.Recharge
import com.galnebex.bean.WalletRecord
import com.galnebex.bean.Wechat
import com.galnebex.callback.WalletView
import com.galnebex.callback.WechatView
import com.galnebex.controls.CustomEmptyView
import com.galnebex.controls.LoadSwipeRefreshLayout
import com.galnebex.module.AppState
import com.galnebex.module.EventBus
import com.galnebex.presenter.PaymentPresenter
import com.galnebex.presenter.WalletPresenter
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.find
import org.jetbrains.anko.uiThread

class RechargeRecordActivity : BaseActivity(), WalletView.WalletCallback {

    /**
     * Created on first use. setupBottomSheet gives it its content once, and the pay button of each
     * unpaid row shows it again.
     */
    val bottomSheetDialog: BottomSheetDialog by lazy { BottomSheetDialog(this) }
    //支付
    private val payPresenter: PaymentPresenter by lazy {
        // Built on first access. Only the bottom sheet's Alipay and WeChat options touch it, so no
        // PaymentPresenter exists until the user picks a payment method. Its loading callbacks
        // show and dismiss the empty view's upload dialog while the order request runs.
        PaymentPresenter(object : WechatView.WechatCallback {
            override fun showWechatMessage(msg: Message) {
                throw UnsupportedOperationException("not implemented")
            }

            // This callback carries the Alipay order string, not an error. "&amp;" is turned back
            // into "&" before the string is passed to payV2. payV2 blocks, so it runs off the main
            // thread, and its result is handled on the UI thread.
            override fun showAlipayOrder(string: String) {
                doAsync {
                    val alipayData = string.replace("&amp;", "&")
                    val result = PayTask(this@RechargeRecordActivity).payV2(alipayData, true)
                    uiThread {
                        val payResult = PayResult(result)
                        // Only a resultStatus equal to "9000" counts as success. Any other value,
                        // including null, falls through to the failure toast.
                        if (TextUtils.equals(payResult.resultStatus, "9000")) {
                            Toast.makeText(this@RechargeRecordActivity, "支付成功", Toast.LENGTH_SHORT).show()
                            // Both the backing list and the adapter's items are cleared, so old
                            // rows are gone before the reload from page 0 arrives.
                            records?.clear()
                            adapter.adapterManager?.clearItems()
                            // After a successful payment the list is emptied and reloaded from
                            // page 0 with page size 20. Like every call here, this throws if
                            // AppState.loginAccount is null.
                            currentPage = 0
                            presenter.getRecharges(AppState.loginAccount!!, 0, 20)
                        } else {
                            Toast.makeText(this@RechargeRecordActivity, "支付失败", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }

            override fun showLoading() {
                emptyview.showUploadDialog()
            }

            override fun hideLoading() {
                emptyview.dismissUploadDialog()
            }

            // Copies the server-issued WeChat order fields one by one into a PayReq and sends it
            // through wxApi. If wxApi is null, nothing is sent and no error is shown.
            override fun showWechat(wechat: Wechat) {
                val request = PayReq()
                request.appId = wechat.appid
                request.packageValue = wechat.packageX
                request.nonceStr = wechat.noncestr
                request.timeStamp = wechat.timestamp
                request.sign = wechat.sign
                request.partnerId = wechat.partnerid
                request.prepayId = wechat.prepayid
                wxApi?.sendReq(request)
            }

            override fun showError() {

            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentView(R.layout.activity_recharge_record)
    }

    override fun initViews() {
        toolbar.title = getString(R.string.recharge_record)

        recyclerview = find(R.id.recyclerview_recharge_record)
        emptyview = find(R.id.emptyview_recharge_record)
        mSwipeRefreshLayout = find(R.id.swiperefreshlayout_recharge_record)

        // records must exist before the adapter is built, because the adapter is created with this
        // list. showRechargeList later swaps in a new list and pushes it to the adapter through
        // replaceAllItems.
        records = mutableListOf()
        presenter = WalletPresenter(this)
        adapter = object : QuickRecycleViewAdapter<Recharge>(R.layout.item_recharge_record, records) {
            override fun onBindData(context: Context?, position: Int, item: Recharge?, layoutId: Int, holder: ViewHelper?) {
                holder?.setText(R.id.tv_item_recharge_record_date, getString(R.string.recharge_date) + " : " + item?.indate)
                holder?.setText(R.id.tv_item_recharge_record_status, item?.status)
                holder?.setText(R.id.tv_item_recharge_record_orderno, getString(R.string.order_no) + ":" + item?.cash_id)
                //如果未付款,则显示支付按钮,反之显示支付方式
                if ("未付款" == item?.status) {
                    holder?.setVisibility(R.id.btn_item_recharge_record_pay, true)
                    holder?.setVisibility(R.id.tv_item_recharge_record_payment, false)
                } else {
                    holder?.setVisibility(R.id.btn_item_recharge_record_pay, false)
                    holder?.setVisibility(R.id.tv_item_recharge_record_payment, true)
                }
                // A payment code of 2 labels the order Alipay and 3 labels it WeChat. Any other
                // code sets no text here.
                when (item?.payment?.toInt()) {
                    2 -> holder?.setText(R.id.tv_item_recharge_record_payment, "${getString(R.string.payment_method)}:${getString(R.string.alipay)}")
                    3 -> holder?.setText(R.id.tv_item_recharge_record_payment, "${getString(R.string.payment_method)}:${getString(R.string.wechat)}")
                }
                holder?.setText(R.id.tv_item_recharge_record_amount, "${getString(R.string.RMB)}${item?.cash}")
                // The listener captures this row's item, so orderId always holds the cash_id of
                // the row tapped last. The bottom sheet then pays for that order.
                holder?.setOnClickListener(R.id.btn_item_recharge_record_pay, View.OnClickListener {
                    orderId =  item?.cash_id.toString()
                     bottomSheetDialog.show()
                })
            }
        }
        recyclerview.layoutManager = LinearLayoutManager(this)
        recyclerview.adapter = adapter
        // Both pull-to-refresh and load-more are enabled. setAdapter links the layout to this
        // adapter and RecyclerView.
        mSwipeRefreshLayout.canRefresh = true
        mSwipeRefreshLayout.canLoad = true
        mSwipeRefreshLayout.setAdapter(adapter, recyclerview)
        // The first request uses currentPage as it stands, not a literal 0.
        presenter.getRecharges(AppState.loginAccount!!, currentPage, 20)

        mSwipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // A refresh resets paging to page 0, so showRechargeList replaces the rows instead
                // of adding to them.
                currentPage = 0
                presenter.getRecharges(AppState.loginAccount!!, 0, 20)
            }
        })
        mSwipeRefreshLayout.setLoadListener(object : LoadSwipeRefreshLayout.LoadListener {
            override fun onLoadMore() {
                // The page number advances before the request. If that page fails, showLoadError
                // steps it back. For example, a failed request for page 3 leaves currentPage at 2,
                // so the next load-more asks for page 3 again.
                currentPage += 1
                presenter.getRecharges(AppState.loginAccount!!, currentPage, 20)
            }
        })

        setupBottomSheet()

        // A retry from the empty view asks for the current page again and does not reset it to 0.
        emptyview.setRefreshListener(object : CustomEmptyView.RefreshListener {
            override fun onRefresh() {
                presenter.getRecharges(AppState.loginAccount!!, currentPage, 20)
            }
        })

        // Every event on the bus goes to handlePayEvent. The subscription is kept in
        // subscriptions.
        subscriptions.add(EventBus.events.subscribe { event -> handlePayEvent(event) })

    }

    /**
     * 处理付款event
     */
    private fun handlePayEvent(event: BaseEvent) {
        // Only msgWhat 114 is acted on, and every other event is ignored. Its obj is read as an
        // integer through toString().toInt(), so text that is not a number throws
        // NumberFormatException. Code 0 reloads the list, -2 shows the cancel toast, and -1 or any
        // other code shows the failure toast.
        when (event.msgWhat) {
            114 -> {
                when (event.obj.toString().toInt()) {
                    0 -> {
                        //支付成功
                        Toast.makeText(this, R.string.pay_success, Toast.LENGTH_SHORT).show()
                        records?.clear()
                        adapter.adapterManager?.clearItems()
                        currentPage = 0
                        presenter.getRecharges(AppState.loginAccount!!, 0, 20)
                    }
                    -2 -> {
                        Toast.makeText(this, R.string.pay_cancel, Toast.LENGTH_SHORT).show()
                    }
                    -1 -> {
                        Toast.makeText(this, R.string.pay_fail, Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                        Toast.makeText(this, R.string.pay_fail, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /**
     * The sheet's first two text views are relabelled Alipay and WeChat, whatever their ids
     * suggest. Each option first dismisses the sheet and then requests payment for orderId. If no
     * order has been chosen yet, orderId is null and no request is sent.
     */
    private fun setupBottomSheet() {
        bottomSheetDialog.setContentView(R.layout.dialog_bottom_sheet)
        val alipayTv = bottomSheetDialog.findViewById<TextView>(R.id.tv_dialog_bottom_sheet_take_photo)
        val wechatTv = bottomSheetDialog.findViewById<TextView>(R.id.tv_dialog_bottom_sheet_choice_photo)
        val cancelTv = bottomSheetDialog.findViewById<TextView>(R.id.tv_dialog_bottom_sheet_cancel)
        alipayTv?.text = getString(R.string.alipay)
        wechatTv?.text = getString(R.string.wechat)
        alipayTv?.setOnClickListener {
            bottomSheetDialog.dismiss()
            orderId?.let { payPresenter.requestAlipay(it) }
        }
        wechatTv?.setOnClickListener {
            bottomSheetDialog.dismiss()
            orderId?.let { payPresenter.requestWechatPay(it) }
        }

        cancelTv?.setOnClickListener { bottomSheetDialog.dismiss() }
    }


    lateinit var recyclerview: RecyclerView
    lateinit var emptyview: CustomEmptyView
    lateinit var mSwipeRefreshLayout: LoadSwipeRefreshLayout
    lateinit var adapter: QuickRecycleViewAdapter<Recharge>
    lateinit var presenter: WalletPresenter

    /**
     * records is null until initViews runs. showLoading and showLoadError dereference it with !!,
     * so they depend on initViews having run first.
     */
    var records: MutableList<Recharge>? = null
    var orderId: String? = null

    override fun showBalance(balance: Balance) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showCashoutResult(s: String) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showBanks(list: MutableList<Bank>) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showRecharge(recharge: Recharge) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showRechargeList(list: MutableList<Recharge>) {
        mSwipeRefreshLayout.isRefreshing = false
        mSwipeRefreshLayout.loading = false
        // Page 0 (first load, refresh or reload after a payment) replaces the rows instead of adding to them.
        if (currentPage == 0) records?.clear()
        records?.addAll(list)
        // distinct drops rows that are equal to each other, so a row returned on two pages appears
        // only once. The sorted copy then becomes the new records list. For example, indate values
        // c and a from page 0, plus b and a from page 1, end up as c, b, a.
        records = records?.distinct()?.sortedWith(RechargeDateComparator())?.toMutableList()
        adapter.adapterManager.replaceAllItems(records)
    }

    override fun showEquityStatements(list: MutableList<EquityStatement>) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showEquityStatement(t: EquityStatement) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showWalletRecords(list: MutableList<WalletRecord>) {
        TODO("not implemented")
    }

    override fun showLoading() {
        // The empty view's progress state is shown only while there are no rows. Loading a later
        // page does not switch it on.
        if (records!!.isEmpty()) emptyview.setInProgress()
    }

    override fun hideLoading() {
        emptyview.setNormalVisible()
    }

    override fun showLoadError() {
        // Both indicators are stopped first, so a failed refresh or load-more never leaves a
        // spinner running.
        mSwipeRefreshLayout.isRefreshing = false
        mSwipeRefreshLayout.loading = false
        //加载更多失败时回退页码,否则列表为空时显示无数据
        if (currentPage > 0) currentPage -= 1 else if (records!!.isEmpty()) emptyview.setNoData()
    }

    /**
     * Sorts by indate in descending order by passing the arguments to compareValues in reverse.
     * compareValues treats null as smaller than any value, so rows with a null indate end up last.
     */
    class RechargeDateComparator : Comparator<Recharge> {
        override fun compare(o1: Recharge, o2: Recharge): Int {
            return compareValues(o2.indate, o1.indate)
        }
    }
}
