package com.galnebex.base

/**
 * Desc:     View 基类
 */

interface BaseView<in T> {
    /**
     * T is contravariant, so a BaseView<Any> can stand where a BaseView of a narrower type is
     * expected.
     */
    fun onSuccess()
    fun onError()
    fun onFinish()
}
