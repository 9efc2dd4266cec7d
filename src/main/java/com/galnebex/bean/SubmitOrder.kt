package com.galnebex.bean

data class SubmitOrder(
    var orderno: String?,
    var WareName: Any?,
    var scount: Int = 0,
    var payment: String?,
    var msg: String?
)
