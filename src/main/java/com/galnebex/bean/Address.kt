/*
 * Holds one address as a data class whose fields are all nullable except mr, and implements
 * ISelectable so a list adapter can mark it, and Serializable so Java serialization can write it
 * out.
 */
package com.galnebex.bean

import com.heaven7.adapter.ISelectable
import java.io.Serializable

/**
 * 地址
 */
data class Address(var myaddress_id: Int? = 0,
                   var sname: String? = null,
                   var smobile: String? = null,
                   var scity: Int? = null,
                   var scityname: String? = null,
                   var scity2: Int? = null,
                   var scityname2: String? = null,
                   var scity3: Int? = null,
                   var scityname3: String? = null,
                   var saddress: String? = null,
                   var spostcode: String? = null,
                   var remarks: String? = null,
                   var mr: Int = 0
) : ISelectable, Serializable {
    /**
     * Declared in the body, not the constructor, so selection is left out of equals, hashCode,
     * copy and toString, and a copy starts unselected.
     */
    private var selected: Boolean = false

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun isSelected(): Boolean = selected
}
