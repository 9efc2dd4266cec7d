/*
 * Category record filled by Gson, where the DeptName and DeptID JSON keys map to deptName and
 * deptID; it serves both as a selectable list item and as an AllCategory entry.
 */
package com.galnebex.bean

import com.google.gson.annotations.SerializedName
import com.heaven7.adapter.ISelectable
import java.io.Serializable

/**分类相关bean*/
data class Category(
        @SerializedName("DeptName") var deptName: String,
        var img: String,
        @SerializedName("DeptID") var deptID: Int?,
        var num: Int = 0,
        override var choiceStr: String
) : ISelectable, AllCategory, Serializable {
    /**
     * The selection flag is not a constructor property, so equals, hashCode, copy and toString
     * ignore it; it starts false.
     */
    private var selected: Boolean = false

    /**
     * For this type, the AllCategory anything value is the image string.
     */
    override fun getAnyThing(): String = this.img

    override fun getTitle(): String = this.deptName

    /**
     * May return null, since deptID is nullable.
     */
    override fun getID(): Int? = this.deptID

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun isSelected(): Boolean = this.selected
}
