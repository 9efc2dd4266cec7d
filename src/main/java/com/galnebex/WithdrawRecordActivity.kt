/*
 * Shows the logged-in account's withdrawal records as a paged list with pull-to-refresh and
 * load-more. initViews binds the views, builds an adapter over bankList and asks WalletPresenter
 * for pages of 20 records. The presenter reports back through the WalletCallback methods, mainly
 * showBanks, showLoading, hideLoading and showLoadError. The refresh, load-more and retry
 * listeners share the currentPage counter with those callbacks. Refresh resets it to 0, load-more
 * raises it, and a failed load-more lowers it again. showBanks merges each page into bankList,
 * drops duplicates and sorts the rows newest first.
 */
package com.galnebex

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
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
import com.galnebex.date.DateUtils
import com.galnebex.module.AppState
import com.galnebex.presenter.WalletPresenter

class WithdrawRecordActivity : BaseActivity(), WalletView.WalletCallback {
    
    lateinit var emptyView: CustomEmptyView
    lateinit var recyclerView: RecyclerView
    lateinit var swipeRefreshLayout: LoadSwipeRefreshLayout
    
    lateinit var presenter: WalletPresenter
    lateinit var adapter: QuickRecycleViewAdapter<Bank>
    /**
     * Backing list for the rows; showBanks swaps in a new sorted copy each time and pushes it to
     * the adapter with replaceAllItems.
     */
    private var bankList: MutableList<Bank>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentView(R.layout.activity_withdraw_record)
    }

    override fun initViews() {
        toolbar.title = getString(R.string.withdraw_record)
        emptyView = findViewById(R.id.emptyview_withdraw_record) as CustomEmptyView
        recyclerView = findViewById(R.id.recyclerview_withdraw_record) as RecyclerView
        swipeRefreshLayout = findViewById(R.id.swiperefreshlayout_withdraw_record) as LoadSwipeRefreshLayout

        // The activity passes itself as the callback, so request results arrive through the show
        // and hide methods below.
        presenter = WalletPresenter(this)

        bankList = ArrayList()
        // The adapter starts over the empty bankList; later contents reach it only through
        // replaceAllItems in showBanks.
        adapter = object :
            QuickRecycleViewAdapter<Bank>(R.layout.item_withdraw_record, bankList) {
            override fun onBindData(
                context: Context?,
                position: Int,
                data: Bank?,
                layoutId: Int,
                helper: com.heaven7.core.util.ViewHelper?
            ) {
                helper?.setText(
                    R.id.tv_item_withdraw_record_date,
                    "${getString(R.string.withdraw_date)} : ${data?.c_date}"
                )
                helper?.setText(R.id.tv_item_withdraw_record_status, data?.status)
                helper?.setText(R.id.tv_item_withdraw_record_amount, "${getString(R.string.RMB)}${data?.c_amount}")
                val name = helper?.getView<TextView>(R.id.tv_item_withdraw_record_name)
                val account = helper?.getView<TextView>(R.id.tv_item_withdraw_record_bank_account)
                val bname = helper?.getView<TextView>(R.id.tv_item_withdraw_record_bank)

                // Only the c_name part of the label gets the black highlight; c_name must be
                // non-null here, since the !! throws otherwise.
                val spanName = DateUtils.highlightText(
                    "${getString(R.string.withdraw_bank_name)} : ${data?.c_name}",
                    data?.c_name!!,
                    Color.parseColor(
                        DateUtils.colorToHex(
                            ContextCompat.getColor(
                                this@WithdrawRecordActivity,
                                android.R.color.black
                            )
                        )
                    )
                )
                name?.text = spanName

                // Long account numbers are masked in the middle
                val bankAccount = if (data.c_bank_account!!.length >= 10) DateUtils.replaceMiddle(
                    6,
                    4,
                    data.c_bank_account!!,
                    "***"
                ) else data.c_bank_account!!
                // The highlight target is the displayed, possibly masked, string, so it matches
                // text that is actually in the label; unlike the other rows this label has no " :
                // " separator.
                val spanAccount = DateUtils.highlightText(
                    "${getString(R.string.withdraw_bank_account)}${bankAccount}",
                    bankAccount,
                    Color.parseColor(DateUtils.colorToHex(ContextCompat.getColor(this@WithdrawRecordActivity, android.R.color.black)))
                )
                account?.text = spanAccount

                val bnameSpan = DateUtils.highlightText(
                    "${getString(R.string.withdraw_bank)} : ${data.c_bank_name}",
                    data.c_bank_name!!,
                    Color.parseColor(DateUtils.colorToHex(ContextCompat.getColor(this@WithdrawRecordActivity, android.R.color.black)))
                )
                bname?.text = bnameSpan
            }
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // The layout gets both the adapter and the RecyclerView so it can drive pull-to-refresh
        // and load-more for this list.
        swipeRefreshLayout.setCanRefresh(true)
        swipeRefreshLayout.setCanLoad(true)
        swipeRefreshLayout.setAdapter(adapter, recyclerView)

        // The first request uses whatever currentPage holds; every request in this screen asks for
        // 20 records.
        presenter.getBanks(AppState.getLoginAccount()!!, currentPage, 20)

        swipeRefreshLayout.setOnRefreshListener {
            // The reset happens before the request so that showBanks sees page 0 and clears the
            // old rows.
            currentPage = 0
            presenter.getBanks(
                AppState.getLoginAccount()!!, 0, 20
            )
        }

        swipeRefreshLayout.setLoadListener(object : LoadSwipeRefreshLayout.LoadListener {
            override fun onLoadMore() {
                // The page is raised before the request; showLoadError lowers it again if the
                // request fails.
                currentPage = currentPage + 1
                presenter.getBanks(
                    AppState.getLoginAccount()!!, currentPage, 20
                )
            }
        })

        emptyView.setRefreshListener(object : CustomEmptyView.RefreshListener {
            override fun onRefresh() {
                // Retry from the empty view asks again for the current page without changing it.
                presenter.getBanks(AppState.getLoginAccount()!!, currentPage, 20)
            }
        })
    }

    override fun showBalance(balance: Balance) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showCashoutResult(msg: String) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showBanks(list: MutableList<Bank>) {
        // Both indicators are stopped, whether the results came from a refresh or a load-more.
        swipeRefreshLayout.setRefreshing(false)
        swipeRefreshLayout.setLoading(false)
        // Page 0 (first load or refresh) replaces the rows instead of adding to them.
        if (currentPage == 0) bankList?.clear()
        bankList?.addAll(list)
        // distinct runs after appending, so a record that appears on two pages, by Bank equality,
        // is kept once; the list is then re-sorted by DateComparator.
        bankList = bankList?.distinct()?.sortedWith(WithdrawRecordActivity.DateComparator())?.toMutableList()
        adapter.adapterManager.replaceAllItems(bankList)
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

    override fun showEquityStatement(e: EquityStatement) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showWalletRecords(list: MutableList<WalletRecord>) {
        TODO("not implemented")
    }

    override fun showLoading() {
        // The empty view's progress state is used only when there are no rows; with rows on screen
        // the swipe layout shows the progress.
        if (bankList!!.isEmpty()) {
            emptyView.setInProgress()
        }
    }

    override fun hideLoading() {
        emptyView.setNormalVisible()
    }

    override fun showLoadError() {
        swipeRefreshLayout.setRefreshing(false)
        swipeRefreshLayout.setLoading(false)
        // For example, a failed load-more of page 2 puts currentPage back to 1, so the next
        // load-more asks for page 2 again; a failed page-0 load with no rows shows the no-data
        // state.
        if (currentPage > 0) {
            currentPage = currentPage - 1
        } else if (bankList!!.isEmpty()) {
            emptyView.setNoData()
        }
    }


    // Orders records by date, newest first
    class DateComparator : Comparator<Bank> {
        override fun compare(o1: Bank, o2: Bank): Int {
            // Passing o2 first reverses the natural order of c_date; compareValues ranks null
            // below any value, so records with a null date sort last.
            return compareValues(o2.c_date, o1.c_date)
        }

    }


}
