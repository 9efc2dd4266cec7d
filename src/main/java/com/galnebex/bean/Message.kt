/*
 * Holds message text plus an optional result and session id; only msg is required.
 */
package com.galnebex.bean

data class Message(var msg :String,var result :String? = null,var sessionid :String? = null )
