/*
 * Groups delivery address fields, balance, payment options and product rows into one data class.
 * The nested ProBean rows carry a mutable selection flag through ISelectable so adapters can mark
 * them, and ZtshopidBean pairs an id with a name.
 */
package com.galnebex.bean

import com.google.gson.annotations.SerializedName
import com.heaven7.adapter.ISelectable

/** 配送详情包装类 */
data class DeliveryDetail(
        var city: String?,            //市级
        var cityname: String?,        //市名
        var city2: String?,           //区级
        var cityname2: String?,       //区名
       var city3: String?,          //县级
        var cityname3: String?,
        var ps: Int,
        var yf: String?,
        var shipping: String?,
        var mobile: String?,
        var address: String?,
        var postcode: String?,
        var subject: String?,
        var pro: List<ProBean>?,
        var ye: String?,             //余额
        var payment: List<Payment>?,
        var ztshopid: List<ZtshopidBean>?) {

    /**
     * Gson reads the JSON keys WareID and WareName into wareID and wareName; the other properties
     * map by their own names.
     */
    data class ProBean(
        @SerializedName("WareID") var wareID: Int,
        var order_id: Int,
        var img: String?,
        @SerializedName("WareName") var wareName: String?,
        var price: Int,
        var qty: Int,
    ): ISelectable {
        // Selection state for the adapter; not part of equals/hashCode/toString
        private var selected: Boolean = false

        /**
         * Only overwrites the flag, so repeated calls with the same value change nothing.
         */
        override fun setSelected(selected: Boolean) {
            this.selected = selected
        }

        override fun isSelected(): Boolean = selected
    }
    data class ZtshopidBean(var ztshopid: Int, var ztname: String?)
}
