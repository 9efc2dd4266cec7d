/*
 * Describes a wine type by name and numeric id, exposes them as the title and ID required by
 * AllCategory, and keeps a selection flag for ISelectable.
 */
package com.galnebex.bean

import com.heaven7.adapter.ISelectable

data class WineType(
        var winetype:String,
        var winetype_id:Int,
        override var choiceStr: String) : ISelectable, AllCategory {
    /**
     * Because this flag is declared outside the constructor, two WineTypes with the same fields
     * stay equal whatever their selection.
     */
    private var selected: Boolean = false
    override fun setSelected(selected: Boolean) { this.selected = selected }
    override fun isSelected(): Boolean = selected

    override fun getAnyThing(): String? {
        throw UnsupportedOperationException("not implemented")
    }

    override fun getTitle(): String =winetype


    override fun getID(): Int=  winetype_id
}
