/*
 * Holds one recommended member as parsed by Gson, plus a selection flag exposed through
 * ISelectable.
 */
package com.galnebex.bean

import com.google.gson.annotations.SerializedName
import com.heaven7.adapter.ISelectable

data class RecommendMember(var account: String? = null,
                           @SerializedName("MemberName") var memberName: String? = null,
                           @SerializedName("class") var classX: String? = null,
                           var opdt: String? = null
) : ISelectable {
    /**
     * Body property, so selection never affects equals or copy.
     */
    private var selected: Boolean = false

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun isSelected(): Boolean = selected
}
