/*
 * Stand-in for the radio's web API, which can't be had here: a small HTTP server on 127.0.0.1 (a
 * free port) that serves a sample radio's documents from the files in data/. In text documents
 * "{{base}}" becomes the server's own address, so every URL in them points back at it. A WAV file
 * under live/ is sent as an endless live stream, its sound repeated for as long as the listener
 * reads. tv/live.mp3, the live TV playlist's segment, is silent MPEG audio made here. start() also
 * points the app at it through the API's base-URL setting.
 */
package radioapi

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.Executors

import net.zalmeza.radiolady.api.API

class RadioApiServer(private val root: File = File("stubs/radioapi/data")) {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val baseURL: String
        get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        server.createContext("/") { exchange ->
            val file = File(root, exchange.requestURI.path.removePrefix("/"))
            if (file.isFile && file.parentFile.name == "live") {
                sendLive(exchange, file.readBytes())
                return@createContext
            }
            val body = when {
                file.path.endsWith("tv/live.mp3") -> silentMp3()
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

    /**
     * The WAV header with its sizes at their largest, then the samples over and over until the
     * listener hangs up.
     */
    private fun sendLive(exchange: HttpExchange, wav: ByteArray) {
        val header = ByteBuffer.wrap(wav.copyOf(WAV_HEADER)).order(ByteOrder.LITTLE_ENDIAN)
        header.putInt(4, Int.MAX_VALUE).putInt(WAV_HEADER - 4, Int.MAX_VALUE - WAV_HEADER)
        val samples = wav.copyOfRange(WAV_HEADER, wav.size)
        exchange.responseHeaders.add("Content-Type", "audio/wav")
        exchange.sendResponseHeaders(200, 0)
        try {
            exchange.responseBody.write(header.array())
            while (true) {
                exchange.responseBody.write(samples)
            }
        } catch (e: IOException) {
            exchange.close()
        }
    }

    /** Silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono): each a header and zeros. */
    private fun silentMp3() = ByteArray(MP3_FRAME * 100).also { segment ->
        for (frame in segment.indices step MP3_FRAME) MP3_HEADER.copyInto(segment, frame)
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
        private const val WAV_HEADER = 44
        private const val MP3_FRAME = 417
        private val MP3_HEADER = byteArrayOf(0xFF.toByte(), 0xFB.toByte(), 0x90.toByte(), 0xC0.toByte())
        private val TEXT = setOf("json", "php", "html", "m3u8")
        private val TYPES = mapOf(
            "json" to "application/json", "php" to "application/json", "html" to "text/html",
            "m3u8" to "application/vnd.apple.mpegurl", "png" to "image/png", "wav" to "audio/wav",
            "mp3" to "audio/mpeg"
        )
    }
}
