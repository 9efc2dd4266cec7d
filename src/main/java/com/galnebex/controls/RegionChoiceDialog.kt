/*
 * Presents a region picker inside a fixed-size SizedDialog and tracks a province, city and
 * district chosen across levels of one list; every view it drives comes from the dialog's layout.
 * The caller sets the level with setPage and the row mode with setChoice, then passes the rows to
 * setList, which clears selection, sets back-arrow visibility and shows the dialog. A row tap
 * stores the tapped City in the field for the current level and reports it through
 * onSelectionChanged. The back arrow steps page down by two and reports onLevelBack, while confirm
 * and cancel reset page and choice, report through onRegionChanged or onReset, and dismiss the
 * dialog.
 */
package com.galnebex.controls

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.heaven7.adapter.QuickRecycleViewAdapter
import com.galnebex.R
import com.galnebex.bean.City
import com.galnebex.module.AppState

//地区选择对话框
class RegionChoiceDialog : View {
    // 没选择之前显示右箭头
    // 选择之后显示选择下标

    private val dialog: SizedDialog
    /**
     * Rows backing the adapter; setList replaces this reference with a fresh mutable copy and
     * hands that copy to the adapter through replaceAllItems.
     */
    private var cities: MutableList<City> = mutableListOf()
    private val recyclerView: RecyclerView
    private val titleView: TextView
    private val backView: ImageView
    private val sureButton: Button
    private val cancelButton: Button
    private val adapter: QuickRecycleViewAdapter<City>
    /**
     * Read on every bind to pick each row's end drawable. Set by setChoice and by a second-level
     * tap under a chosen province; cleared by back, confirm and cancel.
     */
    private var choice = false
    /**
     * Current level, read at tap time by the row and back handlers and by updateBackVisibility: 1
     * is the first level, 2 the second, and every other value falls into the else branches. Set
     * only by setPage and the handlers; confirm and cancel reset it to 0.
     */
    private var page = 0
    /**
     * Province stays null when a first-level pick matches one of the four areano values tested in
     * the row click handler, because that City is stored straight into city instead.
     */
    private var province: City? = null
    private var city: City? = null
    private var district: City? = null
    /**
     * Null until setOnChangeListener is called, and each callback uses ?. so events before then
     * are dropped.
     */
    private var listener: OnChangeListener? = null

    constructor(context: Context) : super(context) {
        // Passing false selects the density-free constructor, so these sizes are raw pixels. For
        // example, an AppState.screenWidth of 1080 gives a width of 900.
        dialog =
            SizedDialog(
                context,
                (AppState.screenWidth / 1.2).toInt(),
                (AppState.screenHeight / 1.5).toInt(),
                R.layout.dialog_delivery,
                R.style.CustomDialog,
                false
            ).apply {
                // Touches outside do not close the dialog; the confirm and cancel handlers close
                // it by calling dismiss.
                setCanceledOnTouchOutside(false)
            }
        // Each id must exist in R.layout.dialog_delivery, since the dialog searches its own
        // content view and these fields are non-null.
        recyclerView = dialog.findViewById(R.id.recyclerview_nav_search)
        titleView = dialog.findViewById(R.id.tv_nav_search_title)
        backView = dialog.findViewById(R.id.iv_nav_search_back)
        sureButton = dialog.findViewById(R.id.btn_nav_search_sure)
        cancelButton = dialog.findViewById(R.id.btn_nav_search_cancel)
        backView.setImageResource(R.drawable.ic_back_arrow)

        // onBindData runs for each row as it is bound and installs that row's click listener too,
        // so each listener captures the t and position of its own bind.
        adapter = object:QuickRecycleViewAdapter<City>(R.layout.item_nav_search, cities) {
            override fun onBindData(context: Context?, position: Int, t: City?, itemLayoutId: Int, helper: com.heaven7.core.util.ViewHelper?) {
                helper?.setText(R.id.tv_item_nav_search_title, t?.areaname)
                helper?.setTextColorRes(R.id.tv_item_nav_search_title, R.color.colorGray)

                val cv = helper?.getView(R.id.tv_item_nav_search_content) as TextView?
                var drawable: Drawable = if (choice) {
                    if (t!!.isSelected) {
                        ContextCompat.getDrawable(context!!, R.drawable.ic_select)!!
                    }else{
                        ContextCompat.getDrawable(context!!, R.drawable.ic_transparent)!!
                    }
                } else {
                    ContextCompat.getDrawable(context!!,R.drawable.ic_right_corner)!!
                }
                // setCompoundDrawables draws with the drawable's current bounds, so without this
                // call the drawable would have empty bounds and not show; the minimum sizes give
                // its natural size.
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                cv?.setCompoundDrawables(null,null,drawable,null)
                
                helper?.setRootOnClickListener(View.OnClickListener {
                    when(page){
                        1->{
                            // Any first-level pick drops an earlier district (and a province pick
                            // an earlier city) so it is not reported with the new selection.
                            district = null
                            // These four areano values skip the province level: the tap fills city
                            // and clears province, so a tap on a row with areano 310000 reports
                            // onSelectionChanged(310000, null, that City, null), and a later
                            // page-2 tap takes the province == null branch.
                            if (t?.areano == 110000 || t?.areano == 310000 || t?.areano == 120000 || t?.areano == 500000) {
                                city = t
                                province = null
                                listener?.onSelectionChanged(city?.areano,province,city,district)
                            }else{
                                province = t
                                city = null
                                listener?.onSelectionChanged(province?.areano,province,city,district)
                            }
                        }
                        2->{
                            // Province is null here after one of the four special first-level
                            // picks, so the tap counts as a district: the row is marked selected
                            // and the id passed is null. Otherwise the tap is a city under the
                            // chosen province, and choice turns true so rows bound afterwards show
                            // check marks instead of arrows.
                            if(province==null){
                                district = t
                                // Marks this row through the adapter's select helper.
                                adapter.adapterManager.selectHelper.select(position)
                                listener?.onSelectionChanged(null,province,city,district)
                            }else{
                                choice=true
                                city = t
                                listener?.onSelectionChanged(city?.areano,province,city,district)
                            }
                        }
                        else->{
                            // Every page other than 1 or 2, including 0 before any setPage call,
                            // treats the tapped row as a district.
                            district = t
                            adapter.adapterManager.selectHelper.select(position)
                            listener?.onSelectionChanged(null,province,city,district)
                        }
                    }
                })
            }

        }
        recyclerView.layoutManager = LinearLayoutManager(context).apply { orientation=LinearLayoutManager.VERTICAL }
        // With no item animator, rebinding a row after a selection change swaps its icon in place
        // without a change animation.
        recyclerView.itemAnimator = null
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        // The divider takes the layout manager's orientation, so the two stay in step if the
        // orientation changes.
        recyclerView.addItemDecoration(DividerItemDecoration(context, layoutManager.orientation))
        recyclerView.adapter = adapter

        // Clears all three picks and both state flags before onReset, so the next round of setPage
        // and setList starts from an empty selection.
        this.cancelButton.setOnClickListener {
            this.province = null
            this.city = null
            this.district = null
            choice = false
            page = 0
            listener?.onReset()
            this.dismiss()
        }
        // Page and choice are reset before the call, so onRegionChanged always receives 0 and
        // false, while the three picks are kept as they stand.
        this.sureButton.setOnClickListener {
            choice = false
            page = 0
            listener?.onRegionChanged(this.province,this.city,this.district,page,choice)
            this.dismiss()
        }
        // Page 1 does nothing. Page 2 drops to 0 and reports id 0. Any other page drops by two and
        // reports the province's areano, null if no province was picked; for example page 3 with a
        // province of areano 440000 becomes page 1 and reports 440000.
        this.backView.setOnClickListener {
            when(page){
                1->{
                    // 第一级无需返回
                }
                2->{
                    page-=2
                    choice = false
                    listener?.onLevelBack(0,page,choice)
                }
                else->{
                    page-=2
                    choice = false
                    listener?.onLevelBack(province?.areano,page,choice)
                }
            }
        }
    }

    /**
     * Repeats the single-argument constructor's setup line for line, so any change to that setup
     * must be made in all three constructors.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        dialog =
            SizedDialog(
                context,
                (AppState.screenWidth / 1.2).toInt(),
                (AppState.screenHeight / 1.5).toInt(),
                R.layout.dialog_delivery,
                R.style.CustomDialog,
                false
            ).apply {
                setCanceledOnTouchOutside(false)
            }
        recyclerView = dialog.findViewById(R.id.recyclerview_nav_search)
        titleView = dialog.findViewById(R.id.tv_nav_search_title)
        backView = dialog.findViewById(R.id.iv_nav_search_back)
        sureButton = dialog.findViewById(R.id.btn_nav_search_sure)
        cancelButton = dialog.findViewById(R.id.btn_nav_search_cancel)
        backView.setImageResource(R.drawable.ic_back_arrow)

        adapter = object:QuickRecycleViewAdapter<City>(R.layout.item_nav_search, cities) {
            override fun onBindData(context: Context?, position: Int, t: City?, itemLayoutId: Int, helper: com.heaven7.core.util.ViewHelper?) {
                helper?.setText(R.id.tv_item_nav_search_title, t?.areaname)
                helper?.setTextColorRes(R.id.tv_item_nav_search_title, R.color.colorGray)

                val cv = helper?.getView(R.id.tv_item_nav_search_content) as TextView?
                var drawable: Drawable = if (choice) {
                    if (t!!.isSelected) {
                        ContextCompat.getDrawable(context!!, R.drawable.ic_select)!!
                    }else{
                        ContextCompat.getDrawable(context!!, R.drawable.ic_transparent)!!
                    }
                } else {
                    ContextCompat.getDrawable(context!!,R.drawable.ic_right_corner)!!
                }
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                cv?.setCompoundDrawables(null,null,drawable,null)

                helper?.setRootOnClickListener(View.OnClickListener {
                    when(page){
                        1->{
                            district = null
                            if (t?.areano == 110000 || t?.areano == 310000 || t?.areano == 120000 || t?.areano == 500000) {
                                city = t
                                province = null
                                listener?.onSelectionChanged(city?.areano,province,city,district)
                            }else{
                                province = t
                                city = null
                                listener?.onSelectionChanged(province?.areano,province,city,district)
                            }
                        }
                        2->{
                            if(province==null){
                                district = t
                                adapter.adapterManager.selectHelper.select(position)
                                listener?.onSelectionChanged(null,province,city,district)
                            }else{
                                choice=true
                                city = t
                                listener?.onSelectionChanged(city?.areano,province,city,district)
                            }
                        }
                        else->{
                            district = t
                            adapter.adapterManager.selectHelper.select(position)
                            listener?.onSelectionChanged(null,province,city,district)
                        }
                    }
                })
            }

        }
        recyclerView.layoutManager = LinearLayoutManager(context).apply { orientation=LinearLayoutManager.VERTICAL }
        recyclerView.itemAnimator = null
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        recyclerView.addItemDecoration(DividerItemDecoration(context, layoutManager.orientation))
        recyclerView.adapter = adapter

        this.cancelButton.setOnClickListener {
            this.province = null
            this.city = null
            this.district = null
            choice = false
            page = 0
            listener?.onReset()
            this.dismiss()
        }
        this.sureButton.setOnClickListener {
            choice = false
            page = 0
            listener?.onRegionChanged(this.province,this.city,this.district,page,choice)
            this.dismiss()
        }
        this.backView.setOnClickListener {
            when(page){
                1->{
                    // 第一级无需返回
                }
                2->{
                    page-=2
                    choice = false
                    listener?.onLevelBack(0,page,choice)
                }
                else->{
                    page-=2
                    choice = false
                    listener?.onLevelBack(province?.areano,page,choice)
                }
            }
        }
    }

    /**
     * Same setup as the other two constructors; keep all three in step when changing it.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        dialog =
            SizedDialog(
                context,
                (AppState.screenWidth / 1.2).toInt(),
                (AppState.screenHeight / 1.5).toInt(),
                R.layout.dialog_delivery,
                R.style.CustomDialog,
                false
            ).apply {
                setCanceledOnTouchOutside(false)
            }
        recyclerView = dialog.findViewById(R.id.recyclerview_nav_search)
        titleView = dialog.findViewById(R.id.tv_nav_search_title)
        backView = dialog.findViewById(R.id.iv_nav_search_back)
        sureButton = dialog.findViewById(R.id.btn_nav_search_sure)
        cancelButton = dialog.findViewById(R.id.btn_nav_search_cancel)
        backView.setImageResource(R.drawable.ic_back_arrow)

        adapter = object:QuickRecycleViewAdapter<City>(R.layout.item_nav_search, cities) {
            override fun onBindData(context: Context?, position: Int, t: City?, itemLayoutId: Int, helper: com.heaven7.core.util.ViewHelper?) {
                helper?.setText(R.id.tv_item_nav_search_title, t?.areaname)
                helper?.setTextColorRes(R.id.tv_item_nav_search_title, R.color.colorGray)

                val cv = helper?.getView(R.id.tv_item_nav_search_content) as TextView?
                var drawable: Drawable = if (choice) {
                    if (t!!.isSelected) {
                        ContextCompat.getDrawable(context!!, R.drawable.ic_select)!!
                    }else{
                        ContextCompat.getDrawable(context!!, R.drawable.ic_transparent)!!
                    }
                } else {
                    ContextCompat.getDrawable(context!!,R.drawable.ic_right_corner)!!
                }
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                cv?.setCompoundDrawables(null,null,drawable,null)

                helper?.setRootOnClickListener(View.OnClickListener {
                    when(page){
                        1->{
                            district = null
                            if (t?.areano == 110000 || t?.areano == 310000 || t?.areano == 120000 || t?.areano == 500000) {
                                city = t
                                province = null
                                listener?.onSelectionChanged(city?.areano,province,city,district)
                            }else{
                                province = t
                                city = null
                                listener?.onSelectionChanged(province?.areano,province,city,district)
                            }
                        }
                        2->{
                            if(province==null){
                                district = t
                                adapter.adapterManager.selectHelper.select(position)
                                listener?.onSelectionChanged(null,province,city,district)
                            }else{
                                choice=true
                                city = t
                                listener?.onSelectionChanged(city?.areano,province,city,district)
                            }
                        }
                        else->{
                            district = t
                            adapter.adapterManager.selectHelper.select(position)
                            listener?.onSelectionChanged(null,province,city,district)
                        }
                    }
                })
            }

        }
        recyclerView.layoutManager = LinearLayoutManager(context).apply { orientation=LinearLayoutManager.VERTICAL }
        recyclerView.itemAnimator = null
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        recyclerView.addItemDecoration(DividerItemDecoration(context, layoutManager.orientation))
        recyclerView.adapter = adapter

        this.cancelButton.setOnClickListener {
            this.province = null
            this.city = null
            this.district = null
            choice = false
            page = 0
            listener?.onReset()
            this.dismiss()
        }
        this.sureButton.setOnClickListener {
            choice = false
            page = 0
            listener?.onRegionChanged(this.province,this.city,this.district,page,choice)
            this.dismiss()
        }
        this.backView.setOnClickListener {
            when(page){
                1->{
                    // 第一级无需返回
                }
                2->{
                    page-=2
                    choice = false
                    listener?.onLevelBack(0,page,choice)
                }
                else->{
                    page-=2
                    choice = false
                    listener?.onLevelBack(province?.areano,page,choice)
                }
            }
        }
    }

    /**
     * Rows already bound keep their drawable until they are bound again, as happens after a
     * following setList.
     */
    fun setChoice(choice: Boolean) {
        this.choice = choice
    }

    /**
     * Call before setList, since setList reads page for back-arrow visibility and the click
     * handlers read it when a row is tapped.
     */
    fun setPage(page: Int) {
        this.page = page
    }

    /**
     * Copies the incoming list, so later changes to the caller's list do not reach the adapter.
     */
    fun setList(list: List<City>){
        cities = list.toMutableList()
        // Selection is cleared before the items are replaced, so a check mark is not carried over
        // to whatever row lands at the same position in the new list.
        adapter.clearAllSelected()
        adapter.adapterManager?.replaceAllItems(cities)
        updateBackVisibility()
        show()
    }


    /**
     * The back arrow is hidden only on page 1, matching the back handler, which does nothing
     * there; every other page shows it.
     */
    private fun updateBackVisibility() {
        when(page){
            1->{
                backView.visibility = View.GONE
            }
            2->{
                backView.visibility = View.VISIBLE
            }
            else->{
                backView.visibility = View.VISIBLE
            }
        }
    }

    fun show(){
        dialog.show()
    }

    fun dismiss(){
        dialog.dismiss()
    }

    fun setOnChangeListener(listener: OnChangeListener){
        this.listener=listener
    }

    /**
     * For onSelectionChanged, id is the areano of a province or city just picked and null when a
     * district was picked. For onLevelBack, id is 0 when leaving page 2 and the province's areano
     * otherwise.
     */
    interface OnChangeListener {
        fun onReset()
        fun onRegionChanged(province: City?, city: City?, district: City?, page: Int, choice: Boolean)
        fun onSelectionChanged(id: Int?, province: City?, city: City?, district: City?)
        fun onLevelBack(id: Int?, page: Int, choice: Boolean)
    }

}
