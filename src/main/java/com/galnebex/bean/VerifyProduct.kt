package com.galnebex.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 产品审核
 */
data class VerifyProduct(
        var yc: String? = null,
        var ycm: String? = null,
        @SerializedName("WareID") var wareID: Int = 0,
        @SerializedName("WareName") var wareName: String? = null,
        var img: String? = null,
        var nfen: String? = null,
        var rle: String? = null,
        var winetype: String? = null,
        @SerializedName("ShopName") var shopName: String? = null,
        var place: String? = null,
        //庄主
        var chateau: Any? = null
) : Serializable
