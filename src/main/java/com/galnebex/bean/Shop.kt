/*
 * Holds shop and pickup details, and implements Serializable so instances can go through Java
 * serialization.
 */
package com.galnebex.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Shop(@SerializedName("ShopName") var shopName: String?,
                @SerializedName("ShopID") var shopID: Int,
                @SerializedName("ShopAddress") var shopAddress: String?,
                var tel: String?,
                var date: String?,
                var time: String?,
                var receiver: String?,
                var phone: String
) : Serializable
