/*
 * Lets any category type be listed and selected through one shared contract.
 */
package com.galnebex.bean

import com.heaven7.adapter.ISelectable

/**
 * 所有分类列表
 */
interface AllCategory : ISelectable {
    fun getAnyThing(): String?
    fun getID(): Int?
    fun getTitle(): String
    var choiceStr : String
}
