/*
 * Callback for the category screens: besides the loading pair and a single error hook, it receives
 * the category list, one complex category and that category's content.
 */
package com.galnebex.callback

import com.galnebex.bean.Category
import com.galnebex.bean.ComplexCategory
import com.galnebex.bean.ComplexCategoryContent

/**
 * 分类 (CategoryPresenter).
 */
interface CategoryView {

    interface ComplexCategoryCallback {
        fun showLoading()
        fun hideLoading()
        fun showError()
        fun showCategories(list: List<Category>)
        fun showComplexCategoryContent(complexCategoryContent: ComplexCategoryContent)
        fun showComplexCategory(complexCategory: ComplexCategory)
    }
}
