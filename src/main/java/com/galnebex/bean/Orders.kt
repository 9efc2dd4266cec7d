/*
 * Models an order and its product lines for lists; both levels implement ISelectable, so an
 * adapter can set and read a selection flag on each item.
 */
package com.galnebex.bean

import com.google.gson.annotations.SerializedName
import com.heaven7.adapter.ISelectable

data class Orders(var orderno :String?,
                  var indate:String?,
                  var acount:Int,
                  var status:Int,
                  var shipping:String,
                  var prolist:List<ProlistBean>?

) : ISelectable {
    /**
     * Declared in the body rather than the constructor, so selection is left out of equals,
     * hashCode, copy and toString, and it starts false.
     */
    private var selected: Boolean=false

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun isSelected(): Boolean = selected

    /**
     * Only wareName is renamed for JSON; Gson matches every other key to the property name as
     * written.
     */
    data class ProlistBean(
            @SerializedName("WareName") var wareName :String?,
            var qty:Int,
            var price:Int,
            var count:Int,
            var img: String?,
            var wares_status:Int=0):ISelectable{
        private var selected: Boolean=false

        override fun setSelected(selected: Boolean) {
            this.selected = selected
        }

        override fun isSelected(): Boolean = selected

    }

}
