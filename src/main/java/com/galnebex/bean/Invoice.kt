/*
 * Holds invoice request fields in a mutable data class where every field is nullable.
 */
package com.galnebex.bean

import java.io.Serializable

/**
 * Implements Serializable so a whole instance can pass through Java serialization.
 */
data class Invoice(var invoiceType: Int? = null,
                   var invoiceTitle: String? = null,
                   var  invoiceCompany :String? = null,//发票单位
                   var  invoiceDetail:String? = null,//发票明细
                   var   invoiceNo:String? = null,
                   var   invoiceEmail :String? = null,//邮箱
                   var   invoicePhone:String? = null): Serializable
