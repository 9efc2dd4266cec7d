/*
 * Holds one product's details as read from JSON by Gson, with a nested list of image entries; only
 * the three annotated keys are renamed, so every other property name must match its JSON key
 * exactly.
 */
package com.galnebex.bean

import com.google.gson.annotations.SerializedName

data class ProductDetail(
        @SerializedName("WareID") var wareID:Int,
        @SerializedName("WareName") var wareName:String,
        @SerializedName("WareName_en") var wareName_en:String,
        var qty:Int,
        var price:Int,
        var scprice:Int,
        var haoping:String,
        var nfen:String,
        var rle:String,
        var winetype_id:String,
        var cfunit:String,
        var place_id:String,
        var chateau_id:String,
        var saleqty:Int,
        var pingle:String,
        var sz:Int,
        var bj:Int,
        var pcontent:String?,
        var pcontentimg:String?,
        var hj1:String?,
        var hj2:String?,
        var bz:String?,
        var flag:String?,
        var img:List<ImgBean>
){
    /**
     * One entry of the product's img list, whose fields map to JSON keys by name.
     */
    data class ImgBean(
            var img:String,
            var imgname:String
    )
}
