package com.galnebex.bean

import com.heaven7.adapter.ISelectable

/**
 * 首页广告: an image that opens the product wareid (0 opens nothing).
 */
data class HomeAD(var title: String?,
                  var imgname: String?,
                  var img: String?,
                  var wareid: Int = 0
) : ISelectable {
    private var selected: Boolean = false

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun isSelected(): Boolean = selected
}
