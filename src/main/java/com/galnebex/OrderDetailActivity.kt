/*
 * Shows one order's detail screen and drives its actions: paying, cancelling and confirming
 * receipt. initViews reads the order number and status code from the intent, builds a RecyclerView
 * whose adapter wraps the item list with an inflated header and footer, and asks OrderPresenter
 * for the detail. The presenter answers through the OrderView callbacks, chiefly showOrderDetail,
 * which fills the header and footer, toggles buttons and wires the payment bottom sheet. Payment
 * requests go through PaymentPresenter, whose callback either hands a signed request to the WeChat
 * SDK or runs the Alipay PayTask off the main thread. Successful payments and successful status
 * updates finish open OrdersActivity instances, may start a new one on a chosen tab, post
 * BaseEvent 113 and close this screen.
 */
package com.galnebex

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.alipay.sdk.app.PayTask
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.heaven7.adapter.QuickRecycleViewAdapter
import com.tencent.mm.opensdk.modelpay.PayReq
import com.galnebex.base.BaseActivity
import com.galnebex.base.BaseEvent
import com.galnebex.bean.Message
import com.galnebex.bean.OrderDetail
import com.galnebex.bean.Orders
import com.galnebex.bean.PayResult
import com.galnebex.bean.Quantity
import com.galnebex.bean.SubmitOrder
import com.galnebex.bean.Wechat
import com.galnebex.callback.OrderView
import com.galnebex.callback.WechatView
import com.galnebex.controls.AlertHintDialog
import com.galnebex.controls.CustomEmptyView
import android.support.v7.widget.DividerItemDecoration
import com.galnebex.date.DateUtils
import com.galnebex.module.ActivityStack
import com.galnebex.module.AppState
import com.galnebex.module.EventBus
import com.galnebex.presenter.OrderPresenter
import com.galnebex.presenter.PaymentPresenter
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

/**
 * 订单详情*/

class OrderDetailActivity : BaseActivity(), OrderView.OrderCallback {
    /**
     * Assigned in initViews, like every lateinit field here; reading any of them before initViews
     * runs throws UninitializedPropertyAccessException.
     */
    lateinit var recyclerview: RecyclerView
    lateinit var emptyview: CustomEmptyView

    /**
     * Header views live inside headView and footer views inside the separately inflated footer;
     * both are attached to the adapter rather than to the activity layout, so they scroll with the
     * item list.
     */
    private lateinit var tvOrderNo: TextView
    private lateinit var tvDate: TextView
    private lateinit var tvExpress: TextView
    private lateinit var tvAddress: TextView
    private lateinit var tvReceiver: TextView
    private lateinit var tvPhone: TextView
    private lateinit var tvPostcode: TextView
    private lateinit var tvStatus: TextView
    private lateinit var tvFreight: TextView
    private lateinit var tvPaymentMethod: TextView
    private lateinit var tvTotal: TextView
    private lateinit var tvInvoice: TextView
    private lateinit var btnPay: Button
    private lateinit var btnCancel: Button
    private lateinit var btnReceipt: Button
    private lateinit var headView: View

    /**
     * Read once from the "orderno" intent extra and passed to every presenter call, both for
     * loading and for status or payment requests.
     */
    lateinit var orderNo: String
    /**
     * Starts empty and is replaced by a fresh copy of the order's items in showOrderDetail; its
     * emptiness decides whether loading shows the full empty view or only an overlay dialog.
     */
    private lateinit var orderItems: MutableList<OrderDetail.ListBean>

    private var adapter: QuickRecycleViewAdapter<OrderDetail.ListBean>? = null
    /**
     * Nullable, so every call site uses ?.; it is set in initViews before the first load request.
     */
    var presenter: OrderPresenter? = null

    /**
     * Status code from the "status" intent extra, default 1. It chooses the load method (0 versus
     * the rest) and, after a successful status update, which OrdersActivity tab to open.
     */
    var status: Int = 0
    // Whether alertHintDialog was opened by "confirm receipt" rather than by the balance row
    private var receipt = false
    /**
     * The three dialogs are lazy, so each is built with this activity as context on first use
     * rather than during construction. bottomSheetDialog holds the payment choices and gets its
     * content set again on each showOrderDetail.
     */
    private val bottomSheetDialog by lazy {
        BottomSheetDialog(this)
    }
    /**
     * Shared by confirm-receipt and balance payment; the receipt flag tells its onConfirm which
     * action to run.
     */
    private val alertHintDialog by lazy {
        AlertHintDialog(this)
    }
    /**
     * Separate confirmation dialog for cancelling, whose confirm requests status 5.
     */
    private val cancelTipsDialog by lazy {
        AlertHintDialog(this)
    }
    /**
     * Created on first payment request. Its callback turns server payment data into an SDK call:
     * WeChat gets a PayReq, Alipay gets an order string run through PayTask.
     */
    val payPresenter : PaymentPresenter by lazy {
        PaymentPresenter(object : WechatView.WechatCallback{
            // Copies each field of the Wechat response into the PayReq one to one and sends it
            // through wxApi; wxApi is nullable, so nothing is sent while it is null. The outcome
            // is not returned here; results reaching this screen are handled by the msgWhat 114
            // subscription in initViews.
            override fun showWechat(wechat: Wechat) {
                val req = PayReq()
                req.appId = wechat.appid
                req.packageValue = wechat.packageX
                req.nonceStr = wechat.noncestr
                req.timeStamp = wechat.timestamp
                req.sign = wechat.sign
                req.partnerId = wechat.partnerid
                req.prepayId = wechat.prepayid
                wxApi?.sendReq(req)
            }

            // Always shows the message; only a message equal to the compared text takes the same
            // leave-and-refresh path used after a successful payment.
            override fun showWechatMessage(msg: Message) {
                Toast.makeText(this@OrderDetailActivity, msg.msg, Toast.LENGTH_SHORT).show()
                if (msg.msg == "") {
                    ActivityStack.finishActivitiesOfClass(OrdersActivity::class.java)
                    startActivity<OrdersActivity>("status" to 2)
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                    EventBus.post(BaseEvent(113, ""))
                    onNavigationBack()
                }
            }

            override fun showAlipayOrder(string: String) {
                // payV2 blocks until the user finishes the Alipay flow, so it runs on a background
                // thread via doAsync, and uiThread switches back before any toast, view or
                // navigation is touched.
                doAsync {
                    var orderParams = string
                    orderParams = orderParams.replace("", "&")
                    val alipay = PayTask(this@OrderDetailActivity)
                    val resultMap = alipay.payV2(orderParams, true)
                    uiThread {
                        val payResult = PayResult(resultMap)
                        // Only resultStatus "9000" leads to the success path; every other status,
                        // including user cancellation, only shows a toast and keeps this screen
                        // open.
                        if (TextUtils.equals(payResult.resultStatus, "9000")) {
                            Toast.makeText(this@OrderDetailActivity, "", Toast.LENGTH_SHORT).show()
                            ActivityStack.finishActivitiesOfClass(OrdersActivity::class.java)
                            startActivity<OrdersActivity>("status" to 2)
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                            EventBus.post(BaseEvent(113, ""))
                            onNavigationBack()
                        } else {
                            Toast.makeText(this@OrderDetailActivity, "", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }

            // Payment loading always uses the overlay dialog, unlike the order loading callbacks
            // below, which check orderItems first.
            override fun showLoading() {
                emptyview.showUploadDialog()
            }

            override fun hideLoading() {
                emptyview.dismissUploadDialog()
            }

            override fun showError() {
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentView(R.layout.activity_order_detail)
    }

    override fun initViews() {
        toolbar.title = getString(R.string.order_detail)
        // The list and empty view come from the activity layout, while the other views are looked
        // up in headView and footView, because they only exist inside the inflated header and
        // footer.
        recyclerview = findViewById(R.id.recyclerview_orderdetail) as RecyclerView
        emptyview = findViewById(R.id.emptyview_order_detail) as CustomEmptyView

        headView = LayoutInflater.from(this).inflate(R.layout.header_orderdetail, null)
        tvOrderNo = headView.findViewById(R.id.tv_header_order_detail_orderno) as TextView
        tvDate = headView.findViewById(R.id.tv_header_order_detail_date) as TextView
        tvExpress = headView.findViewById(R.id.tv_header_order_detail_express) as TextView
        tvAddress = headView.findViewById(R.id.tv_header_order_detail_address) as TextView
        tvReceiver = headView.findViewById(R.id.tv_header_order_detail_name) as TextView
        tvPhone = headView.findViewById(R.id.tv_header_order_detail_phone) as TextView
        tvPostcode = headView.findViewById(R.id.tv_header_order_detail_postcode) as TextView
        tvStatus = headView.findViewById(R.id.tv_header_order_detail_status) as TextView
        tvInvoice = headView.findViewById(R.id.tv_header_order_detail_invoice) as TextView

        val footView = LayoutInflater.from(this).inflate(R.layout.footer_order_detail, null)
        tvFreight = footView.findViewById(R.id.tv_footer_order_detail_freight) as TextView
        tvPaymentMethod = footView.findViewById(R.id.tv_footer_order_detail_payment_method) as TextView
        tvTotal = footView.findViewById(R.id.tv_footer_order_detail_total) as TextView
        btnPay = footView.findViewById(R.id.btn_footer_order_detail_pay) as Button
        btnCancel = footView.findViewById(R.id.btn_footer_order_detail_cancel) as Button
        btnReceipt = footView.findViewById(R.id.btn_footer_order_detail_receipt) as Button

        presenter = OrderPresenter(this)
        orderItems = mutableListOf()
        // Requires the "orderno" extra; status falls back to 1 when absent, which routes to
        // loadOrderDetail.
        orderNo = intent.getStringExtra("orderno")
        status = intent.getIntExtra("status", 1)

        // Status 0 uses the pick-up endpoint and 1 to 5 the regular one; any other status issues
        // no initial request. AppState.loginAccount must be non-null here and in every later
        // request, otherwise !! throws.
        when (status) {
            0 -> presenter?.loadPickUpOrderDetail(account = AppState.loginAccount!!, orderno = orderNo)
            5, 3, 1, 2, 4 -> presenter?.loadOrderDetail(account = AppState.loginAccount!!, orderno = orderNo)
        }
        // Refresh splits only on 0 versus not 0, so a status outside 0..5 that skipped the first
        // load still loads regular detail on refresh.
        emptyview.setRefreshListener(object : CustomEmptyView.RefreshListener {
            override fun onRefresh() {
                if (status != 0) {
                    presenter?.loadOrderDetail(account = AppState.loginAccount!!, orderno = orderNo)
                } else {
                    presenter?.loadPickUpOrderDetail(account = AppState.loginAccount!!, orderno = orderNo)
                }
            }
        })
        // The order number is already known from the intent, so it is shown before the detail
        // arrives.
        tvOrderNo.text = getString(R.string.order_no) + " : " + orderNo
        //加载订单item
        adapter = object : QuickRecycleViewAdapter<OrderDetail.ListBean>(R.layout.item_child_orders, orderItems) {
            // Binds one order item row; header and footer are handled by the adapter and do not
            // pass through here.
            override fun onBindData(context: Context?, position: Int, bean: OrderDetail.ListBean?, layoutId: Int,
                           holder: com.heaven7.core.util.ViewHelper?) {
                val iv = holder?.getView<ImageView>(R.id.iv_item_child_orders_pic)
                // The image URL is stored as a tag on the ImageView; a recycled row that already
                // shows the same URL skips Glide, so scrolling does not restart the cross-fade.
                // The tag is written after the load starts so the next bind compares against it.
                if (bean?.img != iv?.getTag(R.id.iv_item_child_orders_pic)) {
                    Glide.with(this@OrderDetailActivity).load(bean?.img)
                            .placeholder(R.drawable.ic_no_image_vertical)
                            .error(R.drawable.ic_no_image_vertical)
                            .crossFade(1000)
                            .skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(iv)
                    iv?.setTag(R.id.iv_item_child_orders_pic, bean?.img)
                }
                holder?.setText(R.id.tv_item_child_orders_title, bean?.wareName)
                holder?.setText(R.id.tv_item_child_orders_price, getString(R.string.RMB) + bean?.price)
                holder?.setText(R.id.tv_item_child_orders_quantity, "" + 'x' + bean?.qty)
                // Rows with a blank rle hide the capacity line; the text is still set below, so a
                // non-blank value shows as the capacity label, a colon and rle.
                if (bean?.rle.isNullOrBlank()) {
                    holder?.setVisibility(R.id.tv_item_child_orders_capacity, false)
                } else {
                    holder?.setVisibility(R.id.tv_item_child_orders_capacity, true)
                }
                // wares_status 1 shows the drop icon on the row, and showOrderDetail hides the pay
                // button when any item has this value.
                if (bean?.wares_status == 1) {
                    holder?.setVisibility(R.id.iv_item_child_orders_drop, true)
                } else {
                    holder?.setVisibility(R.id.iv_item_child_orders_drop, false)
                }
                holder?.setText(R.id.tv_item_child_orders_capacity,
                        getString(R.string.capacity) + ':' + bean?.rle)
                holder?.setRootOnClickListener { v -> }
            }
        }
        // The header is added before the footer; both stay in place when replaceAllItems later
        // swaps the items between them.
        adapter?.apply {
            addHeaderView(headView)
            addFooterView(footView)
        }
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        recyclerview.layoutManager = manager
        // The divider follows the manager orientation, so it draws between vertical rows.
        recyclerview.addItemDecoration(DividerItemDecoration(this, manager.orientation))
        recyclerview.adapter = adapter

        btnCancel.setOnClickListener {
            //取消订单
            cancelTipsDialog.showDialog()
        }
        // Setting receipt to true before showing the shared dialog makes its confirm update the
        // status to 4 instead of paying from balance.
        btnReceipt.setOnClickListener {
            //确认收货
            receipt = true
            alertHintDialog.showDialog()
        }
        // Confirm sends status 5 for this order; the outcome comes back through showOrderMessage.
        cancelTipsDialog.setOnAlertListener(object : AlertHintDialog.OnAlertListener {
            override fun onConfirm(params: Array<out Any>?) {
                presenter?.updateOrderStatus(account = AppState.loginAccount!!,
                        orderno = orderNo,
                        status = 5)
                cancelTipsDialog.dismissDialog()
            }

            override fun onCancel() {
            }
        })
        // Handles events with msgWhat 114, whose obj is read as an integer: 0 takes the success
        // path, -1 and -2 show the fail and cancel toasts, and any other value shows the fail
        // toast. obj must parse as an Int, since toInt throws on other text.
        subscriptions.add(EventBus.events.subscribe { event ->
            when (event.msgWhat) {
                114 -> when(event.obj.toString().toInt()){
                    0 -> {
                        Toast.makeText(this, R.string.pay_success, Toast.LENGTH_SHORT).show()
                        ActivityStack.finishActivitiesOfClass(OrdersActivity::class.java)
                        startActivity<OrdersActivity>("status" to 2)
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                        EventBus.post(BaseEvent(113, ""))
                        onNavigationBack()
                    }
                    -1 -> {
                        Toast.makeText(this, R.string.pay_fail, Toast.LENGTH_SHORT).show()
                    }
                    -2 -> {
                        Toast.makeText(this, R.string.pay_cancel, Toast.LENGTH_SHORT).show()
                    }
                    else -> Toast.makeText(this, R.string.pay_fail, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Called by OrderPresenter with the loaded detail, again after each refresh. Each call
     * rewrites the header and footer texts, re-sets click listeners, the bottom sheet content and
     * the dialog listener, so the latest detail drives the actions. Cancel, pay and receipt
     * buttons are only made visible here; only the pay button is ever hidden again.
     */
    override fun showOrderDetail(orderDetail: OrderDetail) {
        tvDate.text = getString(R.string.order_date) + " : " + orderDetail.indate
        // shipping "1" shows express data and, when wuliu is non-blank, reveals the extra name and
        // number lines; "2" reuses the same views for pick-up time, shop and shop address; any
        // other value uses the fallback express text.
        if (orderDetail.shipping == "1") {//快递
            tvExpress.text = getString(R.string.express) + " : " + getString(R.string.take_express)
            if (!orderDetail.wuliu.isNullOrBlank()) {
                headView.findViewById<TextView>(R.id.tv_header_order_detail_express_name).visibility = View.VISIBLE
                headView.findViewById<TextView>(R.id.tv_header_order_detail_express_number).visibility = View.VISIBLE
                headView.findViewById<TextView>(R.id.tv_header_order_detail_express_name).text = getString(R.string.express_name) +
                        " : " + orderDetail.wuliu
                headView.findViewById<TextView>(R.id.tv_header_order_detail_express_number).text = getString(R.string.express_number) +
                        " : " + orderDetail.wuliuno
            }
            tvAddress.text = getString(R.string.receive_address) + " : " + orderDetail.address
            tvReceiver.text = "    " + getString(R.string.receive_name) + " : " + orderDetail.name
        } else if (orderDetail.shipping == "2") {//自提
            tvAddress.text = getString(R.string.takeself_time) + " : " + orderDetail.ztdate + " " + orderDetail.zttime
            tvExpress.text = getString(R.string.takeself_shop) + " : " + orderDetail.shopName + "  " +
                    getString(R.string.shop_phone) + " : " + orderDetail.tel
            tvReceiver.text = getString(R.string.takeself_shop_address) + " : " + orderDetail.shopAddress
            if (orderDetail.name.isNullOrBlank()) {
                tvPostcode.visibility = View.GONE
            } else {
                tvPostcode.visibility = View.VISIBLE
                tvPostcode.text = "    " + getString(R.string.receive_name) + " : " + orderDetail.name
            }
        } else {
            tvExpress.text = getString(R.string.express) + " : " + getString(R.string.take_wine_express)
            tvAddress.text = getString(R.string.receive_address) + " : " + orderDetail.address
            tvReceiver.text = "    " + getString(R.string.receive_name) + " : " + orderDetail.name
        }
        // fbtype "1" builds the invoice text from fbname, "2" from fbcompany and fbno, and any
        // other value shows the no-invoice text.
        when (orderDetail.fbtype) {
            "1" -> tvInvoice.text = getString(R.string.invoice_titles) + " : " + orderDetail.fbname + "\n" +
                    getString(R.string.invoice_content) + " : " + getString(R.string.invoice_detail) +
                    if (orderDetail.fbemail.isNullOrBlank()) "" else {
                        "\n" + getString(R.string.invoice_email) + " : " + orderDetail.fbemail
                    } +
                    if (orderDetail.fbmobile.isNullOrBlank()) "" else {
                        "\n" + getString(R.string.invoice_phone) + " : " + orderDetail.fbmobile
                    }
            "2" -> tvInvoice.text = getString(R.string.invoice_titles) + " : " + orderDetail.fbcompany + "\n    " +
                    getString(R.string.invoice_number) + " : " + orderDetail.fbno + "\n" +
                    getString(R.string.invoice_content) + " : " + getString(R.string.invoice_detail) +
                    if (orderDetail.fbemail.isNullOrBlank()) "" else {
                        "\n" + getString(R.string.invoice_email) + " : " + orderDetail.fbemail
                    } +
                    if (orderDetail.fbmobile.isNullOrBlank()) "" else {
                        "\n" + getString(R.string.invoice_phone) + " : " + orderDetail.fbmobile
                    }
            else -> tvInvoice.text = getString(R.string.invoice_content) + " : " + getString(R.string.no_invoice)
        }
        // A blank mobile hides the phone line; a non-blank one sets the text without changing
        // visibility.
        if (orderDetail.mobile.isNullOrBlank()) {
            tvPhone.visibility = View.GONE
        } else {
            tvPhone.text = getString(R.string.phone) + " : " + orderDetail.mobile
        }
        tvStatus.text = orderDetail.status
        // Status arrives as display text, so actions are chosen by comparing it with localized
        // string resources; a status text matching neither resource enables no button.
        if (orderDetail.status == getString(R.string.pend_payment)) {//待支付
            btnCancel.visibility = View.VISIBLE//显示取消按钮
            btnPay.visibility = View.VISIBLE//显示支付按钮
            tvPaymentMethod.visibility = View.GONE
        }
        if (orderDetail.status == getString(R.string.inbound)) {
            btnReceipt.visibility = View.VISIBLE//显示确认收货按钮
            // The ztno line is shown only for pick-up orders in this status and only when ztno is
            // non-blank.
            if (orderDetail.shipping == "2") {//自提
                if (!orderDetail.ztno.isNullOrBlank()) {
                    headView.findViewById<TextView>(R.id.tv_header_order_detail_code).visibility = View.VISIBLE
                    headView.findViewById<TextView>(R.id.tv_header_order_detail_code).text =
                            "    " + getString(R.string.take_code) + " : " + orderDetail.ztno
                }
            }
        }
        //显示运费和支付方式
        val freight = if (DateUtils.isNumeric(orderDetail.yf)) Integer.parseInt(orderDetail.yf) else 0
        // yf is parsed only when DateUtils.isNumeric accepts it, otherwise 0 is used; for yf "12"
        // the footer text ends in 12 and that 12 is coloured with colorPrice.
        val freightText = getString(R.string.freight) + "" + freight
        val freightHighlight = "" + freight
        tvFreight.text = DateUtils.highlightText(freightText, freightHighlight, Color.parseColor(DateUtils.colorToHex(
                ContextCompat.getColor(this@OrderDetailActivity, R.color.colorPrice))))
        // Finds the paymentlist entry whose payment_id, as text, equals payment, so payment "2"
        // matches payment_id 2. With no match or no list, the method text stays as it was.
        orderDetail.paymentlist?.let {
            it.find {
                it.payment_id.toString() == orderDetail.payment
            }?.let {
                tvPaymentMethod.text = getString(R.string.payment_method) + " : " + it.payment
            }
        }
        btnPay.setOnClickListener { bottomSheetDialog.show() }
        // list is asserted non-null with !!; an empty list leaves the items, the pay button state
        // and the totals untouched.
        if (orderDetail.list!!.isNotEmpty()) {
            // A fresh copy is stored and handed to the adapter, so later edits to orderDetail.list
            // do not reach the rows.
            orderItems = orderDetail.list!!.toMutableList()
            orderItems.find { it.wares_status == 1 }?.let {
                //只要有失效酒品，就不能支付
                btnPay.visibility = View.GONE
            }
            adapter?.adapterManager?.replaceAllItems(orderItems)
            // Total quantity sums qty across items: quantities 2 and 3 give 5, which is
            // highlighted and followed by the highlighted scount text after the total label.
            val totalQuantity = orderDetail.list!!.map { it.qty }.sum()
            val quantity = DateUtils.highlightText("" + totalQuantity + "", "" + totalQuantity,
                    Color.parseColor(DateUtils.colorToHex(
                            ContextCompat.getColor(this@OrderDetailActivity, R.color.colorPrice))))
            val total = DateUtils.highlightText(getString(R.string.total) +
                    "" + orderDetail.scount, "" + orderDetail.scount, Color.parseColor(
                    DateUtils.colorToHex(ContextCompat.getColor(this@OrderDetailActivity,
                            R.color.colorPrice))))
            // quantity.append joins both highlighted pieces into one text for tvTotal.
            tvTotal.text = quantity.append(total)
        }
        // Content is set on every call, so the rows fetched below belong to the newly set layout
        // and need their listeners again. The layout's ids are reused: the take-photo id for
        // Alipay, choice-photo for WeChat and cancel for balance.
        bottomSheetDialog.setContentView(R.layout.dialog_bottom_sheet)
        val tvPayAlipay = bottomSheetDialog.findViewById<TextView>(R.id.tv_dialog_bottom_sheet_take_photo)
        val tvPayWechat = bottomSheetDialog.findViewById<TextView>(R.id.tv_dialog_bottom_sheet_choice_photo)
        val tvPayBalance = bottomSheetDialog.findViewById<TextView>(R.id.tv_dialog_bottom_sheet_cancel)
        tvPayAlipay?.text = ""
        tvPayWechat?.text = ""
        // ye parsed as a float is compared with scount: ye "30.5" with scount 50 disables the
        // balance row, greys it and shows the insufficient-balance label, while ye "80" enables it
        // in black. A blank ye leaves the row as the layout defines it.
        if (!orderDetail.ye.isNullOrBlank()) {
            if (orderDetail.ye!!.toFloat() < orderDetail.scount) {
                tvPayBalance?.isEnabled = false
                tvPayBalance?.text = getString(R.string.insufficient_balance) + ":" + orderDetail.ye
                tvPayBalance?.setTextColor(ContextCompat.getColor(this, R.color.colorLightGrey))
            } else {
                tvPayBalance?.isEnabled = true
                tvPayBalance?.text = getString(R.string.balance) + ":" + orderDetail.ye
                tvPayBalance?.setTextColor(ContextCompat.getColor(this, android.R.color.black))
            }
        }
        // Each row dismisses the sheet right after starting its request; results arrive through
        // payPresenter's callback.
        tvPayAlipay?.setOnClickListener {
            payPresenter.requestAlipay(orderNo = orderNo)
            bottomSheetDialog.dismiss() }
        tvPayWechat?.setOnClickListener {
            payPresenter.requestWechatPay(orderNo = orderNo)
            bottomSheetDialog.dismiss()
        }
        // Clearing receipt makes the shared dialog's confirm pay from balance rather than
        // confirming receipt.
        tvPayBalance?.setOnClickListener{
            receipt = false
            alertHintDialog.showDialog()
            bottomSheetDialog.dismiss()
        }
        // Set again on every detail load; onConfirm reads receipt when clicked, so whichever of
        // the receipt button or the balance row opened the dialog last decides the action.
        alertHintDialog.setOnAlertListener(object : AlertHintDialog.OnAlertListener {
            override fun onConfirm(params: Array<out Any>?) {
                //点击确认按钮：确认收货时更新订单状态->已完成，否则余额支付
                if (receipt) {
                    presenter?.updateOrderStatus(account = AppState.loginAccount!!, orderno = orderNo, status = 4)
                }else {
                    payPresenter.requestPayment(orderNo = orderNo)
                }
                alertHintDialog.dismissDialog()
            }

            override fun onCancel() {

            }
        })
    }

    /**
     * Shows every message; only the operation-success text triggers navigation. Open
     * OrdersActivity instances are finished via ActivityStack first; status 0 then opens tab 0,
     * status 1 tab 1 and status 3 tab 4. Statuses 2, 4 and 5 start no new list, but the event is
     * still posted and this screen still closes.
     */
    override fun showOrderMessage(message: Message) {
        Toast.makeText(this, message.msg, Toast.LENGTH_SHORT).show()
        if (message.msg == getString(R.string.operation_success)) {
            ActivityStack.finishActivitiesOfClass(OrdersActivity::class.java)
            when (status) {
                0 -> {//删除订单
                    startActivity<OrdersActivity>("status" to 0)
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                }
                1 -> {//取消订单
                    startActivity<OrdersActivity>("status" to status)
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                }
                3 -> {//确认收货
                    startActivity<OrdersActivity>("status" to 4)
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                }
            }
            EventBus.post(BaseEvent(113, ""))
            onNavigationBack()
        }
    }

    /**
     * An empty orderItems means no rows are on screen yet, so the empty view shows its in-progress
     * state; once items exist, a dialog overlays them instead. hideLoading mirrors this choice.
     */
    override fun showLoading() {
        if (orderItems.isEmpty()) {
            emptyview.setInProgress()
        } else {
            emptyview.showUploadDialog()
        }
    }

    override fun hideLoading() {
        if (orderItems.isEmpty()) {
            emptyview.setNormalVisible()
        } else {
            emptyview.dismissUploadDialog()
        }
    }

    /**
     * A load failure switches the empty view to its no-data state; its refresh listener then
     * repeats the load.
     */
    override fun showLoadFailed() {
        emptyview.setNoData()
    }

    /**
     * Throws UnsupportedOperationException if OrderPresenter delivers quantities, submit results
     * or order lists to this screen.
     */
    override fun showQuantities(list: MutableList<Quantity>) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showSubmitResult(submitOrder: SubmitOrder) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showOrders(orders: MutableList<Orders>) {
        throw UnsupportedOperationException("not implemented")
    }
}
