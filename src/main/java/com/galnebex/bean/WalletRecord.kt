/*
 * Holds one wallet entry's date, credit, debit, memo and order number, and keeps a selection flag
 * for the ISelectable interface.
 */
package com.galnebex.bean

import com.heaven7.adapter.ISelectable

data class WalletRecord(
        var edate: String? = null,
        var h_credit: String? = "0",
        var h_debit: String? = "0",
        var h_memo: String? = null,
        var orderno: String? = null
) : ISelectable {
    /**
     * Declared outside the constructor, so equals, hashCode, toString and copy ignore the
     * selection state.
     */
    private var selected = false
    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun isSelected(): Boolean = selected

}
