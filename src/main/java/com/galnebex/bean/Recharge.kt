/*
 * Holds one recharge record and a selection flag, so adapter code can mark and query items through
 * ISelectable.
 */
package com.galnebex.bean

import com.heaven7.adapter.ISelectable

data class Recharge(var cash_id: Int = 0,
                    var subject: String?,
                    var total: String?,
                    var payment: String?,
                    var msg: String?,
                    var cash: Int = 0,
                    var indate: String?,
                    var status: String?
) : ISelectable {

    /**
     * Declared in the class body, so selection is left out of equals, hashCode, copy and toString.
     */
    private var selected: Boolean = false

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun isSelected(): Boolean = selected
}
