/*
 * Shows the signed-in account's orders for the status passed in the intent, as a swipe-to-refresh
 * list with paging. Each order row holds its own product list, and a pending-payment row can be
 * cancelled. Loading starts in initViews, and OrderPresenter answers through the OrderView
 * callbacks below, which fill, sort and trim the shared orders list. The page counter goes to 0 on
 * refresh, goes up on load-more, and goes back down when a load-more fails. The position and
 * uploading fields carry one cancel request from the dialog to its result.
 */
package com.galnebex

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.heaven7.adapter.QuickRecycleViewAdapter
import com.heaven7.core.util.ViewHelper
import com.galnebex.base.BaseActivity
import com.galnebex.base.BaseEvent
import com.galnebex.bean.Message
import com.galnebex.bean.OrderDetail
import com.galnebex.bean.Orders
import com.galnebex.bean.Quantity
import com.galnebex.bean.SubmitOrder
import com.galnebex.callback.OrderView
import com.galnebex.controls.AlertHintDialog
import com.galnebex.controls.CustomEmptyView
import android.support.v7.widget.DividerItemDecoration
import com.galnebex.controls.LoadSwipeRefreshLayout
import com.galnebex.date.DateUtils
import com.galnebex.module.AppState
import com.galnebex.module.EventBus
import com.galnebex.presenter.OrderPresenter
import org.jetbrains.anko.startActivity

class OrdersActivity : BaseActivity(), OrderView.OrderCallback {

    lateinit var emptyview: CustomEmptyView
    lateinit var recyclerview: RecyclerView
    private lateinit var mSwipeRefreshlayout: LoadSwipeRefreshLayout
    /**
     * Set up in initViews with the orders list as its data; showOrders and showOrderMessage then
     * update it through its adapter manager.
     */
    private var adapter: QuickRecycleViewAdapter<Orders>? = null
    /**
     * Backs the adapter and is what showLoading, hideLoading and showLoadFailed test for
     * emptiness, so it must be set before any presenter callback arrives.
     */
    private var orders: MutableList<Orders>? = null
    var presenter: OrderPresenter? = null
    /**
     * Index of the row whose cancel was last tapped, kept until showOrderMessage removes that row
     * on success.
     */
    var position = 0
    /**
     * True from the cancel confirm until its result arrives, so the loading callbacks show the
     * upload dialog instead of the empty-view states.
     */
    var uploading = false
    lateinit var alertHintDialog: AlertHintDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentView(R.layout.activity_orders)
    }

    override fun initViews() {
        mSwipeRefreshlayout = findViewById(R.id.swiperefreshlayout_orders) as LoadSwipeRefreshLayout
        recyclerview = findViewById(R.id.recyclerview_orders) as RecyclerView
        emptyview = findViewById(R.id.emptyview_orders) as CustomEmptyView
        orders = mutableListOf()
        presenter = OrderPresenter(this)
        alertHintDialog = AlertHintDialog(this)
        // With no "status" extra the screen acts as the pending-payment list (1). Status 0 uses
        // the pick-up query, and 1 to 5 pass the status to loadOrders.
        val status = intent.getIntExtra("status", 1)
        // Captures status so refresh, load-more and the empty-view retry all repeat the same query
        // as the first load, at whatever currentPage holds by then.
        val loadPage = {
            if (status == 0) presenter?.loadPickUpOrders(currentPage, 20, AppState.loginAccount!!)
            else presenter?.loadOrders(currentPage, 20, AppState.loginAccount!!, status)
        }
        // Sets the title and fetches the first page of 20. A status outside 0 to 5 sets no title
        // and starts no load, so nothing appears until a refresh.
        when (status) {
            0 -> {
                toolbar.title = getString(R.string.mention_delivered)
                presenter?.loadPickUpOrders(currentPage, 20, AppState.loginAccount!!)
            }
            1 -> {//待付款的订单
                toolbar.title = getString(R.string.pend_payment)
                presenter?.loadOrders(currentPage, 20, AppState.loginAccount!!, status)
            }
            2 -> {
                toolbar.title = getString(R.string.to_be_delivered)
                presenter?.loadOrders(currentPage, 20, AppState.loginAccount!!, status)
            }
            3 -> {
                toolbar.title = getString(R.string.inbound)
                presenter?.loadOrders(currentPage, 20, AppState.loginAccount!!, status)
            }
            4 -> {
                toolbar.title = getString(R.string.completed)
                presenter?.loadOrders(currentPage, 20, AppState.loginAccount!!, status)
            }
            5 -> {
                toolbar.title = getString(R.string.canceled)
                presenter?.loadOrders(currentPage, 20, AppState.loginAccount!!, status)
            }
        }
        adapter = object : QuickRecycleViewAdapter<Orders>(R.layout.item_orders, orders) {

            @SuppressLint("CheckResult")
            override fun onBindData(context: Context?, position: Int, order: Orders?, itemLayoutId: Int, helper: ViewHelper?) {
                helper?.setText(R.id.tv_item_orders_orderno, getString(R.string.order_no) + ":" + order?.orderno)//订单号
                helper?.setText(R.id.tv_item_orders_date, order?.indate)//订单日期
                // Row quantity is the sum of qty over the products, e.g. lines of 2 and 3 show 5.
                // With a null prolist the sum is null and "null" is shown.
                val quantityTotal = order?.prolist?.sumBy { it.qty }//计算订单产品的数量总和
                val quantityText = DateUtils.highlightText("" + quantityTotal + "", "${quantityTotal}", Color.parseColor(DateUtils.colorToHex(ContextCompat.getColor(this@OrdersActivity, R.color.colorPrice))))
                val totalText = DateUtils.highlightText(getString(R.string.total) + "￥" + order?.acount, "￥" + order?.acount, Color.parseColor(DateUtils.colorToHex(ContextCompat.getColor(this@OrdersActivity, R.color.colorPrice))))
                // The highlighted count and the highlighted "￥" amount are joined into one styled
                // text in a single TextView.
                helper?.setText(R.id.tv_item_orders_total, quantityText.append(totalText))//产品数量与金额合计
                val statusView = helper?.getView(R.id.tv_item_orders_status) as TextView?

                helper?.setOnClickListener(R.id.btn_item_orders_detail, object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Pick-up orders (shipping "2") always open the detail screen with status
                        // 0, like the pick-up list. Other orders pass on this screen's status.
                        when (order?.shipping) {
                            "2" -> {
                                startActivity<OrderDetailActivity>("orderno" to order!!.orderno!!, "status" to 0)
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                            }
                            else -> {
                                startActivity<OrderDetailActivity>("orderno" to order!!.orderno!!, "status" to status)
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                            }
                        }
                    }
                })
                // Only "1" and "2" change the pick-up badge, so any other shipping value leaves
                // whatever visibility the recycled view last had.
                when (order?.shipping) {
                    "1" -> helper?.setVisibility(R.id.iv_item_orders_take_self, false)
                    "2" -> helper?.setVisibility(R.id.iv_item_orders_take_self, true)
                }
                // The cancel button is shown only for pending payment (1). Statuses outside 1 to 5
                // keep the recycled view's previous label and button state.
                when(order?.status){
                    2->{
                        statusView?.text = getString(R.string.to_be_delivered)
                        helper?.setVisibility(R.id.btn_item_orders_cancel, false)
                    }
                    1->{
                        statusView?.text = getString(R.string.pend_payment)
                        helper?.setVisibility(R.id.btn_item_orders_cancel, true)
                    }
                    3->{
                        statusView?.text = getString(R.string.inbound)
                        helper?.setVisibility(R.id.btn_item_orders_cancel, false)
                    }
                    4->{
                        statusView?.text = getString(R.string.finish)
                        helper?.setVisibility(R.id.btn_item_orders_cancel, false)
                    }
                    5->{
                        statusView?.text = getString(R.string.canceled)
                        helper?.setVisibility(R.id.btn_item_orders_cancel, false)
                    }
                }
                helper?.setOnClickListener(R.id.btn_item_orders_cancel, View.OnClickListener {
                    // The row's index now, not at bind time, since earlier rows may have gone.
                    this@OrdersActivity.position = orders!!.indexOf(order)
                    // The order number goes into the dialog so onConfirm gets it back as
                    // params[0].
                    alertHintDialog.setParams(order?.orderno!!)
                    alertHintDialog.showDialog()
                })

                // Every bind builds a new layout manager and adapter for the nested list, so a
                // recycled row never keeps the previous order's products.
                val childRecyclerView = helper?.getView(R.id.recyclerview_item_orders) as RecyclerView?
                val childLayoutManager = LinearLayoutManager(this@OrdersActivity)
                childLayoutManager.orientation = LinearLayoutManager.VERTICAL
                childRecyclerView?.itemAnimator = null
                childRecyclerView?.layoutManager = childLayoutManager
                val productAdapter = object : QuickRecycleViewAdapter<Orders.ProlistBean>(R.layout.item_child_orders, order?.prolist) {
                    @SuppressLint("CheckResult")
                    override fun onBindData(context: Context?, position: Int, bean: Orders.ProlistBean?, itemLayoutId: Int, helper: ViewHelper?) {
                        val productImage = helper?.getView(R.id.iv_item_child_orders_pic) as ImageView?
                        if (bean?.img != productImage?.getTag(R.id.iv_item_child_orders_pic)) {
                            Glide.with(this@OrdersActivity)
                                    .load(bean?.img)
                                    .placeholder(R.drawable.ic_no_image_vertical)
                                    .error(R.drawable.ic_no_image_vertical)
                                    .crossFade(1000)
                                    .skipMemoryCache(false)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .sizeMultiplier(0.1f)
                                    .into(productImage)
                            productImage?.setTag(R.id.iv_item_child_orders_pic, bean?.img)
                        }
                        helper?.setText(R.id.tv_item_child_orders_title, bean?.wareName)//产品标题
                        helper?.setText(R.id.tv_item_child_orders_price, getString(R.string.RMB) + bean?.price)//产品价格
                        helper?.setText(R.id.tv_item_child_orders_quantity, "x" + bean?.qty)
                        // A wares_status of 1 shows the dropped-product marker, and any other
                        // value hides it.
                        if (bean?.wares_status == 1) helper?.setVisibility(R.id.iv_item_child_orders_drop, true)//是否有已下架
                        else helper?.setVisibility(R.id.iv_item_child_orders_drop, false)
                    }
                }
                childRecyclerView?.adapter = productAdapter
            }
        }
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerview.layoutManager = layoutManager
        recyclerview.addItemDecoration(DividerItemDecoration(this, layoutManager.orientation))
        recyclerview.adapter = adapter
        mSwipeRefreshlayout.canRefresh = true
        mSwipeRefreshlayout.canLoad = true
        // Gives the refresh layout the adapter and list so it can drive load-more from scrolling,
        // which is why canLoad is set first.
        mSwipeRefreshlayout.setAdapter(adapter!!, recyclerview)
        mSwipeRefreshlayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                currentPage = 0
                loadPage()
            }
        })
        mSwipeRefreshlayout.setLoadListener(object : LoadSwipeRefreshLayout.LoadListener {
            override fun onLoadMore() {
                currentPage += 1
                loadPage()
            }
        })
        alertHintDialog.setOnAlertListener(object : AlertHintDialog.OnAlertListener {
            override fun onConfirm(params: Array<out Any>?) {
                uploading = true
                // Asks the presenter to set this order to status 5, the value the rows show as
                // cancelled. The reply comes back through showOrderMessage.
                presenter?.updateOrderStatus(AppState.loginAccount!!, params!![0].toString(), 5)
                alertHintDialog.dismissDialog()
            }

            override fun onCancel() {

            }
        })
        emptyview.setRefreshListener(object : CustomEmptyView.RefreshListener {
            override fun onRefresh() {
                loadPage()
            }
        })
    }

    override fun showQuantities(list: MutableList<Quantity>) {
        throw UnsupportedOperationException("not implemented")
    }

    /**
     * Clears both the pull-to-refresh spinner and the load-more flag before merging, so the next
     * swipe or scroll can start a new request.
     */
    override fun showOrders(list: MutableList<Orders>) {
        mSwipeRefreshlayout.setRefreshing(false)
        mSwipeRefreshlayout.loading = false
        // Page 0 (first load or refresh) replaces the rows instead of appending a second copy.
        if (currentPage == 0) orders?.clear()
        orders?.addAll(list)
        // Re-sorts the whole list, not just the new page, so merged pages stay in one order. This
        // sets orders to a new list, and that list is handed to the adapter.
        orders = orders?.toList()?.sortedWith(DateComparator())?.toMutableList()
        adapter?.getAdapterManager()?.replaceAllItems(orders)
    }

    /**
     * Sorts by indate in descending order, because the arguments to compareValues are swapped.
     * Since compareValues ranks null below any value, orders with a null indate end up last.
     */
    class DateComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return compareValues((o2 as Orders).indate, (o1 as Orders).indate)
        }//订单时间
    }


    override fun showOrderDetail(orderDetail: OrderDetail) {
        throw UnsupportedOperationException("not implemented")
    }

    /**
     * Shows the server message, and on success removes the cancelled row from both the list and
     * the adapter at the saved index. It also posts event 113 on the bus for other listeners.
     */
    override fun showOrderMessage(message: Message) {
        uploading = false
        val toast = Toast.makeText(this, message.msg, Toast.LENGTH_SHORT)
        toast.show()
        // Success is found by matching the message text to the localized success string, so a
        // server text that differs even slightly leaves the row in place.
        if(message.msg == getString(R.string.operation_success)){
            orders?.removeAt(this@OrdersActivity.position)
            adapter?.getAdapterManager()?.removeItem(this@OrdersActivity.position)
            EventBus.post(BaseEvent(113, ""))
        }
    }

    override fun showSubmitResult(submitOrder: SubmitOrder) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showLoading() {
        // An empty list shows the in-progress empty view, except during load-more, which the
        // refresh layout shows itself. With rows present, only a cancel request shows a dialog.
        if(orders!!.isEmpty()){
            if(!mSwipeRefreshlayout.loading) emptyview.setInProgress()
        }else if(uploading){
            emptyview.showUploadDialog()
        }
    }

    override fun hideLoading() {
        // Mirrors showLoading: it resets the empty view when there are no rows, or closes the
        // upload dialog after a cancel request.
        if(orders!!.isEmpty()){
            emptyview.setNormalVisible()
        }else if(uploading){
            emptyview.dismissUploadDialog()
        }
    }

    override fun showLoadFailed() {
        // When the failure is not a load-more, it stops the spinner and shows the no-data view if
        // nothing is loaded.
        if(!mSwipeRefreshlayout.loading){
            mSwipeRefreshlayout.setRefreshing(false)
            if(orders!!.isEmpty()) emptyview.setNoData()
        }else{
            // When a load-more fails, the page is stepped back so the next scroll asks for the
            // same page again. For example, a failure on page 3 returns currentPage to 2, and the
            // retry requests 3.
            currentPage -= 1
            mSwipeRefreshlayout.setRefreshing(false)
            mSwipeRefreshlayout.loading = false
            val toast = Toast.makeText(this, R.string.no_more_data, Toast.LENGTH_SHORT)
            toast.show()
        }
    }
}
