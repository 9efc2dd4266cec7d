/*
 * Gson-mapped order data; wareName is Any, so its JSON type is not fixed.
 */
package com.galnebex.bean

import com.google.gson.annotations.SerializedName

data class SubmitOrder(
    var orderno: String?,
    @SerializedName("WareName") var wareName: Any?,
    var scount: Int = 0,
    var payment: String?,
    var msg: String?
)
