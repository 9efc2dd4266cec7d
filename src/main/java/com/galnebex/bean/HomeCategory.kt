package com.galnebex.bean

import com.heaven7.adapter.ISelectable

/**
 * 首页分类栏目: zd names the target ("DeptID", "onekey", else a product type) and zdvalue its value.
 */
data class HomeCategory(var name: String,
                        var img: String,
                        var zd: String?,
                        var zdvalue: String,
                        var num: Int = 0
) : ISelectable {
    private var selected: Boolean = false

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun isSelected(): Boolean = selected
}
