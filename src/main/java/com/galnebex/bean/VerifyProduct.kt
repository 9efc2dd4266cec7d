package com.galnebex.bean

import java.io.Serializable

/**
 * 产品审核
 */
data class VerifyProduct(
        var yc: String? = null,
        var ycm: String? = null,
        var WareID: Int = 0,
        var WareName: String? = null,
        var img: String? = null,
        var nfen: String? = null,
        var rle: String? = null,
        var winetype: String? = null,
        var ShopName: String? = null,
        var place: String? = null,
        //庄主
        var chateau: Any? = null
) : Serializable
