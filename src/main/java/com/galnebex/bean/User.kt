/*
 * Holds one user's status, account, names, class and image fields as a mutable data class.
 */
package com.galnebex.bean

data class User(
        var status: Int,
        var maccount2: String,
        var MemberID2: Int,
        var mname2: String,
        var nickname2: String,
        var class2: Int,
        var gqhy2: Int,
        var img: String
) {
    /**
     * The JvmName rename stops this from clashing on the JVM with the getClass2 getter that the
     * class2 property already generates.
     */
    @JvmName("class2Value") fun getClass2() = class2
}
