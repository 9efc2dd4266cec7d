/*
 * Holds one order's parsed details plus its item list, whose entries carry a selection flag for
 * list adapters.
 */
package com.galnebex.bean

import com.google.gson.annotations.SerializedName
import com.heaven7.adapter.ISelectable

/**
 * Only shopName and shopAddress read capitalized JSON keys; those two and tel are typed Any?, so
 * callers must check their runtime type.
 */
data class OrderDetail(
        var payment: String,
        var status: String,
        var shipping: String,
        var yf: String,
        var wuliu: String?,
        var wuliuno: String?,
        var ztdate: String?,
        var zttime: String?,
        @SerializedName("ShopName") var shopName: Any?,
        var tel: Any?,
        @SerializedName("ShopAddress") var shopAddress: Any?,
        var name: String?,
        var mobile: String?,
        var address: String?,
        var postcode: String?,
        var scount: Int,
        var indate: String,
        var ye: String?,
        var fbtype: String?,
        var fbname: String?,
        var fbcompany: String?,
        var fbno: String?,
        var fbmobile: String?,
        var fbemail: String?,
        var paymentlist: List<Payment>?,
        var ztno: String? = null,
        var list: List<ListBean>?
) {


    data class ListBean(
             @SerializedName("WareName") var wareName: String,
             var rle: String,
             var qty: Int,
             var price: Int,
             var count: Int,
             var img: String,
             var wares_status: Int
            ):ISelectable {
        /**
         * Adapters toggle the item's flag through these ISelectable overrides.
         */
        override fun setSelected(isSelected: Boolean) {
            this.selected = isSelected
        }
        override fun isSelected() = selected
        /**
         * Being outside the constructor, it is ignored by data-class equals, hashCode, toString
         * and copy; copies start false.
         */
        private var selected :Boolean = false
    }

}
