/*
 * Bundles a resource id, a title and an arbitrary non-null payload with a selection flag.
 */
package com.galnebex.bean

import com.heaven7.adapter.ISelectable

data class CommonData(
        var resID: Int,
        var title: String,
        var anything: Any
) : ISelectable {
    /**
     * Defaults to false, and equality and copies ignore it.
     */
    private var selected: Boolean = false

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun isSelected(): Boolean = this.selected
}
