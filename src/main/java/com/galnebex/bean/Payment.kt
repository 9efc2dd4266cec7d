/*
 * Holds one payment option's name and id, both with defaults.
 */
package com.galnebex.bean

data class Payment(
        var payment: String? = null,
        var payment_id: Int = 0
)
