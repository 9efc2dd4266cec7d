package com.galnebex.bean

import com.google.gson.annotations.SerializedName

/**
 * No defaults, so every argument must be passed; nullable city fields can hold null instead of 0.
 */
data class PersonInfo(
        var account: String?,
        @SerializedName("MemberName") var memberName: String?,
        var nickname: String?,
        @SerializedName("MemberSex") var memberSex: String?,
        @SerializedName("EMail") var eMail: String?,
        @SerializedName("MemberMobile") var memberMobile: String?,
        @SerializedName("TelePhone") var telePhone: String?,
        var city: Int?,
        var city2: Int?,
        var city3: Int?,
        var address: String?,
        var postcode: String?,
        var img: String?
)
