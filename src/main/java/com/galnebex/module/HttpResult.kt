package com.galnebex.module

// 返回值
data class HttpResult<T> (
        var total: Int,
        var list: T
)
