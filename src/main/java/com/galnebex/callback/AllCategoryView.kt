/*
 * Callback through which product search and filtering return product lists and the full category
 * list, plus loading state and load errors.
 */
package com.galnebex.callback

import com.galnebex.bean.AllCategory
import com.galnebex.bean.Product

/**
 * 商品搜索及筛选 (ProductFilterPresenter).
 */
interface AllCategoryView {

    interface AllCategoryCallback {
        fun showLoading()
        fun hideLoading()
        fun showLoadError()
        fun showProducts(list: List<Product>)
        fun showAllCategories(list: List<AllCategory>)
    }
}
