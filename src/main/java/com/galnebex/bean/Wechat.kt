/*
 * Payment request fields as nullable strings, all defaulting to null, so Gson can fill any subset
 * from JSON.
 */
package com.galnebex.bean

import com.google.gson.annotations.SerializedName

data class Wechat(
        var appid: String?=null,
        var timestamp: String?=null,
        var noncestr: String?=null,
        @SerializedName("package") var packageX: String?=null,
        var sign: String?=null,
        var partnerid: String?=null,
        var prepayid: String?=null
)
