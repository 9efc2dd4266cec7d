/*
 * Pairs a quantity with a status, made Serializable for Java serialization.
 */
package com.galnebex.bean

import java.io.Serializable

data class Quantity(
    var qty:Int,
    var status:Int
):Serializable
