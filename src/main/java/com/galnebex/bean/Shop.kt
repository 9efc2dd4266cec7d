package com.galnebex.bean

import java.io.Serializable

/**
 * Implements Serializable, so any property added here must be serializable too.
 */
data class Shop(var ShopName: String?,
                var ShopID: Int,
                var ShopAddress: String?,
                var tel: String?,
                var date: String?,
                var time: String?,
                var receiver: String?,
                var phone: String
) : Serializable
