/*
 * An entry with id and image that also tracks ISelectable selection.
 */
package com.galnebex.bean

import com.heaven7.adapter.ISelectable

data class OneKey(var onekey :String? = null,var onekey_id :Int = 0,var img: String? = null): ISelectable {
    /**
     * Kept out of the constructor, so it never affects equality or copies.
     */
    private var selected: Boolean = false
    override fun setSelected(selected: Boolean) { this.selected = selected }
    override fun isSelected(): Boolean = selected
}
