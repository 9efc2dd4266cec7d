/*
 * Selectable AllCategory entry whose title and ID come from chateau and chateau_id.
 */
package com.galnebex.bean

import com.heaven7.adapter.ISelectable

data class Chateau(
        var chateau: String,
        var chateau_id: Int,
        override var choiceStr: String
) : ISelectable, AllCategory {
    /**
     * Kept outside the constructor, so equality and copies ignore selection; it starts false.
     */
    private var selected: Boolean = false

    /**
     * Calling getAnyThing on this type throws UnsupportedOperationException, so generic
     * AllCategory code must not call it here.
     */
    override fun getAnyThing(): String = throw UnsupportedOperationException("not implemented")

    override fun getTitle(): String = this.chateau

    override fun getID(): Int = this.chateau_id

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun isSelected(): Boolean = this.selected
}
