package com.galnebex.bean

import com.heaven7.adapter.f

data class News(
        val subject :String? = null ,
        val indate: String?= null ,
        val news_id:Int = 0 ,
        val content :String? = null,
        val img :String? = null
): f {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore selection; copies
     * start unselected.
     */
    override var isSelected: Boolean = false
}
