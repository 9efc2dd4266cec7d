/*
 * Lets the user create or edit a delivery address: name, street address, phone, a default flag and
 * a region of up to three levels, saved through DeliveryPresenter. initViews fills the form from
 * an Address passed in the intent under "address", then links the region text to
 * RegionChoiceDialog. Each dialog event writes firstCity, secondCity, thirdCity, currentPage and
 * hasChoice back into the activity and may ask the presenter for the next level of areas. The
 * presenter answers through showCities, which moves the dialog to the next page. On save, the
 * region levels are copied into the Address, which is then updated if it has an id or saved as new
 * if not.
 */
package com.galnebex

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.galnebex.base.BaseActivity
import com.galnebex.base.BaseEvent
import com.galnebex.bean.Address
import com.galnebex.bean.City
import com.galnebex.bean.DeliveryDetail
import com.galnebex.bean.Shop
import com.galnebex.callback.DeliveryView
import com.galnebex.controls.CustomEmptyView
import com.galnebex.controls.RegionChoiceDialog
import com.galnebex.module.AppState
import com.galnebex.module.EventBus
import com.galnebex.module.HttpResult
import com.galnebex.presenter.DeliveryPresenter
import kotlinx.android.synthetic.main.activity_add_address.*

class AddAddressActivity : BaseActivity(), DeliveryView.DeliveryCallback {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentView(R.layout.activity_add_address)
        // Keeps the keyboard hidden when the screen opens, so the whole form shows first.
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }

    override fun initViews() {
        // A null extra means a new address. A passed one is only sent as an update if its
        // myaddress_id is set.
        address = intent.getSerializableExtra("address") as Address?
        toolbar.setTitle(getString(R.string.add_address))
        etName = findViewById(R.id.et_include_delivery_name) as EditText
        tvRegion = findViewById(R.id.tv_include_delivery_region) as TextView
        etAddress = findViewById(R.id.et_include_delivery_address) as EditText
        etPhone = findViewById(R.id.et_include_delivery_phone) as EditText
        btnSave = findViewById(R.id.btn_add_address_save) as Button
        layoutNewAddress = findViewById(R.id.layout_include_delivery_new_address) as LinearLayout
        layoutNewAddress.visibility = View.VISIBLE
        tvRegion.text = getString(R.string.enter_receiver_region)
        address?.let {
            etName.setText(it.sname)
            etAddress.setText(it.saddress)
            etPhone.setText(it.smobile)
            if (it.mr == 1) {
                cb_add_address_set_default.isChecked = true
            }
            // A third level of -1 means the address only has two region levels
            if (it.scity3 != null && it.scity3 != -1) {
                // With three levels, scity, scity2 and scity3 map in order to the first, second
                // and third city.
                firstCity = City(it.scity!!, it.scityname!!)
                secondCity = City(it.scity2!!, it.scityname2!!)
                thirdCity = City(it.scity3!!, it.scityname3!!)
            } else if (it.scity3 == -1) {
                // With two levels, the stored first and second levels shift into secondCity and
                // thirdCity and firstCity stays null, which matches how the save handler writes
                // them back.
                secondCity = City(it.scity!!, it.scityname!!)
                thirdCity = City(it.scity2!!, it.scityname2!!)
            }
            // If scity3 was null, neither branch ran, so thirdCity stays null and the placeholder
            // text remains. Names are joined with no separator, so "A", "B", "C" shows as "ABC".
            if (thirdCity != null) {
                if (firstCity?.areaname != null) {
                    tvRegion.text = firstCity?.areaname + secondCity?.areaname + thirdCity?.areaname
                } else {
                    tvRegion.text = secondCity?.areaname + thirdCity?.areaname
                }
            }
        }
        tvRegion.setOnClickListener {
            // The picker starts again from the first level (parent area id 0).
            this.currentPage = 0
            presenter.loadCities(0)
            regionDialog.show()
        }
        regionDialog.setOnChangeListener(object : RegionChoiceDialog.OnChangeListener {
            // Reset clears all three levels and currentPage, so the next tap on the region starts
            // loading from 0.
            override fun onReset() {
                firstCity = null
                secondCity = null
                thirdCity = null
                tvRegion.text = getString(R.string.enter_receiver_region)
                hasChoice = false
                this@AddAddressActivity.currentPage = 0
            }

            // currentPage is set to the level the dialog went back to, and the areas under areaId
            // are reloaded. showCities then raises currentPage by one, so level 1 becomes page 2.
            // areaId must be non-null here.
            override fun onLevelBack(areaId: Int?, level: Int, hasChoice: Boolean) {
                this@AddAddressActivity.currentPage = level
                this@AddAddressActivity.hasChoice = hasChoice
                presenter.loadCities(areaId!!)
            }

            // Stores the partial selection. A non-null areaId requests its child areas. A null one
            // loads nothing, so the dialog page stays where it is.
            override fun onSelectionChanged(areaId: Int?, firstCity: City?, secondCity: City?, thirdCity: City?) {
                this@AddAddressActivity.firstCity = firstCity
                this@AddAddressActivity.secondCity = secondCity
                this@AddAddressActivity.thirdCity = thirdCity
                areaId?.let {
                    presenter.loadCities(it)
                }
            }

            // The dialog hands back its full state. The region text shows the joined names only
            // when a third level exists and falls back to the placeholder otherwise.
            override fun onRegionChanged(firstCity: City?, secondCity: City?, thirdCity: City?, currentPage: Int, hasChoice: Boolean) {
                this@AddAddressActivity.firstCity = firstCity
                this@AddAddressActivity.secondCity = secondCity
                this@AddAddressActivity.thirdCity = thirdCity
                this@AddAddressActivity.currentPage = currentPage
                this@AddAddressActivity.hasChoice = hasChoice
                if (thirdCity != null) {
                    if (firstCity?.areaname != null) {
                        tvRegion.text = firstCity.areaname + secondCity?.areaname + thirdCity.areaname
                    } else {
                        tvRegion.text = secondCity?.areaname + thirdCity.areaname
                    }
                } else {
                    tvRegion.text = getString(R.string.enter_receiver_region)
                }
            }

        })
        // Checks run in the order name, address, phone, region and stop at the first failure, so
        // one tap shows only one error.
        btnSave.setOnClickListener {
            if (etName.text.isNullOrEmpty()) {
                etName.setError(getString(R.string.enter_receiver_name))
            } else if (etAddress.text.isNullOrEmpty()) {
                etAddress.setError(getString(R.string.enter_receiver_address))
            } else if (etPhone.text.isNullOrEmpty()) {
                etPhone.setError(getString(R.string.enter_phone))
            } else if (thirdCity == null) {
                Toast.makeText(this, R.string.enter_receiver_region, Toast.LENGTH_SHORT).show()
            } else {
                // Reuses the Address being edited so its id is kept. A new one starts with a null
                // id, which later sends it to saveAddress.
                address = address ?: Address(null, "", "", null, null, null, null, null, null, "", "", "")
                address?.sname = etName.text.toString()
                // A null firstCity means a two-level region. It is stored in scity and scity2,
                // with -1 and "-1" marking the missing third level, the same marker initViews
                // reads back.
                if (firstCity == null) {
                    address?.scity = secondCity?.areano!!
                    address?.scityname = secondCity?.areaname
                    address?.scity2 = thirdCity!!.areano!!
                    address?.scityname2 = thirdCity!!.areaname
                    address?.scity3 = -1
                    address?.scityname3 = "-1"
                } else {
                    address?.scity = firstCity?.areano!!
                    address?.scityname = firstCity?.areaname
                    address?.scity2 = secondCity!!.areano!!
                    address?.scityname2 = secondCity!!.areaname
                    address?.scity3 = thirdCity!!.areano!!
                    address?.scityname3 = thirdCity!!.areaname
                }
                address?.saddress = etAddress.text.toString()
                address?.smobile = etPhone.text.toString()
                // mr is 1 for the default address and 0 otherwise.
                if (cb_add_address_set_default.isChecked) {
                    address?.mr = 1
                } else {
                    address?.mr = 0
                }
                // AppState.loginAccount must be non-null by now, or the !! throws before the
                // request is made.
                if (address?.myaddress_id != null) {
                    presenter.updateAddress(AppState.loginAccount!!, address)
                } else {
                    presenter.saveAddress(AppState.loginAccount!!, address)
                }
            }
        }
    }

    override fun showError() {

    }

    // Only a non-empty list advances the dialog; an empty result leaves the page and list as they
    // were. Each non-empty load raises currentPage by one, so currentPage 0 becomes 1 after the first list.
    override fun showCities(t: HttpResult<List<City>>) {
        if (t.total > 0) {
            // On the second page with no first-level city yet, hasChoice is set and passed to the
            // dialog. For example, the first load from 0 takes currentPage from 0 to 1. The next
            // non-empty load then hits this branch and moves to 2.
            if (this.currentPage == 1 && this.firstCity == null) {
                hasChoice = true
                regionDialog.setChoice(hasChoice)
            }
            this.currentPage++
            regionDialog.setPage(this.currentPage)
            regionDialog.setList(t.list)
        }
    }

    override fun showPickUpCities(t: HttpResult<List<City>>) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showMessage(s: String) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showDeliveryDetail(t: DeliveryDetail) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showAddresses(address: List<Address>) {
        throw UnsupportedOperationException("not implemented")
    }

    // Shows the server message. Only an exact match with the add-success text posts BaseEvent code
    // 111 and closes the screen. Any other text leaves the form open for another try.
    override fun showSaveResult(s: String) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show()
        if (s == "新增成功") {
            EventBus.post(BaseEvent(111, ""))
            this.onNavigationBack()
        }
    }

    // Follows the same rule as showSaveResult, matched against the update-success text.
    override fun showAddressUpdateResult(s: String) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show()
        if (s == "更新成功") {
            EventBus.post(BaseEvent(111, ""))
            this.onNavigationBack()
        }
    }

    override fun showAddressDeleteResult(s: String) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showShops(list: List<Shop>) {
        throw UnsupportedOperationException("not implemented")
    }


    // The progress indicator belongs to a CustomEmptyView that is created lazily the first time
    // loading is shown.
    override fun showLoading() {
        emptyview.showSmallProgress()
    }

    override fun hideLoading() {
        emptyview.hideSmallProgress()
    }

    private lateinit var etName: EditText
    private lateinit var tvRegion: TextView
    private lateinit var etAddress: EditText
    private lateinit var etPhone: EditText
    // These are the selected region levels. The save check treats a non-null thirdCity as a
    // complete region, and a null firstCity marks a two-level region.
    private var firstCity: City? = null
    private var secondCity: City? = null
    private var thirdCity: City? = null

    private var address: Address? = null
    // Set by the dialog callbacks and by showCities, and sent back to the dialog through
    // setChoice.
    private var hasChoice: Boolean = false
    private val emptyview: CustomEmptyView by lazy {
        CustomEmptyView(this)
    }
    // Created on first use with this activity as its callback target, so its results arrive in the
    // show methods above.
    private val presenter: DeliveryPresenter by lazy {
        DeliveryPresenter(this)
    }
    private val regionDialog: RegionChoiceDialog by lazy {
        RegionChoiceDialog(this)
    }
    private lateinit var btnSave: Button
    private lateinit var layoutNewAddress: LinearLayout
}
