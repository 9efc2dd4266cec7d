/*
 * Holds one product record that Gson can fill from JSON, with three ware fields read under their
 * SerializedName keys and the rest under their own names. It also carries a selection flag for
 * list adapters and can be passed whole through Java serialization.
 */
package com.galnebex.bean

import com.google.gson.annotations.SerializedName
import com.heaven7.adapter.ISelectable
import java.io.Serializable

/**
 * Only hj1, hj2 and flag are nullable here, but Gson can still leave other String fields null when
 * their keys are missing.
 */
data class Product(@SerializedName("WareID") var wareID: Int,
                   @SerializedName("WareName") var wareName: String,
                   @SerializedName("WareName_en") var wareName_en: String,
                   var qty: Int,
                   var price: Int,
                   var scprice: Int,
                   var haoping: String,
                   var saleqty: Int,
                   var pingle: String,
                   var img: String,
                   var order_id: Int,
                   var nfen: String,
                   var rle: String,
                   var winetype_id: String,
                   var cfunit: String,
                   var place_id: String,
                   var place: String,
                   var chateau: String,
                   var chateau_id: Int,
                   var kcqty: Int,
                   var hj1: String?,
                   var hj2: String?,
                   var flag:String?
) : ISelectable,Serializable{
    /**
     * Kept outside equals, hashCode and copy, but still written by Java serialization.
     */
    private var selected: Boolean = false

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun isSelected(): Boolean {
        return selected
    }
}
