// Stands in for the shop backend (the PHP service under https://www.shop.example/appjson/ that
// module/GalnebexApi.kt calls, which cannot be had here): the HTTP side. It serves Shop's answers
// under /appjson/ on 127.0.0.1, plus generated solid-colour PNGs for every image URL it hands out
// (also under /upload/, the app's folder of uploaded images)
// and a small package for the update URL (sent chunked, with no length, when its query has
// chunked). Answers name their images "{base}...", which becomes this server's own
// http://host:port/appjson/.
package com.galnebex.server

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import javax.imageio.ImageIO

object ShopServer {
    private var server: HttpServer? = null
    private val gson = GsonBuilder().disableHtmlEscaping().create()

    /** The store of the running server, fresh from shop.json at each start. */
    @Volatile var shop: Shop? = null
        private set

    /**
     * Starts the server on 127.0.0.1:[port] (0 = a free port) and returns the bound port. The app
     * then uses http://127.0.0.1:PORT/appjson/ as its base URL. A running server is stopped first.
     */
    @JvmStatic @JvmOverloads
    @Synchronized fun start(port: Int = 0): Int {
        stop()
        val store = Shop(gson.fromJson(dataFile().readText(), Data::class.java))
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/appjson/") { handle(store, it) }
        http.createContext("/upload/") { handle(store, it) }
        http.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "shop-server").apply { isDaemon = true } }
        http.start()
        server = http
        shop = store
        return http.address.port
    }

    @JvmStatic @Synchronized fun stop() {
        server?.stop(0)
        server = null
    }

    /** The last code or password the SMS gateway sent to [mobile]: what the user reads on the phone. */
    @JvmStatic fun lastSms(mobile: String): String? = shop?.let { synchronized(it) { it.sms[mobile] } }

    /** Usage: ShopServer [port]; with no port (or 0) a free one is taken and printed. */
    @JvmStatic fun main(args: Array<String>) {
        val port = start(args.firstOrNull()?.toInt() ?: 0)
        println("Shop backend replacement: http://127.0.0.1:$port/appjson/")
    }

    /** shop.json: the system property shop.data, else stubs/server/shop.json under the working directory. */
    private fun dataFile() = File(System.getProperty("shop.data") ?: "stubs/server/shop.json").takeIf { it.isFile }
        ?: error("shop.json not found: run from the project folder or set -Dshop.data=<path>")

    private fun handle(store: Shop, ex: HttpExchange) {
        try {
            val path = ex.requestURI.rawPath.removePrefix("/appjson/")
            val query = Query((ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            })
            val base = "http://" + (ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:${ex.localAddress.port}") + "/appjson/"
            val answer = if (path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".apk")) null else synchronized(store) { store.answer(path, query) }
            when {
                path.endsWith(".png") || path.endsWith(".jpg") -> send(ex, 200, "image/png", png(path))
                path.endsWith(".apk") -> send(ex, 200, "application/vnd.android.package-archive", ByteArray(64 * 1024) { (it % 251).toByte() }, query.s("chunked") == null)
                answer == null -> send(ex, 404, "application/json; charset=utf-8", """{"error":1,"msg":"no such endpoint: $path"}""".toByteArray())
                answer is String -> send(ex, 200, (if (path.endsWith(".html")) "text/html" else "text/plain") + "; charset=utf-8", answer.toByteArray())
                else -> send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).replace("{base}", base).toByteArray())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            send(ex, 500, "text/plain; charset=utf-8", e.toString().toByteArray())
        } finally {
            ex.close()
        }
    }

    /** Unless [sized], the body goes chunked, with no content length. */
    private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray, sized: Boolean = true) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (sized) body.size.toLong() else 0)
        ex.responseBody.write(body)
    }

    private val images = HashMap<String, ByteArray>()

    /** A 64x64 PNG of one colour chosen from the name, so that different images look different. */
    @Synchronized private fun png(name: String) = images.getOrPut(name) {
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color.getHSBColor((name.hashCode() and 0xffff) / 65536f, 0.55f, 0.85f)
        g.fillRect(0, 0, 64, 64)
        g.dispose()
        ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }
}
