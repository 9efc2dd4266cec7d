package com.galnebex.bean

/**
 * No defaults, so every argument must be passed; nullable city fields can hold null instead of 0.
 */
data class PersonInfo(
        var account: String?,
        var MemberName: String?,
        var nickname: String?,
        var MemberSex: String?,
        var EMail: String?,
        var MemberMobile: String?,
        var TelePhone: String?,
        var city: Int?,
        var city2: Int?,
        var city3: Int?,
        var address: String?,
        var postcode: String?,
        var img: String?
)
