/*
 * Holds an area number, which may be null, and an area name, with a selection flag.
 */
package com.galnebex.bean

import com.heaven7.adapter.ISelectable

data class City(
        var areano: Int?,
        var areaname: String
) : ISelectable {
    /**
     * Not a constructor property, so equality ignores selection state.
     */
    private var selected: Boolean = false

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun isSelected(): Boolean = this.selected
}
