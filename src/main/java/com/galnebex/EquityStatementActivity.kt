package com.galnebex

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.heaven7.adapter.QuickRecycleViewAdapter
import com.heaven7.core.util.ViewHelper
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

import org.jetbrains.anko.startActivity

import java.util.Comparator

/**
 * Lists equity statements 20 per page. Pull-to-refresh starts again from the first page; load-more
 * merges new results into the list already shown.
 */
class EquityStatementActivity : BaseActivity(), WalletView.WalletCallback {
    override fun showEquityStatements(list: MutableList<EquityStatement>) {
        mSwipeRefreshLayout.isRefreshing = false
        mSwipeRefreshLayout.setLoading(false)
        // Page 0 (first load or refresh) replaces the rows; a later page is appended.
        if (currentPage == 0) equityStatements?.clear()
        equityStatements?.addAll(list)
        // newest first, without duplicates
        equityStatements = equityStatements?.distinct()?.sortedWith(IndateComparator())?.toMutableList()
        // The adapter is updated from the new list here because it still holds the earlier one.
        adapter.adapterManager.replaceAllItems(equityStatements)
    }

    override fun showWalletRecords(list: MutableList<WalletRecord>) {
        TODO("not implemented") //To change body of created functions use File | Settings | File Templates.
    }

    override fun showLoadError() {
        mSwipeRefreshLayout.isRefreshing = false
        mSwipeRefreshLayout.setLoading(false)

        // An empty result with currentPage above 0 comes from load-more. Stepping back keeps the next
        // load-more on the same page, for example 2 goes to 1 and the next request asks for 2
        // again. The rows already shown stay visible. Only a first page with nothing listed shows
        // no data.
        if (currentPage > 0) {
            currentPage -= 1
        } else if (equityStatements!!.isEmpty()) {
            emptyview.setNoData()
        }
    }

    override fun showBalance(balance: Balance) {
        throw UnsupportedOperationException("not implemented") //To change body of created functions use File | Settings | File Templates.
    }

    override fun showCashoutResult(s: String) {
        throw UnsupportedOperationException("not implemented") //To change body of created functions use File | Settings | File Templates.
    }

    override fun hideLoading() {
        emptyview.setNormalVisible()
    }

    /**
     * Arguments are swapped so a larger indate sorts first and a null indate sorts last. Any item
     * that is not an EquityStatement throws ClassCastException.
     */
    class IndateComparator<T> : Comparator<T> {
        override fun compare(o: T, o1: T): Int {
            return compareValues((o1 as EquityStatement).indate, (o as EquityStatement).indate)
        }

    }

    override fun showBanks(list: MutableList<Bank>) {
        throw UnsupportedOperationException("not implemented") //To change body of created functions use File | Settings | File Templates.
    }

    override fun showRecharge(recharge: Recharge) {
        throw UnsupportedOperationException("not implemented") //To change body of created functions use File | Settings | File Templates.
    }

    override fun showEquityStatement(t: EquityStatement) {
        throw UnsupportedOperationException("not implemented") //To change body of created functions use File | Settings | File Templates.
    }

    override fun showRechargeList(list: MutableList<Recharge>) {
        throw UnsupportedOperationException("not implemented") //To change body of created functions use File | Settings | File Templates.
    }

    override fun showLoading() {
        // The progress state appears only while nothing is listed, so a refresh or load-more keeps
        // the current rows visible. This needs the list set by initViews.
        if (equityStatements!!.isEmpty()) emptyview.setInProgress()
    }

    /**
     * Null until initViews runs.
     */
    private var equityStatements: MutableList<EquityStatement>? = null
    lateinit var mSwipeRefreshLayout: LoadSwipeRefreshLayout
    lateinit var recyclerview: RecyclerView
    lateinit var emptyview: CustomEmptyView
    lateinit var presenter: WalletPresenter
    lateinit var adapter: QuickRecycleViewAdapter<EquityStatement>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentView(R.layout.activity_equity_statement)
    }

    override fun initViews() {
        toolbar.title = getString(R.string.equity_report)
        emptyview = findViewById(R.id.emptyview_equity_statement) as CustomEmptyView
        recyclerview = findViewById(R.id.recyclerview_equity_statement) as RecyclerView
        mSwipeRefreshLayout = findViewById(R.id.swiperefreshlayout_equity_statement) as LoadSwipeRefreshLayout

        presenter = WalletPresenter(this)

        equityStatements = mutableListOf()
        adapter = object : QuickRecycleViewAdapter<EquityStatement>(R.layout.item_equity_statement, equityStatements) {
            override fun onBindData(context: Context?, position: Int, item: EquityStatement?, viewType: Int, helper: ViewHelper?) {
                helper?.setText(R.id.tv_item_equity_statement_title, item?.subject)
                helper?.setText(R.id.tv_item_equity_statement_date, item?.indate)
                helper?.setRootOnClickListener(View.OnClickListener {
                    // The detail screen reads this with getIntExtra, so news_id must be sent as an
                    // Int. A null news_id throws here.
                    startActivity<EquityStatementDetailActivity>("newsId" to item?.news_id!!)
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                })
            }
        }

        recyclerview.layoutManager = LinearLayoutManager(this)
        recyclerview.adapter = adapter

        mSwipeRefreshLayout.setCanRefresh(true)
        mSwipeRefreshLayout.setCanLoad(true)
        mSwipeRefreshLayout.setAdapter(adapter, recyclerview)

        // Requests page currentPage at 20 per page. A null loginAccount throws.
        presenter.getEquityStatements(AppState.loginAccount!!, currentPage, 20)
        mSwipeRefreshLayout.setOnRefreshListener {
            currentPage = 0
            presenter.getEquityStatements(AppState.loginAccount!!, 0, 20)
        }
        mSwipeRefreshLayout.setLoadListener(object : LoadSwipeRefreshLayout.LoadListener {
            override fun onLoadMore() {
                // The page is incremented before the request. showLoadError undoes this when the page
                // is empty.
                currentPage += 1
                presenter.getEquityStatements(AppState.loginAccount!!, currentPage, 20)
            }
        })

    }

}
