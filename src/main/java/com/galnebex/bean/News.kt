/*
 * A news item that also stores a selection flag for ISelectable.
 */
package com.galnebex.bean

import com.heaven7.adapter.ISelectable

data class News(
        val subject :String? = null ,
        val indate: String?= null ,
        val news_id:Int = 0 ,
        val content :String? = null,
        val img :String? = null
): ISelectable {
    /**
     * Declared in the body, so equals, hashCode, copy and toString ignore it.
     */
    private var selected: Boolean = false
    override fun setSelected(selected: Boolean) { this.selected = selected }
    override fun isSelected(): Boolean = selected
}
