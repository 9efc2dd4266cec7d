/*
 * Holds one comment record where nickname, img and content may be null, indate is required and pf
 * defaults to zero.
 */
package com.galnebex.bean

import com.heaven7.adapter.ISelectable

data class Comment(
        var nickname: String?,
        var img: String?,
        var pf: Int = 0,
        var content: String?,
        var indate: String
) : ISelectable {
    /**
     * Selection stays out of data equality and starts unselected.
     */
    private var selected: Boolean = false

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun isSelected(): Boolean = this.selected
}
