package com.galnebex.bean

import com.heaven7.adapter.f

data class OneKey(var onekey :String? = null,var onekey_id :Int = 0,var img: String? = null): f {
    /**
     * Kept out of the constructor: selection never affects equality, and copy resets it to false.
     */
    override var isSelected: Boolean = false
}
