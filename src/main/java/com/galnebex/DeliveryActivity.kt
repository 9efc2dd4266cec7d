/*
 * Lets the user choose how the selected products are delivered (the take-wine option, express to
 * an address, or pickup at a shop) and submits that choice through DeliveryPresenter, for which
 * this activity is the view. initViews requests the account's addresses, and showAddresses checks
 * the express button; the radio-group listener then swaps which form is shown and rebinds the
 * shared address fields through bindAddressViews. Picking a region is a loop: RegionChoiceDialog
 * callbacks trigger presenter loads, and showCities or showPickUpCities feed the dialog while
 * sharing currentPage, choice and the province/city/district fields. Submitting checks the active
 * form, fills address or shop, and calls updateShipping. showMessage opens ConfirmOrderActivity
 * when the fixed success text comes back.
 */
package com.galnebex

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.galnebex.base.BaseActivity
import com.galnebex.bean.Address
import com.galnebex.bean.City
import com.galnebex.bean.DeliveryDetail
import com.galnebex.bean.Product
import com.galnebex.bean.Shop
import com.galnebex.callback.DeliveryView
import com.galnebex.controls.CustomEmptyView
import com.galnebex.controls.NumberPickerDateDialog
import com.galnebex.controls.NumberPickerDialog
import com.galnebex.controls.NumberPickerTimeDialog
import com.galnebex.controls.RegionChoiceDialog
import com.galnebex.date.DateUtils
import com.galnebex.date.ViewUtils
import com.galnebex.module.ActivityStack
import com.galnebex.module.AppState
import com.galnebex.module.HttpResult
import com.galnebex.presenter.DeliveryPresenter
import kotlinx.android.synthetic.main.activity_delivery.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class DeliveryActivity : BaseActivity(), DeliveryView.DeliveryCallback {
    private lateinit var emptyview: CustomEmptyView
    private lateinit var rgDelivery: RadioGroup
    private lateinit var tvTotal: TextView
    private lateinit var btnNext: Button
    private lateinit var rbTakeWine: RadioButton
    private lateinit var rbExpress: RadioButton
    private lateinit var rbTakeSelf: RadioButton
    private lateinit var rgExpress: RadioGroup
    private lateinit var rgTakeWine: RadioGroup
    private lateinit var etName: EditText
    private lateinit var tvRegion: TextView
    private lateinit var etAddress: EditText
    private lateinit var etPhone: EditText
    private lateinit var etPostcode: EditText
    private lateinit var etRemarks: EditText
    private lateinit var rbNewAddress: RadioButton
    private lateinit var layoutNewAddress: LinearLayout
    private lateinit var layoutTakeSelf: LinearLayout
    /**
     * These three labels show prompt strings until a shop, date or time is picked, and the
     * radio-group listener puts the prompts back whenever another delivery option is checked.
     */
    lateinit var tvTakeSelfShop: TextView
    lateinit var tvTakeSelfDate: TextView
    lateinit var tvTakeSelfTime: TextView
    private lateinit var npDate: NumberPickerDateDialog
    private lateinit var npTime: NumberPickerTimeDialog
    private lateinit var npShop: NumberPickerDialog
    private lateinit var regionDialog: RegionChoiceDialog
    /**
     * Holds the region triple last reported by RegionChoiceDialog. province stays null for a
     * two-level region, and submitDeliveryOrder then stores city and district as the first two
     * levels with scity3 = -1.
     */
    var province: City? = null
    var city: City? = null
    var district: City? = null
    /**
     * Mirrors the dialog's choice flag: onRegionChanged and onLevelBack set it, onReset clears it,
     * and showCities/showPickUpCities force it true when a non-empty result arrives on page 1 with
     * no province.
     */
    var choice = false
    //收货地址
    var address: Address? = null
    //门店
    var shops: List<Shop>? = null
    //选中门店
    var shop: Shop? = null
    //门店自提时间
    var date: String? = null
    /**
     * date and time stay null until the pickers report a value, and submitTakeSelfOrder refuses to
     * submit while either is null.
     */
    var time: String? = null
    var presenter: DeliveryPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentView(R.layout.activity_delivery)
        // Keeps the soft keyboard hidden when the screen opens, even though the remarks EditText
        // is on it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }

    override fun initViews() {
        toolbar.title = getString(R.string.choose_delivery)
        // The products arrive as a serializable list under "selectItems" and are used here only to
        // build the total shown below.
        val orders = intent.getSerializableExtra("selectItems") as List<Product>
        emptyview = CustomEmptyView(this)

        rgDelivery = findViewById(R.id.rg_delivery) as RadioGroup
        tvTotal = findViewById(R.id.tv_delivery_total) as TextView
        btnNext = findViewById(R.id.btn_delivery_next) as Button
        rbTakeWine = findViewById(R.id.rb_delivery_wine) as RadioButton
        rbExpress = findViewById(R.id.rb_delivery_express) as RadioButton
        rbTakeSelf = findViewById(R.id.rb_delivery_take) as RadioButton
        rgExpress = findViewById(R.id.include_delivery_express) as RadioGroup
        rgTakeWine = findViewById(R.id.include_delivery_take_wine) as RadioGroup
        etRemarks = findViewById(R.id.et_delivery_remarks) as EditText
        layoutTakeSelf = findViewById(R.id.include_delivery_take_self) as LinearLayout
        tvTakeSelfShop = findViewById(R.id.tv_include_delivery_takeself_shop) as TextView
        tvTakeSelfDate = findViewById(R.id.tv_include_delivery_takeself_date) as TextView
        tvTakeSelfTime = findViewById(R.id.tv_include_delivery_takeself_time) as TextView
        regionDialog = RegionChoiceDialog(this)
        npDate = NumberPickerDateDialog(this)
        npTime = NumberPickerTimeDialog(this)
        npShop = NumberPickerDialog(this)
        // Hint text at size 14, the same size bindAddressViews uses for the address fields.
        DateUtils.setHintWithSize(etRemarks, getString(R.string.remarks), 14)

        presenter = DeliveryPresenter(this)
        // The reply reaches showAddresses, which checks the express button. That check is what
        // first runs the radio-group listener and binds the address form, so the lateinit address
        // fields are unset before then.
        presenter?.loadAddresses(AppState.loginAccount!!)
        // Sums price * qty as whole numbers. For example, items (30, qty 2) and (15, qty 1) give
        // 60 + 15 = 75, shown after the total and RMB labels.
        tvTotal.text = getString(R.string.total) + getString(R.string.RMB) + orders.sumBy { it.price * it.qty }
        tvTakeSelfShop.setOnClickListener {
            // Loads the shop list again on every tap. showShops stores it, fills the picker and
            // opens the dialog.
            presenter?.loadShops()
        }
        tvTakeSelfDate.setOnClickListener {
            npDate.showDialog()
        }
        tvTakeSelfTime.setOnClickListener {
            npTime.showDialog()
        }

        npDate.setOnDateChangeListener(object : NumberPickerDateDialog.DateChangeListener {
            override fun onDateChanged(year: Int, month: Int, day: Int) {
                // Parts are joined without zero padding, so month 3 and day 7 show as "3" and "7".
                // The same text is kept in date for submission.
                tvTakeSelfDate.text = year.toString() + "-" + month.toString() + "-" + day.toString()
                date = tvTakeSelfDate.text.toString()
            }
        })
        npTime.setOnTimeChangeListener(object : NumberPickerTimeDialog.OnTimeChangeListener {
            override fun onTimeChanged(hour: Int, minute: Int, second: Int) {
                // The second value is dropped and nothing is padded, so hour 9 and minute 5 become
                // "9:5".
                tvTakeSelfTime.text = hour.toString() + ":" + minute.toString()
                time = tvTakeSelfTime.text.toString()
            }
        })

        npShop.setOnChangeListener(object : NumberPickerDialog.ValueSelectListener {
            override fun onValueSelected(value: String) {
                // Matches by display name. If names repeat, the last matching shop in the list
                // wins; if nothing matches, shop keeps its earlier value.
                shops?.forEach {
                    if (it.shopName == value) {
                        shop = it
                    }
                }
                tvTakeSelfShop.text = shop?.shopName + '\n' + '(' + shop?.shopAddress + ')'
            }
        })

        // Whichever option is checked decides which form is visible and which views the address
        // fields point to, and showMessage later relies on shop being cleared here.
        rgDelivery.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId != R.id.rb_delivery_take) {
                // Clearing shop matters: showMessage sends a shop to ConfirmOrderActivity whenever
                // shop is non-null, so a stale pickup choice would override the address order.
                shop = null
                date = null
                time = null
                tvTakeSelfShop.setText(R.string.choice_takeself_shop)
                tvTakeSelfDate.setText(R.string.choice_takeself_date)
                tvTakeSelfTime.setText(R.string.choice_takeself_time)
            }
            when (checkedId) {
                R.id.rb_delivery_wine -> {
                    bindAddressViews()
                    rgTakeWine.visibility = View.VISIBLE
                    tv_delivery_default_address.visibility = View.GONE
                    layoutTakeSelf.visibility = View.GONE
                }
                R.id.rb_delivery_express -> {
                    bindAddressViews()
                    rgExpress.visibility = View.VISIBLE
                    rgTakeWine.visibility = View.GONE
                    layoutTakeSelf.visibility = View.GONE
                    tv_delivery_default_address.visibility = View.VISIBLE
                    // A missing second or third region level (no address yet, or an incomplete
                    // one) shows the prompt. submitDeliveryOrder applies the same test before
                    // submitting.
                    if (address?.scity2 == null || address?.scity3 == null) {
                        tv_delivery_default_address.text = getString(R.string.input_address)
                    } else {
                        // -1 marks a two-level region saved without a province, so only the first
                        // two area names come before the street address.
                        if (address?.scity3 == -1) {
                            tv_delivery_default_address.text = "(" + getString(R.string.address) + ")" + address?.scityname + address?.scityname2 + address?.saddress
                        } else {
                            tv_delivery_default_address.text = "(" + getString(R.string.address) + ")" + address?.scityname + address?.scityname2 + address?.scityname3 + address?.saddress
                        }
                    }
                }
                R.id.rb_delivery_take -> {
                    rgTakeWine.visibility = View.GONE
                    tv_delivery_default_address.visibility = View.GONE
                    layoutTakeSelf.visibility = View.VISIBLE
                }
            }
        }

        btnNext.setOnClickListener {
            ViewUtils.hideKeyboard(etRemarks)
            // Take-wine and express both go through submitDeliveryOrder, which tells them apart by
            // whether the default-address line is visible; only express makes it visible.
            if (rbTakeWine.isChecked) {
                submitDeliveryOrder()
            } else if (rbTakeSelf.isChecked) {
                //自提
                submitTakeSelfOrder()
            } else if (rbExpress.isChecked) {
                submitDeliveryOrder()
            }
        }

        regionDialog.setOnChangeListener(object : RegionChoiceDialog.OnChangeListener {
            override fun onReset() {
                this@DeliveryActivity.province = null
                this@DeliveryActivity.city = null
                this@DeliveryActivity.district = null
                tvRegion.text = getString(R.string.enter_receiver_region)
                this@DeliveryActivity.choice = false
                // Resetting currentPage to 0 makes the next non-empty city result open the dialog at
                // page 1.
                this@DeliveryActivity.currentPage = 0
            }

            override fun onSelectionChanged(regionId: Int?, province: City?, city: City?, district: City?) {
                this@DeliveryActivity.province = province
                this@DeliveryActivity.city = city
                this@DeliveryActivity.district = district
                // A null regionId only records the selection and loads nothing. Otherwise the
                // express button picks loadCities and every other mode picks loadPickUpCities.
                regionId?.let { id ->
                    if (rbExpress.isChecked) {
                        presenter?.loadCities(id)
                    } else {
                        presenter?.loadPickUpCities(id)
                    }
                }
            }

            override fun onRegionChanged(province: City?, city: City?, district: City?, page: Int, choice: Boolean) {
                this@DeliveryActivity.province = province
                this@DeliveryActivity.city = city
                this@DeliveryActivity.district = district
                this@DeliveryActivity.currentPage = page
                this@DeliveryActivity.choice = choice
                if (district != null) {
                    if (province?.areaname != null) {
                        // The label joins the area names with no separator: province + city +
                        // district when a province exists, otherwise city + district.
                        tvRegion.text = province?.areaname.toString() + city?.areaname + district.areaname
                    } else {
                        tvRegion.text = city?.areaname.toString() + district.areaname
                    }
                } else {
                    tvRegion.text = getString(R.string.enter_receiver_region)
                }
            }

            override fun onLevelBack(regionId: Int?, page: Int, choice: Boolean) {
                // The page and flag are restored before the reload, so the non-empty result in
                // showCities advances from the page the user stepped back to.
                this@DeliveryActivity.currentPage = page
                this@DeliveryActivity.choice = choice
                if (rbExpress.isChecked) {
                    presenter?.loadCities(regionId!!)
                } else {
                    presenter?.loadPickUpCities(regionId!!)
                }
            }
        })

        tv_delivery_default_address.setOnClickListener {
            // Request code 112 is the one onActivityResult matches. The current address and choice
            // = true are passed so AddressActivity can return a picked address.
            val intent = Intent(this, AddressActivity::class.java)
            intent.putExtra("choiceAddress", address)//发地址对象
            intent.putExtra("choice", true)
            startActivityForResult(intent, 112)
        }
    }

    //进店自提下单
    private fun submitTakeSelfOrder() {
        // Each check runs in order and only the first missing item is toasted; nothing reaches the
        // presenter until shop, date, time, name and phone are all present.
        if (shop == null) {
            toast(R.string.choice_takeself_shop)
        } else if (date == null) {
            toast(R.string.choice_takeself_date)
        } else if (time == null) {
            toast(R.string.choice_takeself_time)
        } else if (et_include_delivery_takeself_name.text.isNullOrBlank()) {
            toast(R.string.enter_receiver_name)
        } else if (et_include_delivery_takeself_phone.text.isNullOrBlank()) {
            toast(R.string.enter_phone)
        } else {
            // Writes into the same Shop object held in shop, which showMessage passes to
            // ConfirmOrderActivity after the presenter reports success.
            shop?.date = date
            shop?.time = time
            shop?.receiver = et_include_delivery_takeself_name.text.toString()
            shop?.phone = et_include_delivery_takeself_phone.text.toString()
            // Pickup passes 2 in the third argument where express passes 1, and leaves every
            // address argument null.
            presenter?.updateShipping(AppState.loginAccount!!, 0, 2, null, null,
                    null, null, null, null, null, null, null, null, null)
        }
    }

    //配送/品尝室下单
    private fun submitDeliveryOrder() {
        // Remarks are copied only when non-blank and only onto an address that already exists at
        // this point.
        if (etRemarks.text.isNotBlank()) {
            address?.remarks = etRemarks.text.toString()
        }
        //配送
        if (tv_delivery_default_address.visibility == View.VISIBLE) {
            // No saved or picked address yet, or one without its lower regions: the line asks
            // for one.
            if (address?.scity2 == null || address?.scity3 == null) {
                toast(R.string.input_address)
                return
            }
            // Sends the saved or picked address as it stands; the new-address fields of the
            // express form are not read in this branch.
            presenter?.updateShipping(AppState.loginAccount!!, 0, 1, null, null,
                    null, null, address?.scity, address?.scity2, address?.scity3, address?.remarks,
                    address?.smobile, address?.saddress, address?.spostcode)
            //填写新地址
        } else {
            // Only the first empty field gets an error mark, so the user fixes one field per tap.
            if (etName.text.isNullOrEmpty()) {
                etName.error = getString(R.string.enter_receiver_name)
            } else if (etAddress.text.isNullOrEmpty()) {
                etAddress.error = getString(R.string.enter_receiver_address)
            } else if (etPhone.text.isNullOrEmpty()) {
                etPhone.error = getString(R.string.enter_phone)
            } else if (etPostcode.text.isNullOrEmpty()) {
                etPostcode.error = getString(R.string.enter_postcode)
            } else if (district == null) {
                toast(R.string.enter_receiver_region)
            } else {
                // Without a saved address the form fills a new one.
                if (address == null) address = Address()
                address?.sname = etName.text.toString()
                // Without a province the city and district move up one level. For example, city
                // areano 10 and district areano 1001 store scity = 10, scity2 = 1001, scity3 = -1.
                if (province == null) {
                    address?.scity = city?.areano
                    address?.scityname = city?.areaname
                    address?.scity2 = district!!.areano
                    address?.scityname2 = district!!.areaname
                    address?.scity3 = -1
                    address?.scityname3 = "-1"
                } else {
                    address?.scity = province?.areano
                    address?.scityname = province?.areaname
                    address?.scity2 = city!!.areano
                    address?.scityname2 = city!!.areaname
                    address?.scity3 = district!!.areano
                    address?.scityname3 = district!!.areaname
                }
                address?.saddress = etAddress.text.toString()
                address?.smobile = etPhone.text.toString()
                address?.spostcode = etPostcode.text.toString()

                // Take-wine puts 1 in the fourth argument and the region codes in the fifth to
                // seventh, while express puts 1 in the third and the codes in the eighth to tenth.
                presenter?.let {
                    //品尝室
                    if (rbTakeWine.isChecked) {
                        it.updateShipping(AppState.loginAccount!!, 0, null, 1, address?.scity, address?.scity2,
                                address?.scity3, null, null, null, address?.remarks, address?.smobile,
                                address?.saddress, address?.spostcode)
                        //配送
                    } else {
                        it.updateShipping(AppState.loginAccount!!, 0, 1, null, null, null,
                                null, address?.scity, address?.scity2, address?.scity3, address?.remarks,
                                address?.smobile, address?.saddress, address?.spostcode)
                    }
                }
            }
        }
    }

    override fun showDeliveryDetail(t: DeliveryDetail) {
        throw UnsupportedOperationException("not implemented")
    }

    /**
     * The first address in the list becomes the default; an empty list leaves address null, and
     * the express line then shows the input prompt.
     */
    override fun showAddresses(address: List<Address>) {
        if (address.isNotEmpty()) {
            this.address = address[0]
        }
        // Checking express fires the radio-group listener, which binds the address views and
        // renders the default address.
        rb_delivery_express.isChecked = true
    }

    override fun showSaveResult(s: String) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showAddressDeleteResult(s: String) {
        throw UnsupportedOperationException("not implemented")
    }

    /**
     * Names keep list order. onValueSelected gets a name back and searches shops for it, so shop
     * names act as the key.
     */
    override fun showShops(list: List<Shop>) {
        shops = list
        val shopNames = list.map { it.shopName.toString() }.toTypedArray()
        npShop.setValue(shopNames)
        npShop.showDialog()
    }

    override fun showCities(t: HttpResult<List<City>>) {
        // An empty result leaves the dialog on its current page. Each non-empty result advances
        // currentPage by one, so the first load from page 0 opens page 1.
        if (t.total > 0) {
            // Trace: after onReset the page is 0. The first result moves it to 1, the next result
            // finds page 1 with province null, sets choice true and moves to 2.
            if (currentPage == 1 && province == null) {
                choice = true
                regionDialog.setChoice(choice)
            }
            currentPage++
            regionDialog.setPage(currentPage)
            regionDialog.setList(t.list)
        }
    }

    override fun showPickUpCities(t: HttpResult<List<City>>) {
        // Same paging rule as showCities, applied to the pickup region list.
        if (t.total > 0) {
            if (currentPage == 1 && province == null) {
                choice = true
                regionDialog.setChoice(choice)
            }
            currentPage++
            regionDialog.setPage(currentPage)
            regionDialog.setList(t.list)
        }
    }

    override fun showLoading() {
        emptyview.showSmallProgress()
    }

    override fun hideLoading() {
        emptyview.hideSmallProgress()
    }

    /**
     * Only stops the progress indicator; no message is shown here.
     */
    override fun showError() {
        emptyview.hideSmallProgress()
    }

    override fun showMessage(s: String) {
        // Any text other than this fixed success string is shown to the user as a toast.
        if (s == "操作成功") {
            // shop is non-null only while the take-self option is active, because the radio-group
            // listener clears it when another option is checked.
            if (shop != null) {//进门店自提
                startActivity<ConfirmOrderActivity>("shop" to shop!!)
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            } else {//配送或者品尝室
                startActivity<ConfirmOrderActivity>("address" to address!!)
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            }
            // Closes any open ProductDetailActivity instances before leaving this screen, so back
            // navigation from the confirmation skips them.
            ActivityStack.finishActivitiesOfClass(ProductDetailActivity::class.java)
            onNavigationBack()
        } else {
            toast(s)
        }
    }

    override fun showAddressUpdateResult(s: String) {

    }

    /**
     * Region lookups start from id 0. Take-wine uses loadPickUpCities and every other mode uses
     * loadCities; the same split applies in the dialog callbacks below.
     */
    private val regionClickListener = View.OnClickListener {
        if (rbTakeWine.isChecked) {
            presenter?.loadPickUpCities(0)
        } else {
            presenter?.loadCities(0)
        }
    }

    /**
     * Both radio groups include the same layout ids, so the lateinit fields are pointed at the
     * group for the current mode. Any code reading etName or tvRegion must run after this.
     */
    private fun bindAddressViews() {
        if (rbTakeWine.isChecked) {
            etName = rgTakeWine.findViewById(R.id.et_include_delivery_name) as EditText
            tvRegion = rgTakeWine.findViewById(R.id.tv_include_delivery_region) as TextView
            etAddress = rgTakeWine.findViewById(R.id.et_include_delivery_address) as EditText
            etPhone = rgTakeWine.findViewById(R.id.et_include_delivery_phone) as EditText
            etPostcode = rgTakeWine.findViewById(R.id.et_include_delivery_postcode) as EditText
            rbNewAddress = rgTakeWine.findViewById(R.id.rb_include_delivery_new_address) as RadioButton
            layoutNewAddress = rgTakeWine.findViewById(R.id.layout_include_delivery_new_address) as LinearLayout
            // The take-wine form always shows and checks the new-address option and expands its
            // layout; the express form leaves these as they are.
            rbNewAddress.visibility = View.VISIBLE
            rbNewAddress.isChecked = true
            layoutNewAddress.visibility = View.VISIBLE
        } else {
            etName = rgExpress.findViewById(R.id.et_include_delivery_name) as EditText
            tvRegion = rgExpress.findViewById(R.id.tv_include_delivery_region) as TextView
            etAddress = rgExpress.findViewById(R.id.et_include_delivery_address) as EditText
            etPhone = rgExpress.findViewById(R.id.et_include_delivery_phone) as EditText
            etPostcode = rgExpress.findViewById(R.id.et_include_delivery_postcode) as EditText
            rbNewAddress = rgExpress.findViewById(R.id.rb_include_delivery_new_address) as RadioButton
            layoutNewAddress = rgExpress.findViewById(R.id.layout_include_delivery_new_address) as LinearLayout
        }

        // Rebinding resets the region label to the prompt, though province, city and district keep
        // their earlier values.
        tvRegion.text = getString(R.string.enter_receiver_region)
        DateUtils.setHintWithSize(etName, getString(R.string.enter_receiver_name), 14)
        DateUtils.setHintWithSize(etAddress, getString(R.string.enter_receiver_address), 14)
        DateUtils.setHintWithSize(etPhone, getString(R.string.enter_phone), 14)
        DateUtils.setHintWithSize(etPostcode, getString(R.string.enter_postcode), 14)
        // Every rebind attaches the region lookup, so the label in either form opens the region
        // flow.
        tvRegion.setOnClickListener(regionClickListener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result that is not RESULT_OK leaves address unchanged and returns before the
        // superclass call.
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            112 -> {
                // A missing intent or extra makes address null, and the text below then falls back
                // to the input prompt.
                address = data?.getSerializableExtra("address") as Address?
                if (address?.scity2 == null || address?.scity3 == null) {
                    tv_delivery_default_address.text = getString(R.string.input_address)
                } else {
                    if (address?.scity3 == -1) {
                        tv_delivery_default_address.text = "(" + getString(R.string.address) + ")" + address?.scityname + address?.scityname2 + address?.saddress
                    } else {
                        tv_delivery_default_address.text = "(" + getString(R.string.address) + ")" + address?.scityname + address?.scityname2 + address?.scityname3 + address?.saddress
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

}
