/*
 * Holds a member profile parsed by Gson, which maps capitalised JSON keys such as MemberName and
 * EMail onto camel-case properties; every field, including the three city ints, is nullable.
 */
package com.galnebex.bean

import com.google.gson.annotations.SerializedName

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
) {
    // Method forms of the properties, for the screen that reads them so.
    @JvmName("accountValue") fun getAccount() = account
    /**
     * Each property already compiles to a getX method on the JVM, so JvmName gives these a
     * separate name, and Java calls them as nicknameValue() and so on.
     */
    @JvmName("nicknameValue") fun getNickname() = nickname
    @JvmName("memberSexValue") fun getMemberSex() = memberSex
    @JvmName("eMailValue") fun getEMail() = eMail
    @JvmName("memberMobileValue") fun getMemberMobile() = memberMobile
    @JvmName("imgValue") fun getImg() = img
}
