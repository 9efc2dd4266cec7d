package com.galnebex.bean

import com.heaven7.adapter.f

/**
 * 所有分类列表
 */
interface AllCategory : f {
    fun getAnyThing(): String?
    fun getID(): Int?
    fun getTitle(): String
    /**
     * Implementations must expose a settable property, not only a getter.
     */
    var choiceStr : String
}
