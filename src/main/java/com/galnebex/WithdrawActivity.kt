/*
 * Collects a bank withdrawal request and sends it through WalletPresenter, which answers by
 * calling back into this activity through WalletCallback. initViews binds the inputs, creates the
 * presenter and asks for the balance. showBalance then sets quota, which the confirm button checks
 * together with the four inputs before building a Bank for submitCashout. showCashoutResult shows
 * the presenter's message and opens the record screen on a match; here only the balance, cashout
 * and loading callbacks do work, while the rest throw.
 */
package com.galnebex

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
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
import kotlinx.android.synthetic.main.activity_withdraw.*
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity

class WithdrawActivity : BaseActivity(), WalletView.WalletCallback {

    /**
     * These lateinit views are bound in initViews, so reading any of them before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var etName: EditText
    lateinit var etBank: EditText
    lateinit var etBankAccount: EditText
    lateinit var etAmount: EditText
    lateinit var btnSure: Button
    /**
     * Built in code rather than found in the layout; it only drives the small progress indicator
     * for showLoading and hideLoading.
     */
    lateinit var emptyview: CustomEmptyView

    // Smaller of the withdrawable amount and the balance
    private var quota: Float = 0f
    var presenter: WalletPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentView(R.layout.activity_withdraw)
    }

    override fun initViews() {
        toolbar.title = getString(R.string.withdraw)
        etName = find(R.id.et_withdraw_name)
        etBank = find(R.id.et_withdraw_bank)
        etBankAccount = find(R.id.et_withdraw_account)
        etAmount = find(R.id.et_withdraw_amount)
        btnSure = find(R.id.btn_withdraw_sure)
        emptyview = CustomEmptyView(this)

        // The presenter gets this activity as its callback before getBalance runs, so the balance
        // reply lands in showBalance.
        presenter = WalletPresenter(this)
        // loginAccount must already be set when this screen opens, or the !! throws here.
        presenter?.getBalance(AppState.loginAccount!!)

        etAmount.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // An amount may not start with a leading zero
            override fun afterTextChanged(s: Editable?) {
                if (s!!.isNotEmpty() && s[0] == '0') {
                    // Clearing wipes the whole entry, so typing "05" leaves an empty field, not
                    // "5"; the empty text then passes through this watcher again and the
                    // isNotEmpty check stops it there.
                    etAmount.setText(null)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }


        })

        // Fields are checked in the order name, account, bank, amount; only the first empty one
        // gets an error and nothing is sent.
        btnSure.setOnClickListener {
            if (etName.text.isNullOrEmpty())
                etName.error = getString(R.string.no_empty)
            else if (etBankAccount.text.isNullOrEmpty())
                etBankAccount.error = getString(R.string.no_empty)
            else if (etBank.text.isNullOrEmpty())
                etBank.error = getString(R.string.no_empty)
            else if (etAmount.text.isNullOrEmpty())
                etAmount.error = getString(R.string.no_empty)
            else
                if (quota < 100) {
                    // The test reads quota, not the typed amount: with quota 80 this toast shows
                    // whatever is entered, and before any balance arrives quota is still 0, so
                    // this branch is taken.
                    Toast.makeText(this@WithdrawActivity, R.string.minimum_withdraw_amount, Toast.LENGTH_SHORT).show()
                } else {
                    // Positional arguments: the login account, name, bank and account text, and
                    // the integer amount; the other slots are null.
                    val bank = Bank(
                            AppState.loginAccount,
                            null,
                            etName.text.toString(),
                            null,
                            etBank.text.toString(),
                            etBankAccount.text.toString(),
                            etAmount.text.toString().toInt(),
                            null,
                            null)
                    presenter?.submitCashout(bank)
                }
        }
    }

    fun initData() {

    }

    override fun showBanks(list: MutableList<Bank>) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showBalance(balance: Balance) {
        // Null or blank fields become "0" so the toFloat() calls below always get parseable text
        // from these two fields.
        if (balance.ktx == null || balance.ktx!!.isBlank())
            balance.ktx = "0"
        if (balance.ye == null || balance.ye!!.isBlank())
            balance.ye = "0"

        // quota is the smaller of the two, e.g. ktx "250.5" and ye "180" give 180.0, shown as
        // "180.00".
        quota = if (balance.ktx!!.toFloat() > balance.ye!!.toFloat()) balance.ye!!.toFloat() else balance.ktx!!.toFloat()
        if (quota != 0f) {
            tv_withdraw_balance.text = "${getString(R.string.withdraw_quota)} : ${String.format("%.2f", quota)}"
        } else {
            // A zero quota is shown as "0" rather than "0.00".
            tv_withdraw_balance.text = "${getString(R.string.withdraw_quota)} : ${quota.toInt()}"
        }
    }

    override fun showRecharge(recharge: Recharge) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showRechargeList(list: MutableList<Recharge>) {
        throw UnsupportedOperationException("not implemented")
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


    override fun showCashoutResult(s: String) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show()

        // Exact string comparison; any other message is only toasted and the user stays on this
        // screen.
        if (s == "操作成功") {
            startActivity<WithdrawRecordActivity>()
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        }
    }


    override fun showLoading() {
        emptyview.showSmallProgress()
    }

    override fun hideLoading() {
        emptyview.hideSmallProgress()
    }

    /**
     * A load error just hides the progress indicator, with no message shown.
     */
    override fun showLoadError() = hideLoading()

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.withdraw, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Opens the same record screen, with the same slide animation, as a matching cashout
            // result.
            R.id.action_withdraw_record -> {
                startActivity<WithdrawRecordActivity>()
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }
}
