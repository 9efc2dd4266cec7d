/*
 * Holds six nullable string values for the personal centre, all defaulting to null.
 */
package com.galnebex.bean

data class PersonCenter(
        var fx: String? = null,
        var acount: String? = null,
        var gr: String? = null,
        var yd: String? = null,
        var xf: String? = null,
        var hlcount: String? = null
)
