/*
 * Pairs a content string with an image string and tracks a selection flag for the ISelectable
 * adapter contract.
 */
package com.galnebex.bean

import com.heaven7.adapter.ISelectable

data class WineHand(var content: String, var img: String) : ISelectable {

    /**
     * Because this flag is declared outside the constructor, equals, hashCode and copy ignore it.
     */
    private var selected: Boolean = false
    override fun setSelected(selected: Boolean) { this.selected = selected }
    override fun isSelected(): Boolean = selected
}
