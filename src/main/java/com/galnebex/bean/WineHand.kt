package com.galnebex.bean

import com.heaven7.adapter.f

data class WineHand(var content: String, var img: String) : f {

    /**
     * This is declared in the body, so equals, hashCode and copy ignore it and it starts false.
     */
    override var isSelected: Boolean = false
}
