package com.galnebex.bean

import com.heaven7.adapter.f

data class WineType(
        var winetype:String,
        var winetype_id:Int,
        override var choiceStr: String) : f, AllCategory {
    /**
     * This is outside the constructor, so selection state never affects equality or copies.
     */
    override var isSelected: Boolean=false

    override fun getAnyThing(): String? {
        throw UnsupportedOperationException("not implemented")
    }

    override fun getTitle(): String =winetype


    override fun getID(): Int=  winetype_id
}
