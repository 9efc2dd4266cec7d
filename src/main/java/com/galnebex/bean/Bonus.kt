/*
 * Holds three mutable values, each defaulting to null or zero when omitted.
 */
package com.galnebex.bean

data class Bonus(
    var msg: String? = null,
    var fh: Float = 0f,
    var see: Int = 0
)
