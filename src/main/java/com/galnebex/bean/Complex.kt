/*
 * Holds two optional product lists, and either one may be null rather than empty.
 */
package com.galnebex.bean

data class Complex(
        var limitedList: List<Product>?,
        var salesList: List<Product>?
)
