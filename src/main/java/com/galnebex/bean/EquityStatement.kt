package com.galnebex.bean

import com.heaven7.adapter.ISelectable

/**
 * 权益流水 (equity statement): one entry of gqhy_list.php, or the detail from gqhy_edit.php.
 */
data class EquityStatement(var subject: String?,
                           var indate: String?,
                           var news_id: Int?,
                           var img: String?
) : ISelectable {
    private var selected: Boolean = false

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun isSelected(): Boolean = selected
}
