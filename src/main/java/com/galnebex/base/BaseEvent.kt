/*
 * Event with a message code, optional payload and two integer arguments.
 */
package com.galnebex.base

data class BaseEvent(
        val msgWhat: Int,
        val obj: Any?,
        val arg1: Int? = 0,
        val arg2: Int? = 0
)
