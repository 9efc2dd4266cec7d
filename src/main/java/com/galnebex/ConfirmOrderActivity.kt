/*
 * Confirms an order: it loads the delivery detail for the logged-in account, lists the products
 * with a footer for delivery or pickup info, invoice and payment method, and shows the total. The
 * intent supplies either a "shop" for self-pickup or an "address" for delivery, and a non-null
 * shop switches the text and target screens throughout. Submitting goes through OrderPresenter,
 * whose showSubmitResult stores orderNo and then asks PaymentPresenter for Alipay, WeChat or
 * balance payment according to paymentType (2, 3 or 5). Each payment outcome shows a toast, opens
 * OrdersActivity or OrderDetailActivity and clears the subscriptions. These outcomes come from the
 * Alipay task, the payment message callback, or an EventBus event of type 114. The same EventBus
 * subscription refreshes the invoice label on event 115.
 */
package com.galnebex

import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import com.alipay.sdk.app.PayTask
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.heaven7.adapter.QuickRecycleViewAdapter
import com.tencent.mm.opensdk.modelpay.PayReq
import com.galnebex.base.BaseActivity
import com.galnebex.base.BaseEvent
import com.galnebex.bean.Address
import com.galnebex.bean.City
import com.galnebex.bean.DeliveryDetail
import com.galnebex.bean.Invoice
import com.galnebex.bean.Message
import com.galnebex.bean.OrderDetail
import com.galnebex.bean.Orders
import com.galnebex.bean.PayResult
import com.galnebex.bean.Quantity
import com.galnebex.bean.Shop
import com.galnebex.bean.SubmitOrder
import com.galnebex.bean.Wechat
import com.galnebex.callback.DeliveryView
import com.galnebex.callback.OrderView
import com.galnebex.callback.WechatView
import com.galnebex.controls.AlertHintDialog
import com.galnebex.controls.CustomEmptyView
import android.support.v7.widget.DividerItemDecoration
import com.galnebex.date.DateUtils
import com.galnebex.module.AppState
import com.galnebex.module.EventBus
import com.galnebex.module.HttpResult
import com.galnebex.presenter.DeliveryPresenter
import com.galnebex.presenter.OrderPresenter
import com.galnebex.presenter.PaymentPresenter
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

/**
 * 下订单填写界面
 */
class ConfirmOrderActivity : BaseActivity(), DeliveryView.DeliveryCallback {

    /**
     * Created in initViews with this activity as its callback, so delivery results come back
     * through showDeliveryDetail and the loading and error overrides at the end of the class.
     */
    private var deliveryPresenter: DeliveryPresenter? = null
    /**
     * Starts as an empty list handed to the adapter, then is replaced by the server's product list
     * in showDeliveryDetail, where its price times qty values are summed for the total.
     */
    private var products: MutableList<DeliveryDetail.ProBean>? = null
    private var productAdapter: QuickRecycleViewAdapter<DeliveryDetail.ProBean>? = null
    /**
     * Assigned in initViews; emptyview serves as the upload dialog for both presenters and as the
     * load-state view for the delivery request.
     */
    lateinit var emptyview: CustomEmptyView
    lateinit var tvTitle: TextView
    /**
     * tvTitle, tvAddress, the radio group and radio buttons live in footview, so they are looked
     * up on it rather than on the activity layout.
     */
    lateinit var tvAddress: TextView
    lateinit var recyclerView: RecyclerView
    lateinit var rgPaymentMethod: RadioGroup
    lateinit var rbAlipay: RadioButton
    lateinit var rbWechat: RadioButton
    lateinit var tvTotal: TextView
    lateinit var btnSubmit: Button
    /**
     * Set only from the "shop" extra. A non-null value means self-pickup and decides the status
     * passed to OrdersActivity and OrderDetailActivity.
     */
    var shop: Shop? = null
        private set
    /**
     * Null until a method is chosen. The radio listener maps Alipay to 2, WeChat to 3 and balance
     * to 5, and submit refuses with a toast while it is null.
     */
    var paymentType: Int? = null
    /**
     * Comes from the "address" extra for delivery orders. For shop orders the submit handler
     * replaces it with a new Address holding only the receiver and phone.
     */
    var address: Address? = null
    /**
     * Set in showSubmitResult before any payment request; every path that opens
     * OrderDetailActivity reads it with !!.
     */
    var orderNo: String? = null
    /**
     * Sum of price times qty over products plus a numeric shipping fee; showDeliveryDetail
     * compares it against the balance ye.
     */
    private var totalAmount: Int = 0
    /**
     * Inflated lazily with no parent. initViews reads its child views before it is attached to the
     * adapter as a footer.
     */
    private val footview: View by lazy {
        LayoutInflater.from(this)
                .inflate(R.layout.footer_confirm_order, null)
    }
    /**
     * Used only to confirm a balance payment before the order is submitted.
     */
    private val alertHintDialog: AlertHintDialog by lazy {
        AlertHintDialog(this)
    }

    /**
     * Created lazily on the first payment request from showSubmitResult. Its callback handles the
     * results of all three payment flows.
     */
    val payPresenter: PaymentPresenter by lazy {
        PaymentPresenter(object : WechatView.WechatCallback {
            override fun showWechat(wechat: Wechat) {
                // The PayReq is filled field by field from the server's Wechat response and sent
                // only when wxApi is non-null. Its outcome is handled in the EventBus branch for
                // type 114, not here.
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

            override fun showWechatMessage(msg: Message) {
                val toast = Toast.makeText(this@ConfirmOrderActivity, msg.msg,
                        Toast.LENGTH_SHORT)
                toast.show()
                // Success is decided by matching the server message text exactly. Any other text
                // opens the order detail, with status 0 for shop orders and 1 otherwise.
                if (msg.msg == "支付成功") {
                    // Event 109 is posted before leaving. On success, shop orders open
                    // OrdersActivity with status 0 and delivery orders with status 2.
                    EventBus.post(BaseEvent(109, ""))
                    if (shop != null) {
                        startActivity<OrdersActivity>("status" to 0)
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                    } else {
                        startActivity<OrdersActivity>("status" to 2)
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                    }
                } else {
                    startActivity<OrderDetailActivity>("orderno" to orderNo!!, "status" to if (shop != null) 0 else 1)
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                }
                clearUnSubscribe()
            }

            // PayTask runs inside doAsync because it blocks, and its result is handled back on the
            // UI thread.
            override fun showAlipayOrder(string: String) {
                //获取支付宝支付的回调

                // 必须异步调用
                doAsync {
                    // The order string can arrive with "&amp;" escapes, so they are turned back
                    // into plain "&" before the string goes to payV2, which blocks until the
                    // Alipay flow ends.
                    var result = PayTask(this@ConfirmOrderActivity).payV2(string.replace("&amp;", "&"), true)
                    // Event 109 is posted whatever the result. Only resultStatus "9000" takes the
                    // success branch to OrdersActivity (status 0 for shop, 2 otherwise); any other
                    // status opens OrderDetailActivity for orderNo with status 0 or 1.
                    uiThread {
                        var payResult = PayResult(result)
                        EventBus.post(BaseEvent(109, ""))
                        if (TextUtils.equals(payResult.resultStatus, "9000")) {
                            val toast = Toast.makeText(this@ConfirmOrderActivity, "支付成功",
                                    Toast.LENGTH_SHORT)
                            toast.show()
                            if (shop != null) {
                                startActivity<OrdersActivity>("status" to 0)
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                            } else {
                                startActivity<OrdersActivity>("status" to 2)
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                            }
                        } else {
                            val toast = Toast.makeText(this@ConfirmOrderActivity, "支付失败",
                                    Toast.LENGTH_SHORT)
                            toast.show()
                            if (shop != null) {
                                startActivity<OrderDetailActivity>("orderno" to orderNo!!, "status" to 0)
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                            } else {
                                startActivity<OrderDetailActivity>("orderno" to orderNo!!, "status" to 1)
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                            }
                        }
                        clearUnSubscribe()
                    }
                }
            }

            // Payment requests show the upload dialog, unlike the activity's own showLoading,
            // which switches emptyview to its progress state.
            override fun showLoading() {
                emptyview.showUploadDialog()
            }

            override fun hideLoading() {
                emptyview.dismissUploadDialog()
            }

            // A failed payment request still opens the order detail, so orderNo must already be
            // set by showSubmitResult.
            override fun showError() {
                if (shop != null) {
                    startActivity<OrderDetailActivity>("orderno" to orderNo!!, "status" to 0)
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                } else {
                    startActivity<OrderDetailActivity>("orderno" to orderNo!!, "status" to 1)
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                }
                clearUnSubscribe()
            }

        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentView(R.layout.activity_confirm_order)
    }

    /**
     * Wires views, adapter, both presenters, the submit and dialog listeners and the EventBus
     * subscription. The delivery request is sent before the adapter exists, so showDeliveryDetail
     * reaches the adapter only through a null-safe let.
     */
    override fun initViews() {
        toolbar.setTitle(getString(R.string.confirm_order))
        emptyview = findViewById(R.id.emptyview_confirm_order) as CustomEmptyView
        recyclerView = findViewById(R.id.recyclerview_confirm_order) as RecyclerView
        tvTotal = findViewById(R.id.tv_confirm_order_total) as TextView
        btnSubmit = findViewById(R.id.btn_confirm_order_next) as Button
        tvTitle = footview.findViewById(R.id.tv_footer_confirm_order_title) as TextView
        tvAddress = footview.findViewById(R.id.tv_footer_confirm_order_address) as TextView
        rgPaymentMethod = footview.findViewById(R.id.rg_footer_confirm_order_payment_method) as RadioGroup
        rbAlipay = footview.findViewById(R.id.rb_footer_confirm_order_payment_method_alipay) as RadioButton
        rbWechat = footview.findViewById(R.id.rb_footer_confirm_order_payment_method_wechat) as RadioButton

        // Alipay is preselected 200 ms later by clicking its button. paymentType is also set to 2
        // directly, so the default does not depend on the checked-change listener.
        rbAlipay.postDelayed({
            rbAlipay.performClick()
            paymentType = 2
        }, 200)

        // The answer arrives in showDeliveryDetail. AppState.loginAccount is dereferenced with !!,
        // so a logged-in account is required here and again at submit.
        deliveryPresenter = DeliveryPresenter(this)
        deliveryPresenter?.loadDeliveryDetail(AppState.loginAccount!!, 0)

        // When there is no "shop" extra, the "address" extra is cast to Address without a null
        // check, so one of the two extras must be present.
        if (intent.getSerializableExtra("shop") != null) {
            shop = intent.getSerializableExtra("shop") as Shop
        } else {
            address = intent.getSerializableExtra("address") as Address
        }

        products = ArrayList()
        // Each row shows the product image, name, the price after the RMB string, and the quantity
        // after "x".
        productAdapter = object : QuickRecycleViewAdapter<DeliveryDetail.ProBean>(R.layout.item_child_orders, products) {
            override fun onBindData(context: Context?, position: Int, bean: DeliveryDetail.ProBean?, itemLayoutId: Int, helper: com.heaven7.core.util.ViewHelper?) {
                val ivPic = helper?.getView(R.id.iv_item_child_orders_pic) as ImageView?
                if (bean?.img != ivPic?.getTag(R.id.iv_item_child_orders_pic)) {
                    // The image loads from ServerConfig.uploadUrl plus img, with the same
                    // placeholder used for loading and error. The full URL is then stored as the
                    // view's tag under the image view's own id.
                    Glide.with(this@ConfirmOrderActivity)
                            .load(com.galnebex.module.ServerConfig.uploadUrl + bean?.img)
                            .placeholder(R.drawable.ic_no_image_vertical)
                            .error(R.drawable.ic_no_image_vertical)
                            .crossFade(1000)
                            .skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(ivPic)
                    ivPic?.setTag(R.id.iv_item_child_orders_pic, com.galnebex.module.ServerConfig.uploadUrl + bean?.img)
                }
                helper?.setText(R.id.tv_item_child_orders_title, bean?.wareName)
                helper?.setText(R.id.tv_item_child_orders_price, getString(R.string.RMB) + bean?.price.toString())
                helper?.setText(R.id.tv_item_child_orders_quantity, "x" + bean?.qty.toString())
            }
        }
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.itemAnimator = null
        // The divider is drawn for vertical orientation to match the list's layout.
        recyclerView.addItemDecoration(DividerItemDecoration(this, manager.orientation))
        recyclerView.adapter = productAdapter
        // Placed after the product rows, the footer scrolls together with them.
        productAdapter?.addFooterView(footview)

        // Opens InvoiceActivity with the current invoice. The chosen invoice returns as event 115
        // through EventBus, not as an activity result.
        footview.findViewById<TextView>(R.id.tv_footer_confirm_order_invoice).setOnClickListener {
            startActivity<InvoiceActivity>("invoice" to invoice!!)
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        }

        // Of its callbacks, only the submit result and the loading pair are used on this screen.
        val orderPresenter = OrderPresenter(object : OrderView.OrderCallback {
            override fun showQuantities(list: MutableList<Quantity>) {
                throw UnsupportedOperationException("not implemented")
            }

            override fun showOrders(list: MutableList<Orders>) {
                throw UnsupportedOperationException("not implemented")
            }

            override fun showOrderDetail(orderDetail: OrderDetail) {
                throw UnsupportedOperationException("not implemented")
            }

            override fun showOrderMessage(message: Message) {
                throw UnsupportedOperationException("not implemented")
            }

            // Each branch stores orderNo before requesting payment, so the later payment callbacks
            // can open that order. A null orderno, or a paymentType other than 2, 3 or 5, starts
            // no payment.
            override fun showSubmitResult(submitOrder: SubmitOrder) {
                when (paymentType) {
                    2 -> {
                        submitOrder.orderno?.let { orderno ->
                            orderNo = submitOrder.orderno

                            payPresenter.requestAlipay(orderno)
                        }
                    }
                    3 -> {
                        submitOrder.orderno?.let { orderno ->
                            orderNo = submitOrder.orderno

                            payPresenter.requestWechatPay(orderno)
                        }
                    }
                    5 -> {
                        submitOrder.orderno?.let { orderno ->
                            orderNo = submitOrder.orderno

                            payPresenter.requestPayment(orderno)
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

            override fun showLoadFailed() {
                throw UnsupportedOperationException("not implemented")
            }
        })

        // Keeps paymentType in step with the checked radio button; the balance button can be
        // disabled by showDeliveryDetail.
        rgPaymentMethod.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_footer_confirm_order_payment_method_alipay -> {//支付宝
                    paymentType = 2
                }
                R.id.rb_footer_confirm_order_payment_method_wechat -> {//微信
                    paymentType = 3
                }
                R.id.rb_footer_confirm_order_payment_method_balance -> {//余额
                    paymentType = 5
                }
            }
        }

        // With no payment type chosen, the handler only shows a toast. Otherwise it submits
        // directly, or for balance goes through the confirmation dialog first.
        btnSubmit.setOnClickListener {
            if (paymentType != null) {
                if (shop != null) {
                    // For pickup, a new Address with only the shop's receiver and phone replaces
                    // address, so submitOrder gets those contact details in both modes.
                    address = Address()
                    address?.sname = shop?.receiver
                    address?.smobile = shop?.phone
                }
                // Balance payment (5) first asks for confirmation, and the order is submitted from
                // onConfirm.
                if (paymentType?.toString() == "5") {
                    alertHintDialog.showDialog()
                } else {
                    //点击提交按钮
                    orderPresenter.submitOrder(AppState.loginAccount!!, 0, address, shop, paymentType, invoice)
                }
            } else {
                val toast = Toast.makeText(this@ConfirmOrderActivity, R.string.choice_payment,
                        Toast.LENGTH_SHORT)
                toast.show()
            }
        }

        alertHintDialog.setOnAlertListener(object : AlertHintDialog.OnAlertListener {
            // Submits with the address, shop, paymentType and invoice as they stand when the
            // dialog is confirmed, then closes the dialog. Cancelling leaves the user on this
            // screen without submitting.
            override fun onConfirm(datas: Array<out Any>?) {
                orderPresenter.submitOrder(AppState.loginAccount!!, 0, address, shop, paymentType, invoice)
                alertHintDialog.dismissDialog()
            }

            override fun onCancel() {
            }

        })

        // The subscription is kept in subscriptions, so clearUnSubscribe ends it after any payment
        // outcome.
        subscriptions.add(
                EventBus.events.subscribe({ baseEvent ->
                    val (type, target) = baseEvent
                    when (type) {
                        114 -> {//微信支付返回结果
                            // target is parsed as an int code: 0 shows the success toast, -2 the
                            // cancel toast, and -1 or any other code the failure toast. In every
                            // case the order detail for orderNo opens afterwards, with status 0
                            // for shop and 1 otherwise.
                            when (Integer.parseInt(target.toString())) {
                                0 -> {
                                    Toast.makeText(this@ConfirmOrderActivity, R.string.pay_success, Toast.LENGTH_SHORT).show()
                                }
                                -1 -> {
                                    Toast.makeText(this@ConfirmOrderActivity, R.string.pay_fail, Toast.LENGTH_SHORT).show()
                                }
                                -2 -> {
                                    Toast.makeText(this@ConfirmOrderActivity, R.string.pay_cancel, Toast.LENGTH_SHORT).show()
                                }
                                else -> {
                                    Toast.makeText(this@ConfirmOrderActivity, R.string.pay_fail, Toast.LENGTH_SHORT).show()
                                }
                            }
                            if (shop != null) {
                                startActivity<OrderDetailActivity>("orderno" to orderNo!!, "status" to 0)
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                            } else {
                                startActivity<OrderDetailActivity>("orderno" to orderNo!!, "status" to 1)
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                            }
                            clearUnSubscribe()
                        }
                        115 -> {//选择发票
                            // Type 1 shows detail and title, type 2 shows detail and company, and
                            // any other type shows the no-invoice text. Example: type 2 with
                            // detail "A" and company "B" gives the electronic-invoice string
                            // followed by "(A-B)".
                            invoice = target as Invoice
                            val typeString: String
                            when (invoice?.invoiceType) {
                                1 -> {
                                    typeString = "${getString(R.string.electronic_invoice)}" + "(${invoice?.invoiceDetail}-${invoice?.invoiceTitle})"
                                }
                                2 -> {
                                    typeString = "${getString(R.string.electronic_invoice)}" + "(${invoice?.invoiceDetail}-${invoice?.invoiceCompany})"
                                }
                                else -> {
                                    typeString = "${getString(R.string.no_invoice)}"
                                }
                            }
                            footview.findViewById<TextView>(R.id.tv_footer_confirm_order_invoice).let {
                                it.text = typeString
                            }
                        }
                        else -> {
                        }
                    }
                })
        )
    }

    override fun showCities(data: HttpResult<List<City>>) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showPickUpCities(data: HttpResult<List<City>>) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showMessage(msg: String) {
        throw UnsupportedOperationException("not implemented")
    }

    /**
     * The server's product list replaces the adapter's items. The method then fills the delivery
     * text, the total and the balance option.
     */
    override fun showDeliveryDetail(data: DeliveryDetail) {
        products = data.pro?.toMutableList()
        productAdapter?.let { adapter ->
            adapter.adapterManager?.replaceAllItems(this@ConfirmOrderActivity.products)
        }

        // A null cityname3 would print as "null" in the address string template, so it is blanked
        // first.
        if (data.cityname3 == null) {
            data.cityname3 = ""
        }
        // Shop orders show the pickup shop, date, time, receiver and phone. Otherwise ps picks the
        // title: 0 express and 1 wine express, both with receiver, phone and full address, and 2
        // self-pickup with the title only. Any other ps leaves both texts as they were.
        if (shop != null) {
            tvTitle.text = getString(R.string.take_self)
            tvAddress.text = "${getString(R.string.takeself_shop)} : ${shop?.shopName}" + "\n" +
                    "${getString(R.string.takeself_date)} :" + " " + shop?.date + "\n" +
                    "${getString(R.string.takeself_time)} : ${shop?.time}" + "\n    " +
                    "${getString(R.string.receive_name)} : ${shop?.receiver}" + "\n" +
                    "${getString(R.string.phone)} : ${shop?.phone}"
        } else {
            when (data.ps) {
                0 -> {
                    tvTitle.text = getString(R.string.take_express)
                    tvAddress.text = "    " + "${getString(R.string.receive_name)} : ${address?.sname}" + "\n" +
                            "${getString(R.string.phone)} : ${address?.smobile}" + "\n" +
                            "        ${getString(R.string.address)} : ${data.cityname}${data.cityname2}${data.cityname3}${address?.saddress}"
                }
                1 -> {
                    tvTitle.text = getString(R.string.take_wine_express)
                    tvAddress.text = "    " + "${getString(R.string.receive_name)} : ${address?.sname}" + "\n" +
                            "${getString(R.string.phone)} : ${address?.smobile}" + "\n" +
                            "        ${getString(R.string.address)} : ${data.cityname}${data.cityname2}${data.cityname3}${address?.saddress}"
                }
                2 -> {
                    tvTitle.text = getString(R.string.take_self)

                }
            }
        }

        // The shipping fee yf is added only when it is numeric; otherwise shippingFee stays 0 and the label
        // reports 0 shipping. Example: items 50 x 2 and 30 x 1 with yf "10" give 100 + 30 + 10 =
        // 140.
        var shippingFee: Int = 0
        if (DateUtils.isNumeric(data.yf)) {
            shippingFee = data.yf!!.toInt()
            totalAmount = products?.sumBy { it.price * it.qty }!! + shippingFee
        } else {
            totalAmount = products?.sumBy { it.price * it.qty }!!
        }
        tvTotal.text = getString(R.string.total) + getString(R.string.RMB) + totalAmount + " (${getString(R.string.included)}" + shippingFee + "${getString(R.string.shipping)})"
        val ye = data.ye
        // A null or blank ye leaves the balance button untouched. Example: ye "120.5" with a total
        // of 140 disables and greys the button and labels it insufficient; ye "140" enables it,
        // since 140 is not less than 140.
        if (ye != null && !ye.isBlank()) {
            if (ye.toFloat() < totalAmount) {//余额支付方式余额不足
                footview.findViewById<RadioButton>(R.id.rb_footer_confirm_order_payment_method_balance).let {
                    it.isEnabled = false
                }
                footview.findViewById<RadioButton>(R.id.rb_footer_confirm_order_payment_method_balance).let {
                    it.text = "${getString(R.string.insufficient_balance)}" + ":${ye}"
                }
                footview.findViewById<RadioButton>(R.id.rb_footer_confirm_order_payment_method_balance).let {
                    it.setTextColor(ContextCompat.getColor(this, R.color.colorLightGrey))
                }
            } else {
                footview.findViewById<RadioButton>(R.id.rb_footer_confirm_order_payment_method_balance).let {
                    it.isEnabled = true
                }
                footview.findViewById<RadioButton>(R.id.rb_footer_confirm_order_payment_method_balance).let {
                    it.text = "${getString(R.string.balance)}" + ":${ye}"
                }
                footview.findViewById<RadioButton>(R.id.rb_footer_confirm_order_payment_method_balance).let {
                    it.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                }
            }
        }
    }

    override fun showAddresses(address: List<Address>) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showSaveResult(msg: String) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showAddressUpdateResult(msg: String) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showAddressDeleteResult(msg: String) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showShops(data: List<Shop>) {
        throw UnsupportedOperationException("not implemented")
    }

    /**
     * Delivery-detail loading uses emptyview's progress and normal states, rather than the upload
     * dialog used for order and payment requests.
     */
    override fun showLoading() {
        emptyview.setInProgress()
    }

    override fun hideLoading() {
        emptyview.setNormalVisible()
    }

    /**
     * A failed delivery-detail load shows emptyview's no-data state.
     */
    override fun showError() {
        emptyview.setNoData()
    }

    /**
     * Starts as a fresh Invoice, so the invoice!! in the footer click handler holds until event
     * 115 replaces it. It is passed to every submitOrder call.
     */
    var invoice: Invoice? = Invoice()

    // Once the payment's outcome is handled, this screen stops listening for events 114 and 115.
    private fun clearUnSubscribe() = subscriptions.clear()

}
