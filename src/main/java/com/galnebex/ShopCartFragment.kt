/*
 * Shows the signed-in user's shopping cart as a list where each row has minus and plus quantity
 * buttons and a selection checkbox, with a select-all box and a button that either checks out the
 * selected rows or, in edit mode, asks to delete them. CartPresenter does the loading and updates,
 * and its answers come back through the show* callbacks, which change products, the adapter and
 * the totals. The list and the adapter's select helper are the shared state: checkout, removal and
 * updateTotal all read the current selection. EventBus events switch edit mode on and off and
 * trigger reloads, and the fragment posts events of its own. products is created in initViews, and
 * loadData, onEvent and the callbacks all dereference it, so initViews has to run first.
 */
package com.galnebex

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.heaven7.adapter.QuickRecycleViewAdapter
import com.galnebex.base.BaseEvent
import com.galnebex.base.BaseFragment
import com.galnebex.bean.Product
import com.galnebex.bean.Quantity
import com.galnebex.callback.QuantityView
import com.galnebex.controls.AlertHintDialog
import com.galnebex.controls.CustomEmptyView
import android.support.v7.widget.DividerItemDecoration
import com.galnebex.controls.LoadSwipeRefreshLayout
import com.galnebex.module.ActivityStack
import com.galnebex.module.AppState
import com.galnebex.module.EventBus
import com.galnebex.presenter.CartPresenter
import com.galnebex.date.DateUtils
import org.jetbrains.anko.startActivity

class ShopCartFragment : BaseFragment(), QuantityView.QuantityCallback {

    lateinit var recyclerView: RecyclerView
    lateinit var emptyview: CustomEmptyView
    lateinit var btnCheckOut: Button
    lateinit var tvTotal: TextView
    lateinit var tvDelivery: TextView
    lateinit var cbFullCheck: CheckBox
    lateinit var mSwipeRefreshLayout: LoadSwipeRefreshLayout
    lateinit var alertHintDialog: AlertHintDialog

    var products: MutableList<Product>? = null
    var adapter: QuickRecycleViewAdapter<Product>? = null
    var presenter: CartPresenter? = null
    /**
     * position and quantity carry the one pending quantity change from QuantityClickListener to
     * showQuantityResult.
     */
    var position: Int = 0
    var quantity: Int = 0
    /**
     * Set by event 100. In edit mode the button deletes instead of checking out, totals are
     * hidden, and rows above their stock can be selected.
     */
    var editMode: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_shopcart, container, false)
        recyclerView = rootView.findViewById(R.id.recyclerview_shopcart) as RecyclerView
        emptyview = rootView.findViewById(R.id.emptyview_shopcart) as CustomEmptyView
        btnCheckOut = rootView.findViewById(R.id.btn_shopcart_checkout) as Button
        tvTotal = rootView.findViewById(R.id.tv_shopcart_total) as TextView
        tvDelivery = rootView.findViewById(R.id.tv_shopcart_delivery) as TextView
        cbFullCheck = rootView.findViewById(R.id.cb_shopcart_fullcheck) as CheckBox
        mSwipeRefreshLayout = rootView.findViewById(R.id.swiperefreshlayout_shopcart) as LoadSwipeRefreshLayout
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun loadData() {
        // Data is fetched only while the cart is empty. Without a login account the user is sent to
        // login instead.
        if (products!!.isEmpty()) {
            if (AppState.loginAccount.isNullOrEmpty()) {
                context!!.startActivity<LoginActivity>()
                activity?.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            } else {
                presenter?.loadCart(AppState.loginAccount!!, 0)
                presenter?.loadQuantity(AppState.loginAccount!!)
            }
        }
    }

    override fun initViews() {
        presenter = CartPresenter(this)
        alertHintDialog = AlertHintDialog(activity)
        products = mutableListOf<Product>()
        // The adapter is built over products, and onBindData fills one row each time that row is
        // bound or rebound.
        adapter = object : QuickRecycleViewAdapter<Product>(R.layout.item_shopcart, products, 2) {
            override fun onBindData(context: Context?, position: Int, item: Product?, itemLayoutId: Int, helper: com.heaven7.core.util.ViewHelper?) {

                // The row sum is unit price times count, so price 12 and qty 3 shows ￥36, with the
                // ￥ part highlighted in the price color.
                val sum = item!!.price * item.qty
                val builder = DateUtils.highlightText(getString(R.string.sum) + "￥" + sum, "￥" + sum, Color.parseColor(DateUtils.colorToHex(ContextCompat.getColor(context!!, R.color.colorPrice))))
                helper?.setText(R.id.tv_item_shopcart_sum, builder)
                helper?.setText(R.id.tv_item_shopcart_title, item.wareName)
                val tvNum = helper?.getView(R.id.tv_item_shopcart_num) as TextView?
                tvNum?.text = item.qty.toString()
                helper?.setText(R.id.tv_item_shopcart_price, getString(R.string.RMB) + item.price)
                val imageView = helper?.getView(R.id.iv_item_shopcart_pic) as ImageView?
                // the tag remembers the loaded url so the image is not reloaded on every bind
                if (item.img != imageView?.getTag(R.id.iv_item_shopcart_pic)) {
                    Glide.with(this@ShopCartFragment).load(item.img).placeholder(R.drawable.ic_no_image_vertical).error(R.drawable.ic_no_image_vertical).crossFade(1000).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).sizeMultiplier(0.1F).into(imageView)
                    imageView?.setTag(R.id.iv_item_shopcart_pic, item.img)
                }
                val ivMinus = helper?.getView(R.id.iv_item_shopcart_minus) as ImageView?
                val ivPlus = helper?.getView(R.id.iv_item_shopcart_plus) as ImageView?
                ivMinus?.setOnClickListener(QuantityClickListener(0, position, item.order_id, tvNum?.text.toString().toInt(), item.kcqty))
                ivPlus?.setOnClickListener(QuantityClickListener(1, position, item.order_id, tvNum?.text.toString().toInt(), item.kcqty))
                val cbDelete = helper?.getView(R.id.cb_item_shopcart_delete) as CheckBox?
                if (editMode) {
                    cbDelete?.setBackgroundResource(R.drawable.ic_shopcart_del_selector)
                } else {
                    cbDelete?.setBackgroundResource(R.drawable.ic_check_selector)
                }
                cbDelete?.setChecked(item.isSelected)
                cbDelete?.setOnClickListener(View.OnClickListener {
                    // Outside edit mode a row whose qty is above kcqty can't be selected. The
                    // toast is shown and the row is rebound, so the checkbox goes back to its
                    // stored state. In edit mode the check is skipped so such rows can be picked
                    // for deletion.
                    if (item.qty > item.kcqty && !editMode) {
                        activity?.let { Toast.makeText(it, R.string.under_stock, Toast.LENGTH_SHORT).show() }
                        adapterManager.notifyItemChanged(position)
                        return@OnClickListener
                    }
                    this.selectHelper.toggleSelect(position)
                    // Select-all shows checked only when every row within stock is selected. With
                    // rows of qty 2/stock 5 and qty 9/stock 3, selecting just the first row checks
                    // it.
                    cbFullCheck.setChecked(products!!.filter { (it.qty <= it.kcqty) }.all { it.isSelected })
                    updateTotal()
                })
                helper?.setRootOnClickListener(View.OnClickListener {
                    this@ShopCartFragment.context!!.startActivity<ProductDetailActivity>("wareid" to item.wareID)
                    activity?.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                })
            }
        }
        val layoutManager = LinearLayoutManager(activity).apply { this.orientation = LinearLayoutManager.VERTICAL }
        recyclerView.setLayoutManager(layoutManager)
        recyclerView.setItemAnimator(null)
        recyclerView.addItemDecoration(DividerItemDecoration(activity, layoutManager.getOrientation()))
        recyclerView.setAdapter(adapter)

        cbFullCheck.setOnClickListener(View.OnClickListener {
            // Checking selects each row within stock. Unchecking, and every row above stock, gets
            // unselect, so those rows never end up selected this way.
            products?.forEachIndexed { index, product ->
                if (cbFullCheck.isChecked && product.qty <= product.kcqty) adapter?.adapterManager?.selectHelper?.select(index) else adapter?.adapterManager?.selectHelper?.unselect(index)
            }
            updateTotal()
        })

        mSwipeRefreshLayout.setCanRefresh(true)
        // The list and the adapter are emptied first, so the loading callbacks see an empty cart
        // and show the full progress view.
        mSwipeRefreshLayout.setOnRefreshListener {
            products?.clear()
            adapter?.adapterManager?.clearItems()
            presenter?.loadCart(AppState.loginAccount!!, 0)
        }


        btnCheckOut.setOnClickListener {
            // With nothing selected the button does nothing.
            adapter?.adapterManager?.selectHelper?.selectedItems?.takeIf { it.isNotEmpty() }?.apply {
                if (editMode) {
                    alertHintDialog.showDialog()
                } else {
                    // The order ids of the selected items are collected as strings in selection
                    // order. The answer comes back in showSelectItemsResult.
                    val orderids = Array<String>(adapter?.adapterManager?.selectHelper?.selectedItems!!.size) {""}
                    adapter?.adapterManager?.selectHelper?.selectedItems!!.forEachIndexed { index, it ->
                        orderids[index] = it.order_id.toString()
                    }
                    presenter?.selectItems(AppState.loginAccount!!, orderids)
                }
            }

        }

        alertHintDialog.setOnAlertListener(object : AlertHintDialog.OnAlertListener {
            override fun onConfirm(args: Array<out Any>?) {
                // Same collection for removal, whose answer comes back in showRemoveItemsResult.
                // The dialog is dismissed at once, without waiting for that answer.
                val orderids = Array<String>(adapter?.adapterManager?.selectHelper?.selectedItems!!.size) {""}
                adapter?.adapterManager?.selectHelper?.selectedItems!!.forEachIndexed { index, it ->
                    orderids[index] = it.order_id.toString()
                }
                presenter?.removeItems(AppState.loginAccount!!, orderids)
                alertHintDialog.dismissDialog()
            }
            override fun onCancel() {
            }
        })

        // Every posted event is routed to onEvent.
        subscriptions.add(EventBus.events.subscribe { event -> onEvent(event) })

        emptyview.setRefreshListener(object : CustomEmptyView.RefreshListener {
            override fun onRefresh() {
                presenter?.loadCart(AppState.loginAccount!!, 0)
                presenter?.loadQuantity(AppState.loginAccount!!)
            }
        })
    }

    /**
     * An operation of 1 adds one. Any other value subtracts one.
     */
    inner class QuantityClickListener(private val operation: Int, private val position: Int, private val orderId: Int, private val quantity: Int, private val stock: Int) : View.OnClickListener {
        override fun onClick(v: View?) {
            // The new count and row position are kept on the fragment because the server answer
            // arrives later in showQuantityResult. Only one pending change is tracked, so a second
            // click before that answer overwrites the first.
            this@ShopCartFragment.quantity = quantity
            this@ShopCartFragment.quantity = if (operation == 1) this@ShopCartFragment.quantity + 1 else this@ShopCartFragment.quantity - 1
            if (this@ShopCartFragment.quantity <= 0) return
            // With qty 5 and stock 5, plus gives 6 > 5, so a toast is shown and nothing is sent.
            // Minus always goes through, so a count above the stock can come down towards it.
            if (operation == 1 && this@ShopCartFragment.quantity > stock) {
                activity?.let { Toast.makeText(it, R.string.under_stock, Toast.LENGTH_SHORT).show() }
                return
            }
            this@ShopCartFragment.position = position
            presenter?.updateQuantity(AppState.loginAccount!!, orderId, this@ShopCartFragment.quantity)
        }
    }

    /**
     * Event 100 switches mode: obj 0 enters edit mode and anything else leaves it. Event 109
     * refreshes the count and reloads the cart unless the host is the top activity. Other codes
     * are ignored.
     */
    private fun onEvent(event: BaseEvent?) {
        when (event?.msgWhat) {
            100 -> {
                // updateTotal runs before editMode changes. When entering edit mode the count
                // label it writes is then replaced by the delete text. When leaving, it does
                // nothing because editMode is still true.
                cbFullCheck.setChecked(false)
                updateTotal()
                if (event?.obj == 0) {
                    editMode = true
                    btnCheckOut.text = getString(R.string.delete)
                    tvTotal.visibility = View.GONE
                    tvDelivery.visibility = View.GONE
                    cbFullCheck.setBackgroundResource(R.drawable.ic_shopcart_del_selector)
                } else {
                    editMode = false
                    btnCheckOut.text = getString(R.string.check_out)
                    tvTotal.visibility = View.VISIBLE
                    tvDelivery.visibility = View.VISIBLE
                    cbFullCheck.setBackgroundResource(R.drawable.ic_check_selector)
                }
                // Selection is cleared both in the select helper and in the adapter's positions.
                // All rows are then rebound so their checkbox drawables follow the new mode.
                if (products?.isNotEmpty() == true) {
                    adapter?.selectHelper?.clearSelectedState()
                    adapter?.clearSelectedPositions()
                    adapter?.adapterManager?.notifyDataSetChanged()
                }
            }
            109 -> {
                presenter?.loadQuantity(AppState.loginAccount!!)
                if (activity?.javaClass != ActivityStack.topActivityClass) {
                    products?.clear()
                    adapter?.adapterManager?.clearItems()
                    presenter?.loadCart(AppState.loginAccount!!, 0)
                }
            }
        }
    }

    override fun showCartProducts(list: MutableList<Product>) {
        // products now refers to the new list, and the adapter items are replaced with it.
        // Selection and select-all are reset, and totals are recomputed from the new rows.
        this.products = list
        adapter?.clearSelectedPositions()
        adapter?.adapterManager?.replaceAllItems(list)
        cbFullCheck.setChecked(false)
        updateTotal()
    }

    override fun showRemoveItemsResult(s: String) {
        // Only that exact reply string counts as success. Any other reply is shown as a toast, and
        // the same rule holds in showQuantityResult and showSelectItemsResult.
        if (s == "操作成功") {
            presenter?.loadQuantity(AppState.loginAccount!!)
            // With full check on and every row selected (full check leaves rows above their stock
            // out), the whole list is cleared and the empty view shown, instead of removing items
            // one by one.
            if (cbFullCheck.isChecked && products!!.all { it.isSelected }) {
                products?.clear()
                adapter?.adapterManager?.clearItems()
                emptyview.setNoData()
            } else {
                // Otherwise each selected item is removed from both products and the adapter, so
                // the two lists stay in step.
                adapter?.adapterManager?.selectHelper?.selectedItems?.forEach { selectItem ->
                    products?.remove(selectItem)
                    adapter?.adapterManager?.removeItem(selectItem)
                }
            }

            // When the cart becomes empty while its host is the current activity, posting 100
            // with obj 1 leaves edit mode through onEvent.
            if (products!!.isEmpty()) {
                if (activity?.javaClass == ActivityStack.topActivityClass) {
                    EventBus.post(BaseEvent(100, 1))
                    EventBus.post(BaseEvent(101, ""))
                }
            } else {
                // Rows remain, so the old selection and select-all state are dropped.
                adapter?.clearSelectedPositions()
                cbFullCheck.setChecked(false)
            }
        } else {
            activity?.let { Toast.makeText(it, s, Toast.LENGTH_SHORT).show() }
        }
    }

    override fun showQuantityResult(s: String) {
        if (s == "操作成功") {
            presenter?.loadQuantity(AppState.loginAccount!!)
            // Uses the position and count saved by the last click. The row is rebound to show the
            // new count, and the total is recomputed only if that row is selected, since
            // unselected rows don't count toward it.
            products?.get(position)?.qty = quantity
            adapter?.adapterManager?.notifyItemChanged(position)
            if (products!![position].isSelected) updateTotal()
        } else {
            activity?.let { Toast.makeText(it, s, Toast.LENGTH_SHORT).show() }
        }
    }

    override fun showQuantity(quantity: Quantity) {
        // The cart count from the presenter is posted as event 110 with the count as obj, so it
        // leaves this fragment through the bus.
        EventBus.post(BaseEvent(110, quantity.qty))
    }

    override fun showAddToCartResult(s: String) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showSelectItemsResult(s: String) {
        if (s == "操作成功") {
            // The selected items are handed to DeliveryActivity under the key "selectItems".
            val selectItems = adapter?.adapterManager?.selectHelper?.selectedItems!!
            context!!.startActivity<DeliveryActivity>("selectItems" to selectItems)
            activity?.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        } else {
            activity?.let { Toast.makeText(it, s, Toast.LENGTH_SHORT).show() }
        }
    }

    override fun showLoading() {
        // An empty cart gets the full progress state. A cart with rows keeps its list and shows
        // the small progress indicator.
        if(products!!.isEmpty()) emptyview.setInProgress() else emptyview.showSmallProgress()
    }

    override fun hideLoading() {
        mSwipeRefreshLayout.setRefreshing(false)
        // The swipe spinner is stopped in both cases. The empty view goes back to normal or just
        // drops its small progress.
        if (products!!.isEmpty()) emptyview.setNormalVisible() else emptyview.hideSmallProgress()
    }

    override fun showError() {
        mSwipeRefreshLayout.setRefreshing(false)
        // An error only turns into the no-data view when there are no rows to show.
        if (products!!.isEmpty()) emptyview.setNoData()
    }

    /**
     * Counts and sums only selected rows, and only outside edit mode with a non-empty list.
     * Otherwise the old text stays. With selected rows qty 2 at price 10 and qty 1 at price 5, the
     * button shows a count of 3 and the total shows ￥25.
     */
    fun updateTotal() {
        if (products?.isNotEmpty() == true) {
            if(!editMode) {
                btnCheckOut.text = getString(R.string.check_out) + "(" + products!!.sumBy { if (it.isSelected) it.qty else 0 } + ") "
                val total = products?.sumBy { if (it.isSelected) it.qty * it.price else 0 }
                tvTotal.text = DateUtils.highlightText(getString(R.string.total) + "￥" + total, "￥" + total, Color.parseColor(DateUtils.colorToHex(ContextCompat.getColor(context!!, R.color.colorPrice))))
            }
        }
    }
}
