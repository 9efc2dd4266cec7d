/*
 * Pairs a choice label and its id with a selection flag for selectable lists.
 */
package com.galnebex.bean

import com.heaven7.adapter.ISelectable

data class ChoiceCategory(
        var choice: String,
        var choice_id: Int
) : ISelectable {
    /**
     * Starts false and stays out of equality and copies.
     */
    private var selected: Boolean = false

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun isSelected(): Boolean  = this.selected
}
