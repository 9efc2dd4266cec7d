/*
 * Shows a two-pane category browser: a vertical list of top-level titles beside a three-column
 * grid of sub-categories for the selected title. initViews builds both adapters, subscribes to the
 * event bus and hooks up the retry listener. loadData asks CategoryPresenter for the titles, and
 * the CategoryView callbacks below fill the lists and switch the two empty views between loading,
 * no-data and normal. Tapping a title either opens SearchActivity directly (when its num is 0) or
 * selects it and reloads the grid; an event with code 106 selects the title that matches a
 * HomeCategory. listTitle, listContent, selectedCategory and homeCategory are shared by all of
 * these paths.
 */
package com.galnebex

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.heaven7.adapter.QuickRecycleViewAdapter
import com.heaven7.core.util.ViewHelper
import com.galnebex.base.BaseEvent
import com.galnebex.base.BaseFragment
import com.galnebex.bean.Category
import com.galnebex.bean.ComplexCategory
import com.galnebex.bean.ComplexCategoryContent
import com.galnebex.bean.HomeCategory
import com.galnebex.callback.CategoryView
import com.galnebex.controls.CustomEmptyView
import com.galnebex.module.EventBus
import com.galnebex.presenter.CategoryPresenter
import org.jetbrains.anko.startActivity
import rx.functions.Action1

class CategoryFragment:BaseFragment(), CategoryView.ComplexCategoryCallback {
    /**
     * Fetches only while no titles are loaded, so a retry after a successful load does nothing. A
     * pending homeCategory passes its zdvalue, converted with toInt, as the last argument. The
     * third argument is false here and true wherever only the grid is reloaded for one title.
     */
    override fun loadData() {
        if(listTitle.isEmpty()){
            if(homeCategory!=null) {
                presenter?.loadCategories(0, 0, false, homeCategory?.zdvalue?.toInt())
            }else{
                presenter?.loadCategories(0,0,false,null)
            }
        }
    }

    /**
     * The views are looked up in the layout stored in rootView; the view returned comes from the
     * base class.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        inflater.inflate(R.layout.fragment_category,container,false).also {
            rootView = it
        }
        recyclerViewContent = rootView.findViewById(R.id.recyclerview_category) as RecyclerView
        recyclerViewTitle=rootView.findViewById(R.id.recyclerview_category_title) as RecyclerView
        emptyview=rootView.findViewById(R.id.emptyview_category) as CustomEmptyView
        emptyviewContent=rootView.findViewById(R.id.emptyview_category_content) as CustomEmptyView
        return super.onCreateView(inflater, container, savedInstanceState)
    }



    lateinit var recyclerViewTitle: RecyclerView
    lateinit var recyclerViewContent: RecyclerView
    lateinit var emptyview: CustomEmptyView
    lateinit var emptyviewContent: CustomEmptyView
    /**
     * The callbacks below reassign these fields, but each adapter still holds the ArrayList it was
     * given in initViews, so new data reaches the screen only through replaceAllItems.
     */
    lateinit var listTitle: List<Category>
    lateinit var listContent: List<Category>
    var homeCategory: HomeCategory?=null

    var presenter: CategoryPresenter?=null
    var titleAdapter: QuickRecycleViewAdapter<Category>?=null
    var contentAdapter: QuickRecycleViewAdapter<Category>?=null
    /**
     * The title whose children fill the grid; grid clicks read its deptName and deptID with !!, so
     * it must be set before any grid item can be tapped.
     */
    var selectedCategory: Category?=null

    override fun initViews() {
        // These lists must be assigned before loadData, showLoading or showError read them, or the
        // lateinit access throws.
        listTitle= ArrayList()
        listContent= ArrayList()
        presenter= CategoryPresenter(this)
        titleAdapter=object : QuickRecycleViewAdapter<Category>(R.layout.item_category_title,listTitle){
            override fun onBindData(context: Context?, p: Int, t: Category?, viewType: Int, helper: ViewHelper?) {
                // The selection state sets the colours: a selected title gets a white background
                // and colorBgSplash text, the others get colorAppBg and colorDefTabText.
                helper?.view(R.id.tv_item_category_title)?.setBackgroundColorRes(if(t?.isSelected!!)android.R.color.white else R.color.colorAppBg)?.setTextColorRes(if(t!!.isSelected)R.color.colorBgSplash else R.color.colorDefTabText)?.setText(t!!.deptName)
                helper?.setRootOnClickListener(View.OnClickListener {
                    // A title with num 0 has no grid of its own and goes straight to search,
                    // passing itself as smallcategory along with every title. Any other title is
                    // selected at position p, the grid is emptied and its children are requested
                    // by deptID, with 0 used when deptID is null.
                    if(t!=null&&t.num==0) {
                        this@CategoryFragment.context!!.startActivity<SearchActivity>("title" to t.deptName,
                            "deptName" to t.deptName, "smallcategory" to t, "titleDeptID" to t.deptID!!,"list" to listTitle)
                        activity?.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                    }else {
                        selectedCategory = t
                        adapterManager.selectHelper.select(p)
                        contentAdapter?.adapterManager?.clearItems()
                        presenter?.loadCategories(0, t?.deptID ?: 0, true, null)
                    }
                })
            }
        }
        recyclerViewTitle.layoutManager=LinearLayoutManager(activity as Context).also {
            it.orientation=LinearLayoutManager.VERTICAL
        }
        recyclerViewTitle.adapter=titleAdapter
        contentAdapter=object : QuickRecycleViewAdapter<Category>(R.layout.item_category_content,listContent){
            override fun onBindData(context: Context?, p: Int, t: Category?, viewType: Int, helper: ViewHelper?) {
                helper?.setText(R.id.tv_item_category_content_title,t?.deptName)
                // The same drawable serves as both placeholder and error image, and Glide's disk
                // cache keeps both the source and the transformed image.
                Glide.with(this@CategoryFragment).load(t?.img)
                    .placeholder(R.drawable.ic_no_image_vertical)
                    .error(R.drawable.ic_no_image_vertical)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into((helper?.getView(R.id.iv_item_category_content_pic) as ImageView?))

                // The tapped item supplies the screen title and smallcategory, while deptName and
                // titleDeptID come from the selected title.
                helper?.setRootOnClickListener(View.OnClickListener {
                    this@CategoryFragment.context!!.startActivity<SearchActivity>("title" to t?.deptName!!,
                        "deptName" to selectedCategory!!.deptName, "smallcategory" to t, "titleDeptID" to selectedCategory!!.deptID!!,"list" to listTitle)
                    activity?.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                })
            }
        }
        recyclerViewContent.layoutManager=GridLayoutManager(activity as Context,3)
        recyclerViewContent.adapter=contentAdapter

        // The subscription is kept in subscriptions together with the base class's other
        // subscriptions.
        subscriptions.add(EventBus.events.subscribe(object : Action1<BaseEvent> {
            override fun call(t: BaseEvent) {
               handleEvent(t)
            }

            fun handleEvent(event: BaseEvent) {
                val (code,data)=event
                when(code){
                    // a home category was picked: select the matching title
                    106->{
                        // If the titles are not loaded yet, the HomeCategory stays stored and
                        // showComplexCategoryContent applies it after loading. Otherwise it is
                        // applied now: for titles Shoes and Bags and a home name of Kids Bags, the
                        // match is at position 1 and Bags is selected. contains is case-sensitive.
                        homeCategory=(data as HomeCategory)
                        if(listTitle.isNotEmpty() && homeCategory!=null){
                            var position=0
                            selectedCategory=listTitle[0]
                            // The last title whose name is contained in the home category's name
                            // wins; with no match the first title stays selected.
                            listTitle.forEachIndexed { index, category ->
                                if(homeCategory?.name!!.contains(category.deptName)){
                                    position=index
                                    selectedCategory=category
                                }
                            }
                            // Cleared so that later loads do not apply the same match again.
                            homeCategory=null

                            titleAdapter?.adapterManager?.selectHelper?.select(position)
                            contentAdapter?.adapterManager?.clearItems()
                            presenter?.loadCategories(0, selectedCategory?.deptID ?: 0, true, null)
                        }
                    }
                }
            }
        }))
        // Retrying from the full-screen empty view calls loadData again, which fetches only while
        // listTitle is still empty.
        emptyview.setRefreshListener(object : CustomEmptyView.RefreshListener {
            override fun onRefresh() {
                loadData()
            }
        })
    }

    override fun showComplexCategory(complexCategory: ComplexCategory) {
        // Only the field changes; the grid adapter is not refreshed here.
        listContent=complexCategory.categorylist as List<Category>
    }

    override fun showCategories(list: List<Category>) {
        listContent=list
        // An empty result leaves the grid as it is, and a title tap has already cleared it;
        // hideLoading then shows no-data because listContent is empty.
        if(listContent.isNotEmpty()) {
            contentAdapter?.adapterManager?.replaceAllItems(listContent)
        }
    }

    override fun showComplexCategoryContent(complexCategoryContent: ComplexCategoryContent) {
        listTitle=complexCategoryContent.listTitle as List<Category>
        listContent=complexCategoryContent.listContent as List<Category>

        if(listTitle.isNotEmpty()){
            titleAdapter?.adapterManager?.replaceAllItems(listTitle)
            // The first title is the default; a pending homeCategory then moves the selection by
            // the same last-match rule as event 106.
            selectedCategory=listTitle[0]

            var position=0
            if(homeCategory!=null) {
                listTitle.forEachIndexed { index, category ->
                    if (homeCategory?.name!!.contains(category.deptName)) {
                        position = index
                        selectedCategory = category
                    }
                }
                homeCategory=null
            }

            titleAdapter?.adapterManager?.selectHelper?.select(position)
        }
        if(listContent.isNotEmpty()) {
            contentAdapter?.adapterManager?.replaceAllItems(listContent)
        }
    }

    override fun showLoading() {
        // While no titles exist the whole screen shows progress; after that only the grid area
        // does.
        if(listTitle.isEmpty()) {
            emptyview.setInProgress()
        }else{
            emptyviewContent.setInProgress()
        }
    }

    override fun hideLoading() {
        // The title area is always revealed, and the grid area shows no-data only when listContent
        // is empty.
        emptyview.setNormalVisible()
        if(listContent.isEmpty()) {
            emptyviewContent.setNoData()
        }else{
            emptyviewContent.setNormalVisible()
        }
    }

    override fun showError() {
        // A failure before any titles load blanks the whole screen; the grid area is marked
        // no-data in every case.
        if(listTitle.isEmpty()) {
            emptyview.setNoData()
        }
        emptyviewContent.setNoData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
