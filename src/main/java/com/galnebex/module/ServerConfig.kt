package com.galnebex.module

import java.net.URI

/**
 * The backend's address. The system property "galnebex.baseUrl" (e.g. http://127.0.0.1:8080/appjson/)
 * points the app at another server; every URL of the backend is read from here.
 */
object ServerConfig {

    private const val BASE_URL_PROPERTY = "galnebex.baseUrl"

    /** The appjson/ folder every GalnebexApi path is relative to. */
    val baseUrl: String
        get() = System.getProperty(BASE_URL_PROPERTY) ?: "https://www.shop.example/appjson/"

    /** The folder of uploaded images, beside appjson/. */
    val uploadUrl: String
        get() = System.getProperty(BASE_URL_PROPERTY)?.let { URI(it).resolve("../upload/").toString() }
                ?: "http://www.shop.example/upload/"
}
