/*
 * Shows the logged-in account's wallet totals: balance, bonus, cumulative recharge and cumulative
 * payment. initViews binds the text views, creates the empty view and a WalletPresenter that calls
 * back into this activity, then asks for the balance. showBalance formats each amount and fills
 * the views; showLoading, hideLoading and showLoadError drive a small progress indicator. Tapping
 * the bonus line opens the wallet record screen.
 */
package com.galnebex

import android.os.Bundle
import android.widget.TextView
import com.galnebex.base.BaseActivity
import com.galnebex.bean.Balance
import com.galnebex.bean.Bank
import com.galnebex.bean.EquityStatement
import com.galnebex.bean.Recharge
import com.galnebex.bean.WalletRecord
import com.galnebex.callback.WalletView
import com.galnebex.controls.CustomEmptyView
import com.galnebex.module.AppState
import com.galnebex.presenter.WalletPresenter
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * Passed to WalletPresenter as its callback, so the presenter's results arrive through the
 * overrides below.
 */
class BalanceActivity : BaseActivity(), WalletView.WalletCallback {

    /**
     * These lateinit views are set only in initViews; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tvBalance: TextView
    lateinit var tvBonus: TextView
    lateinit var tvCumulativeRecharge: TextView
    lateinit var tvCumulativePayment: TextView

    /**
     * Owns the small progress indicator that the loading and error callbacks show and hide.
     */
    lateinit var emptyview: CustomEmptyView

    private var presenter: WalletPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentView(R.layout.activity_balance)
    }

    override fun initViews() {
        toolbar.title = getString(R.string.balance)

        tvBalance = findViewById(R.id.tv_balance) as TextView
        tvBonus = findViewById(R.id.tv_balance_bonus) as TextView
        tvCumulativeRecharge = findViewById(R.id.tv_balance_recharge) as TextView
        tvCumulativePayment = findViewById(R.id.tv_balance_payment) as TextView

        emptyview = CustomEmptyView(this)
        presenter = WalletPresenter(this)
        // Throws if loginAccount is null. The request starts only after the views, emptyview and
        // presenter exist, because the callbacks write to them.
        presenter?.getBalance(AppState.loginAccount!!)
    }

    override fun showBanks(list: MutableList<Bank>) {
        throw UnsupportedOperationException("not implemented")
    }

    /**
     * Each of the four amounts is handled the same way and written back into the balance object.
     * Null or blank becomes "0". A value that parses to a non-zero number is reformatted to two
     * decimals, so "12.5" becomes "12.50". A zero value such as "0.0" is left as it is. Text that
     * is not a number throws NumberFormatException.
     */
    override fun showBalance(balance: Balance) {
        if (balance.ye.isNullOrBlank()) balance.ye = "0"
        if(balance.ye!!.toFloat()!=0f){
            // String.format uses the default locale, so the decimal separator can be a comma.
            balance.ye=String.format("%.2f",balance.ye?.toDouble())
        }
        tvBalance.text = getString(R.string.balance) + " : " + balance.ye

        if (balance.hl.isNullOrBlank()) balance.hl = "0"
        if(balance.hl!!.toFloat()!=0f){
            balance.hl=String.format("%.2f",balance.hl?.toDouble())
        }
        tvBonus.text = getString(R.string.bonus) + " : " + balance.hl

        if (balance.cz.isNullOrBlank()) balance.cz = "0"
        if(balance.cz!!.toFloat()!=0f){
            balance.cz=String.format("%.2f",balance.cz?.toDouble())
        }
        tvCumulativeRecharge.text = getString(R.string.cumulative_recharge) + " : " + balance.cz

        if (balance.zf.isNullOrBlank()) balance.zf = "0"
        if(balance.zf!!.toFloat()!=0f){
            balance.zf=String.format("%.2f",balance.zf?.toDouble())
        }
        tvCumulativePayment.text = getString(R.string.total_shopping_amount) + " : " + balance.zf
        // Each call replaces the previous listener. It opens WalletRecordActivity with the extra
        // "type" set to 1 and a slide-left animation.
        tvBonus.setOnClickListener {
            startActivity<WalletRecordActivity>("type" to 1)
            overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out)
        }
    }

    override fun showRecharge(recharge: Recharge) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showWalletRecords(list: MutableList<WalletRecord>) {
        TODO("not implemented")
    }

    override fun showEquityStatements(list: MutableList<EquityStatement>) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showEquityStatement(t: EquityStatement) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showRechargeList(list: MutableList<Recharge>) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showLoading() {
        emptyview.showSmallProgress()
    }

    override fun hideLoading() {
        emptyview.hideSmallProgress()
    }

    override fun showCashoutResult(s: String) {
        throw UnsupportedOperationException("not implemented")
    }

    /**
     * Also hides the progress, because a failed load may not be followed by a hideLoading call.
     */
    override fun showLoadError() {
        toast(R.string.no_data)
        emptyview.hideSmallProgress()
    }
}
