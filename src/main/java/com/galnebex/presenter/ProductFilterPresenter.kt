/*
 * Runs the product filter screen in two independent ways: loadFilteredProducts hands every search
 * criterion to GalnebexRepository.searchProducts and relays its loading, result and error
 * callbacks to the view. loadFilterOptions builds the rows of a filter option list on a background
 * thread with anko's doAsync and hands the finished list to showAllCategories on the UI thread.
 * Both methods reach the view only through viewRef and keep no other state between calls, so they
 * can be called in any order.
 */
package com.galnebex.presenter

import android.content.Context
import com.galnebex.R
import com.galnebex.bean.AllCategory
import com.galnebex.bean.Category
import com.galnebex.bean.Product
import com.galnebex.callback.AllCategoryView
import com.galnebex.module.SubscriberListener
import com.galnebex.module.SubscriberWrapper
import com.galnebex.module.GalnebexRepository
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.lang.ref.WeakReference

/**
 * 商品筛选条件处理
 */
class ProductFilterPresenter(view: AllCategoryView.AllCategoryCallback) {
    private var view=view
    /**
     * Every callback reads the view through this reference, and the `?.` after get() skips the
     * call whenever get() returns null.
     */
    private val viewRef=WeakReference(view)

    /**
     * 商品搜索
     */
    fun loadFilteredProducts(typeId: Int,product:Int,pageOffset:Int,searchKeyWord:String?,
                             categoryId:Int?,typeRangeId:Int?,placeId:Int?,wineryId:Int?,
                             sortValue:String?,regionsValue:String?,wineryValue:String?,
                             locationValue:Int?,
                             sortKeyword:String?,sortValueString:String?,brandValue:String?) {
        // The subscriber comes first, then all fifteen parameters in their declared order, with
        // null values passed through untouched.
        GalnebexRepository.searchProducts(
                subscriber = SubscriberWrapper(object
                    :SubscriberListener<List<Product>>{

                    // Loading is hidden before the list is shown, so the view gets both calls on
                    // each success.
                    override fun onNext(t: List<Product>) {
                        viewRef.get()?.hideLoading()
                        viewRef.get()?.showProducts(t)

                    }

                    override fun onError(e: Throwable) {
                        viewRef.get()?.showLoadError()
                    }

                    override fun onStart() {
                        viewRef.get()?.showLoading()
                    }
                }),typeId,product,pageOffset,searchKeyWord,categoryId,typeRangeId,placeId,wineryId,sortValue,
                regionsValue,wineryValue
                ,locationValue,sortKeyword,sortValueString,brandValue

        )
    }


    /**
     * 加载 可选级别，价格带，产地
     */
    fun loadFilterOptions(ctx: Context,typeID:Int,templist:List<AllCategory>?,
                          filterCategory:String,filterType:String,filterPlace:String?,
                          filterPrice:String?,filterWinery:String?,filterVariety:String?) {
        // The list is built inside doAsync off the main thread, and only the uiThread block
        // further down touches the view.
        doAsync {

            val categories = ArrayList<AllCategory>()
            // This "all" row is placed at index 0 for typeID 2 and for the templist branch, but
            // never for typeID -1.
            val allOption=Category(ctx.getString(R.string.all)," ",null,0,"  ")

            //数据按类别 分
            if (typeID == -1) {
                //修改顶层 栏目
                categories.add(Category(ctx.getString(R.string.all_category)," ",-1,0,filterCategory))

                //进行了 细化搜索
                if (filterCategory!=ctx.getString(R.string.all)){
                    //类型
                    categories.add(Category(ctx.getString(R.string.type)," ",-2,0,filterType))
                    //价格
                    categories.add(Category(ctx.getString(R.string.price)," ",-3,0,filterPrice!!))
                }
                //进行葡萄酒 顶层拆出 地区 酒庄 品种

                if (filterCategory == ctx.getString(R.string.grape_wine)) {
                    // The same row shape is used with ids -4 to -6. When filterCategory is the
                    // grape wine text, and that text differs from the "all" text, the list holds
                    // six rows with ids -1, -2, -3, -4, -5, -6. The `!!` calls throw if
                    // filterPrice, filterPlace, filterWinery or filterVariety is null on this
                    // path.
                    categories.add(Category(ctx.getString(R.string.place)," ",-4,0,filterPlace!!))
                    categories.add(Category(ctx.getString(R.string.winery)," ",-5,0,filterWinery!!))
                    categories.add(Category(ctx.getString(R.string.variety)," ",-6,0,filterVariety!!))
                }

            } else if (typeID == 2) {
                // Each band pairs a label with a "low-high" string as its second argument. Once
                // the "all" row is prepended below, this branch always yields six rows with "all"
                // first.
                categories.add(Category("1-99元", "1-99", 0, 0,""))
                categories.add(Category("100-299元", "100-299", 0, 0,""))
                categories.add(Category("300-599元", "300-599", 0, 0,""))
                categories.add(Category("600-999元", "600-999", 0, 0,""))
                categories.add(Category("1000元以上", "1000-99999999", 0, 0,""))

                categories.add(0, allOption)
            } else {
                // For any typeID other than -1 and 2, templist must be non-null or `!!` throws. An
                // empty templist yields a list holding only the "all" row.
                categories.addAll(templist!!)

                categories.add(0, allOption)
            }

            uiThread {

                // The finished list is handed over once, whole, on the UI thread; if viewRef has
                // been cleared, nothing is shown.
                viewRef.get()?.showAllCategories(categories)
            }
        }
    }
}
