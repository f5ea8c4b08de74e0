/*
 * Stand-in for the radio's web API, which can't be had here: a small HTTP server on 127.0.0.1 (a
 * free port) that serves a sample radio's documents from the files in data/. In text documents
 * "{{base}}" becomes the server's own address, so every URL in them points back at it. start()
 * also points the app at it through the API's base-URL setting.
 */
package radioapi

import com.sun.net.httpserver.HttpServer

import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

import net.zalmeza.radiolady.api.API

class RadioApiServer(private val root: File = File("stubs/radioapi/data")) {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val baseURL: String
        get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            val file = File(root, exchange.requestURI.path.removePrefix("/"))
            val body = when {
                !file.isFile -> null
                file.extension in TEXT -> file.readText().replace("{{base}}", baseURL).toByteArray()
                else -> file.readBytes()
            }
            exchange.responseHeaders.add("Content-Type", TYPES[file.extension] ?: "application/octet-stream")
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
    }

    fun start(): RadioApiServer {
        server.start()
        System.setProperty(API.BASE_URL_PROPERTY, baseURL)
        return this
    }

    fun stop() {
        server.stop(0)
    }

    companion object {
        private val TEXT = setOf("json", "php", "html", "m3u8")
        private val TYPES = mapOf(
            "json" to "application/json", "php" to "application/json", "html" to "text/html",
            "m3u8" to "application/vnd.apple.mpegurl", "png" to "image/png", "wav" to "audio/wav"
        )
    }
}
