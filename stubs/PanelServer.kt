// Stand-in for the IPTV panel that the app signs in to: its player_api.php, the channels' streams
// (a short WAV tone made here) and their logos, served on 127.0.0.1 from stubs/panel.json. Not the
// panel's code; written from what XtreamApi and the screens call.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.json.JSONArray
import org.json.JSONObject

/**
 * Serves panel.json over HTTP on a free local port: player_api.php answers sign-ins and the live
 * category and channel lists, /logo.png returns the logo, and a three-part path of username,
 * password and a known stream_id returns a half-second WAV tone. Every request checks its
 * credentials against active, unexpired accounts. Relative stream_icon paths are prefixed with
 * url. Call close to stop the server.
 */
class PanelServer(dir: File = File("stubs")) : AutoCloseable {
    private val data = JSONObject(File(dir, "panel.json").readText())
    private val logo = File(dir, "logo.png").readBytes()
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url = "http://127.0.0.1:${http.address.port}"

    init {
        http.createContext("/") { exchange -> exchange.use { route(it) } }
        http.start()
    }

    override fun close() = http.stop(0)

    private fun route(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath
        val parts = path.trim('/').split('/').map { URLDecoder.decode(it.replace("+", "%2B"), "UTF-8") }
        when {
            path == "/player_api.php" -> api(exchange)
            path == "/logo.png" -> send(exchange, 200, "image/png", logo)
            parts.size == 3 && accepted(parts[0], parts[1]) && items("channels").any { it.getString("stream_id") == parts[2] } ->
                send(exchange, 200, "audio/wav", tone())
            else -> send(exchange, 404, "text/plain", "Not found".toByteArray())
        }
    }

    private fun api(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val user = query["username"].orEmpty()
        val pass = query["password"].orEmpty()
        val body = if (!accepted(user, pass)) JSONObject().put("user_info", JSONObject().put("auth", 0))
        else when (query["action"]) {
            null -> JSONObject().put("user_info", JSONObject().put("username", user).put("status", "Active").put("auth", 1))
            "get_live_categories" -> JSONArray(items("categories"))
            "get_live_streams" -> JSONArray(items("channels").map { channel ->
                val icon = channel.getString("stream_icon")
                JSONObject(channel.toString()).put("stream_icon", if (icon.startsWith("/")) url + icon else icon)
            })
            else -> JSONArray()
        }
        send(exchange, 200, "application/json", body.toString().toByteArray())
    }

    /** A pair is accepted when the data holds it, its account is active and not past its expiry date. */
    private fun accepted(user: String, pass: String) = items("accounts").any {
        it.getString("username") == user && it.getString("password") == pass && it.getString("status") == "Active" &&
            it.getString("exp_date").toLong() * 1000 > System.currentTimeMillis()
    }

    private fun items(name: String): List<JSONObject> = data.getJSONArray(name).let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }

    /** Half a second of a 440 Hz tone as 16-bit mono PCM WAV at 8 kHz. */
    private fun tone(): ByteArray {
        val rate = 8000
        val pcm = ByteBuffer.allocate(rate).order(ByteOrder.LITTLE_ENDIAN)
        repeat(rate / 2) { pcm.putShort((Math.sin(2 * Math.PI * 440 * it / rate) * 8000).toInt().toShort()) }
        val head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + rate).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(rate)
        return ByteArrayOutputStream().apply { write(head.array()); write(pcm.array()) }.toByteArray()
    }
}
