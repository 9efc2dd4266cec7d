/*
 * Callback for the wallet screens: balance, bank list, a single recharge or a list of them, the
 * cash-out reply, equity statements as a list or one entry, and wallet records, plus loading state
 * and load errors.
 */
package com.galnebex.callback

import com.galnebex.bean.Balance
import com.galnebex.bean.Bank
import com.galnebex.bean.EquityStatement
import com.galnebex.bean.Recharge
import com.galnebex.bean.WalletRecord

/**
 * 钱包：余额、充值、提现、权益及钱包流水 (WalletPresenter).
 */
interface WalletView {

    interface WalletCallback {
        fun showLoading()
        fun hideLoading()
        fun showLoadError()
        fun showBalance(balance: Balance)
        fun showCashoutResult(s: String)
        fun showBanks(list: MutableList<Bank>)
        fun showRecharge(recharge: Recharge)
        fun showRechargeList(list: MutableList<Recharge>)
        fun showEquityStatements(list: MutableList<EquityStatement>)
        fun showEquityStatement(t: EquityStatement)
        fun showWalletRecords(list: MutableList<WalletRecord>)
    }
}
