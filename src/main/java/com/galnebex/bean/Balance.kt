package com.galnebex.bean

//我的余额
data class Balance(var ye: String? = null,   //预存款余额
                   var hl: String? = null,   //预存货款余额
                   var cz: String? = null,   //充值支付
                   var zf: String? = null,   //在线支付
                   var ktx: String? = null)  //可提现预存金额
