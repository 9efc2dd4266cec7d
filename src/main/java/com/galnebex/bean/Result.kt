/*
 * Carries one nullable url; equality compares only that url.
 */
package com.galnebex.bean

data class Result(val url: String?)
