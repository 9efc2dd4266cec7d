package com.galnebex

/**
 * Values shared by several screens.
 */
object Constant {
    /** DES key of the account and password kept for auto-login ("myA"/"myP"). */
    const val DES_KEY = "YOUR_DES_KEY"
}
