/*
 * Shows the signed-in account's wallet records as a paged list, newest first. WalletPresenter
 * fetches 20 records per page, and its WalletView callbacks fill the list or report a failure.
 * Pull-to-refresh, load-more and the empty view's retry share the page index: refresh resets it to
 * 0, load-more raises it before asking, and a failed later page lowers it again. A page-0 result
 * replaces the rows, and any other page is merged in.
 */
package com.galnebex

import android.content.Context
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.heaven7.adapter.QuickRecycleViewAdapter
import com.galnebex.base.BaseActivity
import com.galnebex.bean.Balance
import com.galnebex.bean.Bank
import com.galnebex.bean.EquityStatement
import com.galnebex.bean.Recharge
import com.galnebex.bean.WalletRecord
import com.galnebex.callback.WalletView
import com.galnebex.controls.CustomEmptyView
import com.galnebex.controls.LoadSwipeRefreshLayout
import com.galnebex.module.AppState
import com.galnebex.presenter.WalletPresenter

class WalletRecordActivity : BaseActivity(), WalletView.WalletCallback {

    private val presenter by lazy {
        WalletPresenter(this)
    }

    private val adapter by lazy {
        // Built lazily on first use in initViews, over the records list as it is at that moment.
        object : QuickRecycleViewAdapter<WalletRecord>(R.layout.item_wallet_record, records) {
            override fun onBindData(context: Context?, position: Int, item: WalletRecord?, layoutId: Int, helper: com.heaven7.core.util.ViewHelper?) {
                helper?.setText(R.id.tv_item_wallet_record_date, item?.edate)
                helper?.setText(R.id.tv_item_wallet_record_orderno, item?.orderno)
                helper?.setText(R.id.tv_item_wallet_record_detail, item?.h_memo)
                // Requires a non-null item with a non-null h_debit. The amount strings must parse
                // as numbers, or toFloat throws.
                val debit: String = item?.h_debit!!
                // A non-zero debit wins, and credit is not looked at. For example, h_debit "12.5"
                // shows "-12.50" in colorBgSplash.
                if (debit.toFloat() != 0f) {
                    helper?.setText(R.id.tv_item_wallet_record_amount, "-" + String.format("%.2f", item.h_debit?.toDouble()))?.setTextColorRes(R.id.tv_item_wallet_record_amount, R.color.colorBgSplash)
                } else if (item.h_credit!!.toFloat() < 0f) {
                    // A negative credit stands for a cancelled order
                    helper?.setText(R.id.tv_item_wallet_record_detail, context?.getString(R.string.cancel_order))
                    helper?.setText(R.id.tv_item_wallet_record_amount, item.h_credit.toString())?.setTextColorRes(R.id.tv_item_wallet_record_amount, R.color.colorBgSplash)
                } else if (item.h_credit!!.toFloat() != 0f) {
                    // With debit 0 and credit "3", this shows "+3.00" in black.
                    helper?.setText(R.id.tv_item_wallet_record_amount, "+" + String.format("%.2f", item.h_credit?.toDouble()))?.setTextColorRes(R.id.tv_item_wallet_record_amount, android.R.color.black)
                } else {
                    // A zero credit is shown as its raw string after a plus sign, so "0" becomes
                    // "+0".
                    helper?.setText(R.id.tv_item_wallet_record_amount, "+" + item.h_credit)?.setTextColorRes(R.id.tv_item_wallet_record_amount, android.R.color.black)
                }
            }
        }
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: CustomEmptyView
    private lateinit var refreshLayout: LoadSwipeRefreshLayout

    private var records: MutableList<WalletRecord> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentView(R.layout.activity_wallet_record)
    }

    override fun initViews() {
        // A missing "type" extra (-1) means no type is passed to the presenter
        val type: Int? = intent.getIntExtra("type", -1).let {
            // Type 1 gets the bonus title, and every other value, -1 included, gets the wallet
            // title.
            if (it == 1) {
                toolbar.title = getString(R.string.bonus)
            } else {
                toolbar.title = getString(R.string.wallet)
            }
            if (it == -1) { null } else it
        }
        
        recyclerView = findViewById(R.id.recyclerview_wallet_record) as RecyclerView
        emptyView = findViewById(R.id.emptyview_wallet_record) as CustomEmptyView
        refreshLayout = findViewById(R.id.swiperefreshlayout_wallet_record) as LoadSwipeRefreshLayout

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        refreshLayout.setCanRefresh(true)
        refreshLayout.setCanLoad(true)
        refreshLayout.setAdapter(adapter, recyclerView)
        
        // Throws if AppState.loginAccount is null; the same holds for every request below.
        presenter.getWalletRecords(AppState.loginAccount!!, type, currentPage, 20)

        refreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Resetting to 0 makes showWalletRecords clear the old rows before adding the
                // refreshed page.
                currentPage = 0
                presenter.getWalletRecords(AppState.loginAccount!!, type, 0, 20)
            }
        })
        
        refreshLayout.setLoadListener(object : LoadSwipeRefreshLayout.LoadListener {
            override fun onLoadMore() {
                // The index is raised before the request, and showLoadError lowers it again if
                // that page fails.
                currentPage++
                presenter.getWalletRecords(AppState.loginAccount!!, type, currentPage, 20)
            }
        })

        emptyView.setRefreshListener(object : CustomEmptyView.RefreshListener {
            override fun onRefresh() {
                // Retry asks again for whatever page the index currently holds.
                presenter.getWalletRecords(AppState.loginAccount!!, type, currentPage, 20)
            }
        })
    }

    /**
     * The empty view's progress state appears only when nothing is listed yet. Refresh and
     * load-more rely on the swipe layout's own indicators.
     */
    override fun showLoading() {
        if (records.isEmpty()) {
            emptyView.setInProgress()
        }
    }

    override fun hideLoading() {
        emptyView.setNormalVisible()
    }

    override fun showLoadError() {
        // Both indicators are stopped, whether the failed request came from a refresh or from a
        // load-more.
        refreshLayout.isRefreshing = false
        refreshLayout.setLoading(false)
        // After a page past the first, the page index steps back, so the next load-more asks for
        // the same page again. On the first page with nothing listed, the no-data state is shown
        // instead.
        if (currentPage > 0) {
            currentPage--
        } else if (records.isEmpty()) {
            emptyView.setNoData()
        }
    }

    override fun showBalance(balance: Balance) {
        TODO("not implemented")
    }

    override fun showCashoutResult(s: String) {
        TODO("not implemented")
    }

    override fun showBanks(list: MutableList<Bank>) {
        TODO("not implemented")
    }

    override fun showRecharge(recharge: Recharge) {
        TODO("not implemented")
    }

    override fun showRechargeList(list: MutableList<Recharge>) {
        TODO("not implemented")
    }

    override fun showEquityStatements(list: MutableList<EquityStatement>) {
        TODO("not implemented")
    }

    override fun showEquityStatement(t: EquityStatement) {
        TODO("not implemented")
    }

    override fun showWalletRecords(list: MutableList<WalletRecord>) {
        refreshLayout.isRefreshing = false
        refreshLayout.setLoading(false)

        // An empty page leaves the rows as they are, and the page index is not stepped back.
        if (list.isNotEmpty()) {
            // Page 0 (first load or refresh) replaces the rows instead of adding to them.
            if (currentPage == 0) records.clear()
            records.addAll(list)
            // Newest records first
            records = records.distinct().sortedWith(RecordDateComparator()).toMutableList()
            adapter.adapterManager.replaceAllItems(records)
        }
    }

    class RecordDateComparator<T> : Comparator<T> {
        /**
         * Compares the second record's edate with the first's, so later dates sort first. Any item
         * that is not a WalletRecord throws a ClassCastException.
         */
        override fun compare(a: T, b: T): Int = compareValues((b as WalletRecord).edate, (a as WalletRecord).edate)
    }
}
