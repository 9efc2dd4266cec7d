/*
 * Runs a wallet recharge screen where the user picks a preset amount from a grid or types one,
 * chooses Alipay or WeChat, and confirms. On confirm, WalletPresenter creates a recharge order and
 * reports it to showRecharge, which passes its cash_id to PaymentPresenter for the chosen channel.
 * An Alipay order string is paid through PayTask on a background thread, and a WeChat order is
 * sent as a PayReq whose result comes back as an EventBus event. Both paths end on the recharge
 * record screen. The amount and method chosen by the user are kept in two fields that every
 * handler reads, and they stay unset until initViews has run.
 */
package com.galnebex

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Toast
import com.alipay.sdk.app.PayTask
import com.heaven7.adapter.QuickRecycleViewAdapter
import com.tencent.mm.opensdk.modelpay.PayReq
import com.galnebex.base.BaseActivity
import com.galnebex.base.BaseEvent
import com.galnebex.bean.Balance
import com.galnebex.bean.Bank
import com.galnebex.bean.EquityStatement
import com.galnebex.bean.Message
import com.galnebex.bean.PayResult
import com.galnebex.bean.Recharge
import com.galnebex.bean.Wechat
import com.galnebex.bean.WalletRecord
import com.galnebex.callback.WalletView
import com.galnebex.callback.WechatView
import com.galnebex.controls.CustomEmptyView
import com.galnebex.date.ViewUtils
import com.galnebex.module.ActivityStack
import com.galnebex.module.AppState
import com.galnebex.module.EventBus
import com.galnebex.presenter.PaymentPresenter
import com.galnebex.presenter.WalletPresenter
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

/**
 * Acts as the WalletView callback for its own WalletPresenter, so recharge results and loading
 * states from that presenter arrive here.
 */
class RechargeActivity : BaseActivity(), WalletView.WalletCallback {
    override fun showWalletRecords(list: MutableList<WalletRecord>) {
        TODO("not implemented")
    }

    lateinit var recyclerview: RecyclerView
    lateinit var etAmount: EditText
    lateinit var rgPayment: RadioGroup
    lateinit var btnSure: Button
    lateinit var presenter: WalletPresenter
    lateinit var emptyview: CustomEmptyView
    /**
     * Holds whichever amount the user set last, as text. Tapping the 200 tile gives "200", and
     * then typing 35 gives "35" and clears the grid selection.
     */
    var selectedAmount: String? = null
    /**
     * Stays null until a radio button is checked. It is then 2 for Alipay or 3 for WeChat, is sent
     * to presenter.recharge, and is read again in showRecharge to pick the payment channel.
     */
    var paymentType: Int? = null

    /**
     * Built lazily on first use, which is in showRecharge after initViews, so emptyview is already
     * assigned when its loading callbacks fire.
     */
    val payPresenter by lazy {
        PaymentPresenter(object : WechatView.WechatCallback {
            override fun showWechat(wechat: Wechat) {
                val req = PayReq()
                req.appId = wechat.appid
                req.packageValue = wechat.packageX
                req.nonceStr = wechat.noncestr
                req.timeStamp = wechat.timestamp
                req.sign = wechat.sign
                req.partnerId = wechat.partnerid
                req.prepayId = wechat.prepayid
                // When wxApi is null no request is sent and nothing else happens. Otherwise the
                // outcome returns later through the EventBus subscription set up in initViews.
                wxApi?.sendReq(req)
            }

            override fun showWechatMessage(msg: Message) {
                throw UnsupportedOperationException("not implemented")
            }

            override fun showAlipayOrder(string: String) {
                // payV2 blocks until the Alipay flow ends, so it runs in doAsync. uiThread then
                // brings the toast and navigation back to the main thread.
                doAsync{
                    // The order string arrives with HTML-escaped ampersands; payV2 needs raw '&'
                    // between its key=value pairs, so every "&amp;" is turned back into "&" first.
                    val payInfo = string.replace("&amp;","&")
                    val alipay = PayTask(this@RechargeActivity)
                    val result = alipay.payV2(payInfo, true)
                    uiThread {
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(PayResult(result).getResultStatus(), "9000")) {
                            Toast.makeText(this@RechargeActivity, "支付成功", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(this@RechargeActivity, "支付失败", Toast.LENGTH_SHORT).show()
                        }

                        // Success and failure both lead to the record screen, where the resulting
                        // entry can be seen.
                        startActivity<RechargeRecordActivity>()
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                    }
                }

            }

            // Payment requests use the upload dialog, while wallet requests use the small progress
            // in showLoading further down.
            override fun showLoading() {
                emptyview.showUploadDialog()
            }

            override fun hideLoading() {
                emptyview.dismissUploadDialog()
            }

            // A failed payment request shows no message and goes straight to the record list.
            override fun showError() {
                startActivity<RechargeRecordActivity>()
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            }
        })
    }
    /**
     * Assigns every lateinit field and wires all listeners, so any handler or callback that reads
     * those fields depends on this having run first.
     */
    override fun initViews() {
       toolbar.title = getString(R.string.recharge)
        recyclerview = findViewById(R.id.recyclerview_recharge) as RecyclerView
        etAmount = findViewById(R.id.et_recharge_amount) as EditText
        rgPayment = findViewById(R.id.rg_recharge_payment) as RadioGroup
        btnSure = findViewById(R.id.btn_recharge_sure) as Button
        presenter = WalletPresenter(this)
        emptyview =  CustomEmptyView(this)
        // Preset tiles carry only a cash value, and all other fields are 0 or null.
        val data = mutableListOf<Recharge>()
        data.add(Recharge(0, null, null, null, null, 50, null, null))
        data.add(Recharge(0, null, null, null, null, 100, null, null))
        data.add(Recharge(0, null, null, null, null, 200, null, null))
        data.add(Recharge(0, null, null, null, null, 500, null, null))
        data.add(Recharge(0, null, null, null, null, 1000, null, null))
        data.add(Recharge(0, null, null, null, null, 2000, null, null))
        val adapterWallet = object : QuickRecycleViewAdapter<Recharge>(R.layout.item_recharge, data) {
            override fun onBindData(context: Context?, position: Int, item: Recharge?, itemType: Int, helper: com.heaven7.core.util.ViewHelper?) {
                helper?.setText(R.id.tv_item_recharge_amount, "${item?.cash}元")
                // The isSelected flag, set by the adapter's select helper, switches the tile
                // between the red colour and frame and the grey ones.
                helper?.setTextColorRes(R.id.tv_item_recharge_amount, if (item!!.isSelected) R.color.colorPrice else R.color.colorDeepGrayLine)
                helper?.setBackgroundRes(R.id.tv_item_recharge_amount, if (item!!.isSelected) R.drawable.ic_full_side_small_red else R.drawable.ic_full_side_small)
                helper?.setRootOnClickListener(View.OnClickListener {
                    ViewUtils.hideKeyboard(etAmount)
                    // Clearing the input fires the text watcher, which resets the amount, so clear it first
                    if (etAmount.text.isNotEmpty())
                        etAmount.setText(null)
                    selectedAmount = "${item?.cash}"
                    // Runs after the amount is set. The watcher fired by clearing the input calls
                    // clearAllSelected, so selecting earlier would be undone.
                    adapterManager?.selectHelper?.select(position)
                })
            }
        }
        // Three columns lay the six presets out in two rows.
        recyclerview.layoutManager = GridLayoutManager(this@RechargeActivity, 3)
        recyclerview.adapter = adapterWallet
        etAmount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A leading zero is rejected by emptying the field. That re-fires this watcher
                // with empty text, which sets selectedAmount to "", and confirm then treats "" as
                // no amount. For example, "05" becomes "" after the leading zero is rejected.
                if (s!!.isNotEmpty() && s[0] == '0')
                    etAmount.setText(null)
                else {
                    selectedAmount = etAmount.text.toString()
                    // Typing an amount drops any tile selection, so the grid never shows a
                    // different amount from the one that will be charged.
                    adapterWallet.selectHelper?.clearAllSelected()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        rgPayment.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                ViewUtils.hideKeyboard(etAmount)
                // Checked ids other than the two payment buttons leave paymentType unchanged.
                when(checkedId){
                    R.id.rb_recharge_alipay->paymentType= 2
                    R.id.rb_recharge_wechat->paymentType= 3
                }
            }
        })
        btnSure.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                ViewUtils.hideKeyboard(etAmount)
                // The amount is checked before the payment method, so with neither set only the
                // amount prompt is shown.
                if (selectedAmount.isNullOrEmpty())
                    Toast.makeText(this@RechargeActivity, R.string.choice_recharge_amount, Toast.LENGTH_SHORT).show()
                else if (paymentType == null)
                    Toast.makeText(this@RechargeActivity, R.string.choice_payment_method, Toast.LENGTH_SHORT).show()
                else{
                    // loginAccount must already be set; a null one throws here.
                    presenter.recharge(AppState.loginAccount!!,selectedAmount!!,paymentType!!)
                }
            }
        })
        subscriptions.add(EventBus.events.subscribe { event:BaseEvent ->
            // 114 carries the payment result code
            if(event.msgWhat== 114) {
                // Only reacts while this screen is on top of ActivityStack, so an instance hidden
                // behind another screen ignores the event.
                if(ActivityStack.getTopActivityClass()==javaClass){
                    // The event's obj is turned into text and parsed as an Int, so it must carry a
                    // whole number. Codes -2, -1 and 0 map to cancel, fail and success, and any
                    // other code shows the fail message.
                    when("${event.obj}".toInt()) {
                        -2->Toast.makeText(this, R.string.pay_cancel, Toast.LENGTH_SHORT).show()
                        -1->Toast.makeText(this, R.string.pay_fail, Toast.LENGTH_SHORT).show()
                        0->Toast.makeText(this, R.string.pay_success, Toast.LENGTH_SHORT).show()
                        else->Toast.makeText(this, R.string.pay_fail, Toast.LENGTH_SHORT).show()
                    }
                    // Every handled result code opens the record list, then onNavigationBack is
                    // called.
                    startActivity<RechargeRecordActivity>()
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                    onNavigationBack()
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only sets the layout; the views themselves are looked up in initViews.
        addContentView(R.layout.activity_recharge)
    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.recharge, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Gives a direct route from the menu to the recharge history, using the same slide
            // animation as the payment flows.
            R.id.action_recharge_record -> {
                startActivity<RechargeRecordActivity>()
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**|---------------------------------------------- WalletCallback------------------------------------------------- |*/
    /**
     * 显示余额
     */
    override fun showBalance(balance: Balance) {
        throw UnsupportedOperationException("not implemented")
    }

    /**
     * 显示对账单记录
     */
    override fun showEquityStatements(list: MutableList<EquityStatement>) {
        throw UnsupportedOperationException("not implemented")
    }

    /**
     * 对账结果
     */
    override fun showEquityStatement(t: EquityStatement) {
        throw UnsupportedOperationException("not implemented")
    }

    /**
     * 显示银行列表
     */
    override fun showBanks(list: MutableList<Bank>) {
        throw UnsupportedOperationException("not implemented")
    }

    /**
     * 充值结果
     */
    override fun showRecharge(recharge: Recharge) {
        // The order counts as created only when msg equals this fixed text, in which case its
        // cash_id is passed on as text. If msg is null, the !! throws before any comparison. Any
        // other msg is shown to the user as a toast and no payment starts.
        if (recharge.msg!! == "操作成功") {
            // paymentType was checked as non-null before recharge was called, and only 2 and 3
            // ever reach it.
            if(paymentType==2){
                payPresenter.requestAlipay("${recharge.cash_id}")
            }else if(paymentType==3){
                payPresenter.requestWechatPay("${recharge.cash_id}")
            }
        }
        else
            Toast.makeText(this, recharge.msg!!, Toast.LENGTH_SHORT).show()
    }

    /**
     * 充值列表
     */
    override fun showRechargeList(list: MutableList<Recharge>) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showCashoutResult(s: String) {
        throw UnsupportedOperationException("not implemented")
    }

    /**
     * Wallet presenter requests show the small inline progress rather than the upload dialog.
     */
    override fun showLoading() {
        emptyview.showSmallProgress()
    }

    override fun hideLoading() {
        emptyview.hideSmallProgress()
    }

    /**
     * A load error only removes the progress indicator and shows no message.
     */
    override fun showLoadError() = hideLoading()
}
