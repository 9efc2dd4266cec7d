package com.galnebex

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.galnebex.base.BaseActivity
import com.galnebex.bean.Balance
import com.galnebex.bean.Bank
import com.galnebex.bean.EquityStatement
import com.galnebex.bean.Recharge
import com.galnebex.bean.WalletRecord
import com.galnebex.callback.WalletView
import com.galnebex.controls.CustomEmptyView
import com.galnebex.presenter.WalletPresenter

/**
 * Shows one equity statement, loaded by the newsId the list screen passes in.
 */
class EquityStatementDetailActivity : BaseActivity(), WalletView.WalletCallback {
    lateinit var emptyview: CustomEmptyView
    lateinit var tvTitle: TextView
    lateinit var tvDate: TextView
    lateinit var ivPic: ImageView
    lateinit var presenter: WalletPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentView(R.layout.activity_equity_statement_detail)
    }

    override fun initViews() {
        toolbar.title = getString(R.string.detail)
        emptyview = findViewById(R.id.emptyview_equity_statement_detail) as CustomEmptyView
        tvTitle = findViewById(R.id.tv_equity_statement_detail_title) as TextView
        tvDate = findViewById(R.id.tv_equity_statement_detail_date) as TextView
        ivPic = findViewById(R.id.iv_equity_statement_detail_pic) as ImageView

        // Falls back to 0 when the extra is missing or is not an Int, and that 0 is then requested
        // as an id.
        val newsId = intent.getIntExtra("newsId", 0)

        presenter = WalletPresenter(this)
        // The result comes back through showEquityStatement, showLoadError or showCashoutResult.
        presenter.getEquityStatement(newsId)
    }

    override fun showEquityStatement(t: EquityStatement) {
        // Transparent drawables fill the view while the image loads and when it fails. The memory
        // cache stays on, and the disk cache keeps both the source and the resized image.
        Glide.with(this)
                .load(t.img)
                .placeholder(R.drawable.ic_transparent)
                .error(R.drawable.ic_transparent)
                .crossFade(1000)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivPic)

        // Title and date are set directly even when loading the image fails.
        tvTitle.text = t.subject
        tvDate.text = t.indate
    }

    override fun showBalance(balance: Balance) {
        throw UnsupportedOperationException("not implemented") //To change body of created functions use File | Settings | File Templates.
    }

    override fun showCashoutResult(s: String) {
        throw UnsupportedOperationException("not implemented") //To change body of created functions use File | Settings | File Templates.
    }

    override fun showBanks(list: MutableList<Bank>) {
        throw UnsupportedOperationException("not implemented") //To change body of created functions use File | Settings | File Templates.
    }

    override fun showRecharge(recharge: Recharge) {
        throw UnsupportedOperationException("not implemented") //To change body of created functions use File | Settings | File Templates.
    }

    override fun showRechargeList(list: MutableList<Recharge>) {
        throw UnsupportedOperationException("not implemented") //To change body of created functions use File | Settings | File Templates.
    }

    override fun showEquityStatements(list: MutableList<EquityStatement>) {
        throw UnsupportedOperationException("not implemented") //To change body of created functions use File | Settings | File Templates.
    }

    override fun showWalletRecords(list: MutableList<WalletRecord>) {
        TODO("not implemented") //To change body of created functions use File | Settings | File Templates.
    }

    /**
     * Covers the screen until the statement arrives.
     */
    override fun showLoading() {
        emptyview.setInProgress()
    }

    override fun showLoadError() {
        emptyview.setNoData()
    }

    override fun hideLoading() {
        emptyview.setNormalVisible()
    }

}
