/*
 * Connects a wallet screen to GalnebexRepository. Each public method starts one repository
 * request, wrapping an anonymous SubscriberListener in a SubscriberWrapper and passing the
 * method's own arguments after it. The listener drives the view in a fixed order: showLoading on
 * start, then hideLoading and a type-specific show call when data arrives. On failure it calls
 * showLoadError, or a result call for cashout and recharge. The view is reached only through a
 * WeakReference, so every callback is skipped silently once the view has been collected. The
 * presenter keeps no per-request state, so its methods can be called in any order.
 */
package com.galnebex.presenter

import com.galnebex.bean.Balance
import com.galnebex.bean.Bank
import com.galnebex.bean.EquityStatement
import com.galnebex.bean.Message
import com.galnebex.bean.Recharge
import com.galnebex.bean.WalletRecord
import com.galnebex.callback.WalletView.WalletCallback
import com.galnebex.module.SubscriberListener
import com.galnebex.module.SubscriberWrapper
import com.galnebex.module.GalnebexRepository

import java.lang.ref.WeakReference

class WalletPresenter(view: WalletCallback) {

    private var view: WalletCallback = view
    /**
     * Holding the view weakly keeps pending requests from keeping it alive. Each callback re-reads
     * it with get(), so if the view is collected mid-request, the remaining calls become no-ops.
     */
    private val viewRef = WeakReference<WalletCallback>(view)

    fun getBalance(account: String) {
        GalnebexRepository.getBalance(
                SubscriberWrapper(object : SubscriberListener<Balance> {
                    override fun onStart() {
                        viewRef.get()?.showLoading()
                    }

                    override fun onNext(t: Balance) {
                        viewRef.get()?.hideLoading()
                        viewRef.get()?.showBalance(t)
                    }

                    override fun onError(e: Throwable) {
                        viewRef.get()?.showLoadError()
                    }

                })
                , account)
    }

    /**
     * Both outcomes go through showCashoutResult. On success it shows the server's message text, and
     * on failure the exception message.
     */
    fun submitCashout(bank: Bank) {
        GalnebexRepository.submitCashout(SubscriberWrapper(object : SubscriberListener<Message> {
            override fun onStart() {
                viewRef.get()?.showLoading()
            }

            override fun onNext(t: Message) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.showCashoutResult(t.msg)
            }

            override fun onError(e: Throwable) {
                viewRef.get()?.hideLoading()
                // If the exception has no message, toString on the null gives the text "null", so
                // the view always receives a non-null string.
                viewRef.get()?.showCashoutResult(e.message.toString())
            }

        }), bank)
    }

    /**
     * page and pageSize go to the repository unchanged, so the caller decides which page to
     * request and reacts to the empty-page signal.
     */
    fun getBanks(account: String, page: Int, pageSize: Int) {
        GalnebexRepository.getBanks(SubscriberWrapper(object : SubscriberListener<MutableList<Bank>> {
            override fun onStart() {
                viewRef.get()?.showLoading()
            }

            override fun onNext(t: MutableList<Bank>) {
                viewRef.get()?.hideLoading()
                // An empty page ends the list: the view steps back from it (no data on page 0).
                if (t.isEmpty()) viewRef.get()?.showLoadError() else
                viewRef.get()?.showBanks(t)
            }

            override fun onError(e: Throwable) {
                viewRef.get()?.showLoadError()
            }

        }), account, page, pageSize)
    }

    fun recharge(account: String, amount: String, payType: Int) {
        GalnebexRepository.recharge(SubscriberWrapper(object : SubscriberListener<Recharge> {
            override fun onStart() {
                viewRef.get()?.showLoading()
            }

            override fun onNext(t: Recharge) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.showRecharge(t)
            }

            override fun onError(e: Throwable) {
                viewRef.get()?.hideLoading()
                // A failure is reported as a Recharge built from the exception, with e.message as
                // the fifth constructor argument and zero or null in the rest. The view therefore
                // handles success and failure through the same showRecharge call.
                viewRef.get()?.showRecharge(Recharge(0, null, null, null, e.message, 0, null, null))
            }

        }), account, amount, payType);
    }

    /**
     * Uses the same paging pattern as getBanks, applied to recharge records.
     */
    fun getRecharges(account: String, page: Int, pageSize: Int) {
        GalnebexRepository.getRechargeRecords(SubscriberWrapper(object : SubscriberListener<MutableList<Recharge>> {
            override fun onStart() {
                viewRef.get()?.showLoading()
            }

            override fun onNext(t: MutableList<Recharge>) {
                viewRef.get()?.hideLoading()
                // An empty page ends the list: the view steps back from it (no data on page 0).
                if (t.isEmpty()) viewRef.get()?.showLoadError() else
                viewRef.get()?.showRechargeList(t)
            }

            override fun onError(e: Throwable) {
                viewRef.get()?.showLoadError()
            }

        }), account, page, pageSize)
    }

    /**
     * Uses the same paging pattern as getBanks, applied to equity statements.
     */
    fun getEquityStatements(account: String, page: Int, pageSize: Int) {
        GalnebexRepository.getEquityStatements(SubscriberWrapper(object : SubscriberListener<MutableList<EquityStatement>> {
            override fun onStart() {
                viewRef.get()?.showLoading()
            }

            override fun onNext(t: MutableList<EquityStatement>) {
                viewRef.get()?.hideLoading()
                // An empty page ends the list: the view steps back from it (no data on page 0).
                if (t.isEmpty()) viewRef.get()?.showLoadError() else
                viewRef.get()?.showEquityStatements(t)
            }

            override fun onError(e: Throwable) {
                viewRef.get()?.showLoadError()
            }

        }), account, page, pageSize)
    }

    /**
     * Fetches one statement by id; unlike the list methods, there is no empty-result check.
     */
    fun getEquityStatement(id: Int) {
        GalnebexRepository.getEquityStatement(
                SubscriberWrapper(object : SubscriberListener<EquityStatement> {
                    override fun onStart() {
                        viewRef.get()?.showLoading()
                    }

                    override fun onNext(t: EquityStatement) {
                        viewRef.get()?.hideLoading()
                        viewRef.get()?.showEquityStatement(t)
                    }

                    override fun onError(e: Throwable) {
                        viewRef.get()?.showLoadError()
                    }

                })
                , id)
    }

    /**
     * type is nullable and is forwarded as is, so a null filter reaches the repository unchanged.
     */
    fun getWalletRecords(account: String, type: Int?, page: Int, pageSize: Int) {
        GalnebexRepository.getWalletRecords(SubscriberWrapper(object : SubscriberListener<MutableList<WalletRecord>> {
            override fun onStart() {
                viewRef.get()?.showLoading()
            }

            override fun onNext(t: MutableList<WalletRecord>) {
                viewRef.get()?.hideLoading()
                // An empty page ends the list: the view steps back from it (no data on page 0).
                if (t.isEmpty()) viewRef.get()?.showLoadError() else
                viewRef.get()?.showWalletRecords(t)
            }

            override fun onError(e: Throwable) {
                viewRef.get()?.showLoadError()
            }

        }), account, type, page, pageSize)
    }
}
