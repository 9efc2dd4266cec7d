/*
 * Shows the logged-in account's saved delivery addresses in a list and lets the user pick one to
 * hand back to the caller, mark one as default, edit one or delete one. initViews reads the intent
 * extras and asks DeliveryPresenter to load the addresses. The presenter answers through the
 * DeliveryCallback methods, which update the local list and the adapter's copy together. The field
 * position is shared state: a row's click handler stores its index before the confirm dialog or
 * the update request runs, and the result callbacks later read it to find the same row.
 */
package com.galnebex

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import com.heaven7.adapter.QuickRecycleViewAdapter
import com.galnebex.base.BaseActivity
import com.galnebex.bean.Address
import com.galnebex.bean.City
import com.galnebex.bean.DeliveryDetail
import com.galnebex.bean.Shop
import com.galnebex.callback.DeliveryView
import com.galnebex.controls.AlertHintDialog
import com.galnebex.controls.CustomEmptyView
import android.support.v7.widget.DividerItemDecoration
import com.galnebex.module.AppState
import com.galnebex.module.EventBus
import com.galnebex.module.HttpResult
import com.galnebex.presenter.DeliveryPresenter
import kotlinx.android.synthetic.main.activity_address.*
import org.jetbrains.anko.startActivity

class AddressActivity : BaseActivity(), DeliveryView.DeliveryCallback {
    override fun showPickUpCities(t: HttpResult<List<City>>) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showMessage(s: String) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showDeliveryDetail(t: DeliveryDetail) {
        throw UnsupportedOperationException("not implemented")
    }

    /**
     * Replaces the local list with a mutable copy of the result. An empty result leaves the
     * adapter rows and the selection untouched.
     */
    override fun showAddresses(address: List<Address>) {
        addresses = address.toMutableList()
        if (!addresses.isEmpty()) {
            adapter.adapterManager.replaceAllItems(addresses)
            // Prefers the address handed in by the caller, found by its id. Otherwise it falls
            // back to index 0.
            if (selectedAddress != null) {
                adapter.adapterManager.selectHelper.select(addresses.indexOfFirst { it.myaddress_id == selectedAddress?.myaddress_id })
            } else {
                adapter.adapterManager.selectHelper.select(0)
            }
        }
    }

    override fun showSaveResult(s: String) {
        throw UnsupportedOperationException("not implemented")
    }

    /**
     * Every message is shown as a toast. Only the exact success text clears mr on all rows and
     * then sets mr = 1 on the row at position. The row is then replaced with selectedAddress, the
     * object that was tapped.
     */
    override fun showAddressUpdateResult(s: String) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show()
        if (s == "更新成功") {
            for (item in addresses) {
                item.mr = 0
            }
            addresses[position].mr = 1
            adapter.adapterManager.setItem(position, selectedAddress)
            adapter.notifyDataSetChanged()
        }
    }


    /**
     * Row changes happen only when the message equals the exact success text. Any other reply
     * leaves both lists as they were.
     */
    override fun showAddressDeleteResult(s: String) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show()
        if (s == "删除成功") {
            // Removed from the list before showError runs, so the empty check sees the shorter
            // list.
            addresses.removeAt(position)
            adapter.adapterManager.removeItem(position)
            showError()
        }
    }

    override fun showShops(list: List<Shop>) {
        throw UnsupportedOperationException("not implemented")
    }

    /**
     * Holds the address passed in through the "choiceAddress" extra. It is overwritten by the row
     * whose default checkbox was last tapped.
     */
    private var selectedAddress: Address? = null
    private val presenter: DeliveryPresenter by lazy { DeliveryPresenter(this) }

    /**
     * Set from the "choice" extra. Each bound row reads it to decide whether the choice column is
     * visible.
     */
    private var choiceMode: Boolean = false
    /**
     * Index into both addresses and the adapter. It is valid only if neither list has changed
     * between the tap and the presenter's reply.
     */
    private var position: Int = 0
    /**
     * Built on first access over the list that addresses held at that moment. Later reassignments
     * of addresses reach the adapter only through replaceAllItems.
     */
    private val adapter by lazy {
        object : QuickRecycleViewAdapter<Address>(R.layout.item_address, addresses) {
            override fun onBindData(context: Context?, itemPosition: Int, item: Address?, layoutId: Int, helper: com.heaven7.core.util.ViewHelper?) {
                if (!item?.saddress.isNullOrEmpty()) {
                    // When scity3 is null or any value other than -1, all three city names are
                    // joined before saddress. For -1, scityname3 is left out. Rows with a null or
                    // empty saddress are not given address text at all.
                    if (item.scity3 == null || item.scity3 != -1) {
                        helper?.setText(R.id.tv_item_address, "${getString(R.string.receive_name)}:" + item.sname + "\n" + "${getString(R.string.phone)}:" +  item.smobile + "\n" + "${getString(R.string.receive_address)}:" +  item.scityname + item.scityname2 + item.scityname3 +  item.saddress)
                    } else {
                        helper?.setText(R.id.tv_item_address, "${getString(R.string.receive_name)}:" + item.sname + "\n" + "${getString(R.string.phone)}:" +  item.smobile + "\n" + "${getString(R.string.receive_address)}: "  + item.scityname + item.scityname2 +  item.saddress)
                    }
                }
                // An mr of 1 marks the default address, so its checkbox is ticked and its label
                // reads as the current default.
                if (item != null && item.mr == 1) {
                    helper?.setText(R.id.tv_item_address_set_default, getString(R.string.default_address))
                    helper?.setChecked(R.id.cb_item_address_set_default, true)
                } else {
                    helper?.setText(R.id.tv_item_address_set_default, getString(R.string.set_default_address))
                    helper?.setChecked(R.id.cb_item_address_set_default, false)
                }
                if (choiceMode) {
                    helper?.setVisibility(R.id.tv_item_address_choice, true)
                } else {
                    helper?.setVisibility(R.id.tv_item_address_choice, false)
                }
                // The selected state comes from selectHelper, so the choice column shows the check
                // text only on the row that was last selected.
                if (item!!.isSelected()) {
                    helper?.setText(R.id.tv_item_address_choice, getString(R.string.check))
                } else {
                    helper?.setText(R.id.tv_item_address_choice, "")
                }

                helper?.setOnClickListener(R.id.tv_item_address_edit, View.OnClickListener {
                    startActivity<AddAddressActivity>("address" to item)
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                })

                // Tapping anywhere on a row selects it and returns that address to the caller with
                // RESULT_OK. This happens whether or not choiceMode is on.
                helper?.setRootOnClickListener(View.OnClickListener {
                    adapterManager.selectHelper.select(itemPosition)
                    val intent = Intent()
                    intent.putExtra("address", item)
                    setResult(Activity.RESULT_OK, intent)
                    onNavigationBack()
                })
                helper?.setOnClickListener(R.id.tv_item_address_delete, View.OnClickListener {
                    // Records the tapped row. The dialog's onConfirm reads it later, and
                    // showAddressDeleteResult reads it again after the server replies.
                    position = itemPosition
                    alertDialog.showDialog()
                })
                helper?.setOnClickListener(R.id.cb_item_address_set_default, View.OnClickListener {
                    position = itemPosition
                    selectedAddress = item
                    // Marked as default locally before the request. The other rows are cleared
                    // only after the server confirms, in showAddressUpdateResult.
                    selectedAddress?.mr = 1
                    val account = AppState.loginAccount!!
                    presenter.updateAddress(account, selectedAddress!!)
                })
            }
        }
    }
    /**
     * Created lazily, so the dialog exists only once initViews attaches its listener or a delete
     * tap shows it.
     */
    private val alertDialog by lazy { AlertHintDialog(this@AddressActivity) }
    /**
     * Backing list for the screen. showLoading and showError check its size, and the delete and
     * default handlers index into it by position.
     */
    private var addresses: MutableList<Address> = mutableListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentView(R.layout.activity_address)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }

    override fun initViews() {
        // Both extras are optional. Without them no address is preselected by id, and the choice
        // column stays hidden.
        val obj = intent.getSerializableExtra("choiceAddress")
        choiceMode = intent.getBooleanExtra("choice", false)
        if (null != obj) {
            selectedAddress = obj as Address
        }
        toolbar.title = getString(R.string.receive_address)
        // loginAccount must already be set when this screen opens; !! throws otherwise.
        val account = AppState.loginAccount!!
        presenter.loadAddresses(account)

        val ctx = this@AddressActivity
        val manager = LinearLayoutManager(ctx)
        manager.orientation = LinearLayoutManager.VERTICAL
        recyclerview_address.layoutManager = manager
        recyclerview_address.addItemDecoration(DividerItemDecoration(ctx, manager.orientation))
        recyclerview_address.adapter = adapter
        // Only events whose msgWhat is 111 trigger a reload, and all other events are ignored. The
        // subscription is kept in subscriptions along with the screen's others.
        subscriptions.add(EventBus.events.subscribe { event ->
            run {
                when (event.msgWhat) {
                    111 -> {
                        val account = AppState.loginAccount!!
                        presenter.loadAddresses(account)
                    }
                }
            }
        })

        alertDialog.setOnAlertListener(object : AlertHintDialog.OnAlertListener {
            // Deletes the address at the index stored by the delete button. If that address has a
            // null myaddress_id, the !! throws before any request is sent.
            override fun onConfirm(params: Array<out Any>?) {
                val account = AppState.loginAccount!!
                presenter.deleteAddress(account, addresses[position].myaddress_id!!)
                alertDialog.dismissDialog()
            }

            override fun onCancel() {

            }

        })
        // Lets the user retry the load from the empty view after a failure or an empty result.
        emptyview_address.setRefreshListener(object : CustomEmptyView.RefreshListener {
            override fun onRefresh() {
                val account = AppState.loginAccount!!
                presenter.loadAddresses(account)
            }

        })

    }

    override fun showCities(t: HttpResult<List<City>>) {
    }

    /**
     * The full-screen progress appears only while no rows exist, so a reload keeps the current
     * rows visible.
     */
    override fun showLoading() {
        if (addresses.isEmpty()) {
            emptyview_address.setInProgress()
        }
    }

    override fun hideLoading() {
        emptyview_address.setNormalVisible()
        emptyview_address.hideSmallProgress()
    }

    /**
     * The no-data state appears only when the list is empty. An error during a reload leaves
     * existing rows on screen.
     */
    override fun showError() {
        emptyview_address.hideSmallProgress()
        if (addresses.isEmpty()) {
            emptyview_address.setNoData()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.address, menu)
        return true
    }

    /**
     * The add action opens AddAddressActivity with no extras. Any other item goes to the base
     * class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
            when (item.itemId) {
                R.id.action_add_address -> {
                    startActivity<AddAddressActivity>()
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                    true
                }
                else -> super.onOptionsItemSelected(item)
            }
}
