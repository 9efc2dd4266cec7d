package com.galnebex.bean

/**
 * 更新APP实体类
 */
data class Version(
        var version: String? = null,
        var versioncode: Int = 0,
        var url: String? = null,
        var ad_link: String? = null,
        var ad_time: Int = 0,
        var ad_wareid: Int = 0,
        var description: String? = null)
