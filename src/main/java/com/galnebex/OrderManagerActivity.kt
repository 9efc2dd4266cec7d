/*
 * Lists five order-status rows, each with an icon, a title and a count, and opens OrdersActivity
 * for the tapped status. The counts come from a Quantity list passed in the intent. The order of
 * the rows fixes the status numbers: position p stands for status p + 1. The same number is used
 * to look up the row's count and is sent to OrdersActivity on click. Each count starts at 0 and is
 * filled from the list only when the list is not empty.
 */
package com.galnebex

import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.heaven7.adapter.QuickRecycleViewAdapter
import com.heaven7.core.util.ViewHelper
import com.galnebex.base.BaseActivity
import com.galnebex.bean.CommonData
import com.galnebex.bean.Quantity
import android.support.v7.widget.DividerItemDecoration

import org.jetbrains.anko.startActivity

class OrderManagerActivity : BaseActivity() {

    /**
     * Assigned in initViews; reading it before then throws.
     */
    lateinit var recyclerview: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentView(R.layout.activity_order_manager)
    }

    override fun initViews() {
        // The caller must supply "listQuantity".
        val list = intent.getSerializableExtra("listQuantity") as List<Quantity>
        toolbar.title = getString(R.string.orders_manager)
        recyclerview = findViewById(R.id.recyclerview_order_manager) as RecyclerView
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerview.layoutManager = layoutManager

        // The divider takes the list's vertical orientation, so a line is drawn between rows.
        recyclerview.addItemDecoration(DividerItemDecoration(this, layoutManager.orientation))

        // Order matters: pending payment is status 1, to be delivered 2, inbound 3, completed 4
        // and canceled 5.
        val titles = ArrayList<CommonData>()
        titles.add(CommonData(R.drawable.ic_pend_payment_orders, getString(R.string.pend_payment), 0))
        titles.add(CommonData(R.drawable.ic_tobe_delivery_orders, getString(R.string.to_be_delivered), 0))
        titles.add(CommonData(R.drawable.ic_inbound_orders, getString(R.string.inbound), 0))
        titles.add(CommonData(R.drawable.ic_finish_orders, getString(R.string.completed), 0))
        titles.add(CommonData(R.drawable.ic_return_orders, getString(R.string.canceled), 0))
        // Each row takes qty from the entry whose status is its own (row i shows status i + 1);
        // a status missing from the list leaves that count at 0.
        if (list.isNotEmpty()) {
            // i counts forEach passes and so stays equal to the row's position.
            var i = 0
            titles.forEach {
                // For example, a list holding only Quantity(status = 3, qty = 4) gives the inbound
                // row 4 and every other row 0. find takes the first match, so if a status repeats,
                // the later entries are ignored.
                it.anything = list.find { quantity -> quantity.status == i + 1 }?.qty ?: 0
                i++
            }
        }
        recyclerview.adapter = object : QuickRecycleViewAdapter<CommonData>(R.layout.item_order_manager, titles) {
            override fun onBindData(context: Context?, position: Int, item: CommonData?, viewType: Int, helper: ViewHelper?) {

                val tvTitle = helper?.getView(R.id.tv_item_order_manager_title) as TextView?
                val drawableLeft = ContextCompat.getDrawable(this@OrderManagerActivity, item!!.resID)
                val drawableRight = ContextCompat.getDrawable(this@OrderManagerActivity, R.drawable.ic_right_corner)
                // setCompoundDrawables draws each drawable within its own bounds, so both are
                // given their intrinsic minimum size first.
                drawableRight?.setBounds(0, 0, drawableRight.minimumWidth, drawableRight.minimumHeight)
                drawableLeft?.setBounds(0, 0, drawableLeft.minimumWidth, drawableLeft.minimumHeight)
                tvTitle?.setCompoundDrawables(drawableLeft, null, drawableRight, null)
                // Shows, for example, "Inbound - (4)".
                tvTitle?.text = item.title + " - (" + item.anything + ")"
                tvTitle?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Sends position + 1, the same status number that chose this row's count.
                        this@OrderManagerActivity.startActivity<OrdersActivity>("status" to (position + 1))
                        this@OrderManagerActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                    }
                })
            }
        }
    }
}
