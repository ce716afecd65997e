/*
 * Wraps a server's player_api.php endpoint for one account. login checks the account's auth flag,
 * categories and streams turn JSON arrays into Category and Channel lists, and streamUrl builds a
 * playback address. Every request passes through api, which appends the encoded credentials and an
 * optional action, then through get, which does a blocking GET and throws on any status outside
 * 200–299. Because of this, callers must run these methods off the main thread.
 */
package mx.draleren.player

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

class XtreamApi(
    serverInput: String,
    private val username: String,
    private val password: String,
) {
    /**
     * Only one trailing slash is removed, after trimming. For example, "base/ " becomes "base", so
     * joined paths do not get a double slash.
     */
    val server: String = serverInput.trim().removeSuffix("/")

    private fun get(path: String): String {
        val connection = URL("$server/$path").openConnection() as HttpURLConnection
        connection.connectTimeout = 10_000
        connection.readTimeout = 20_000
        connection.requestMethod = "GET"
        connection.setRequestProperty("User-Agent", "DRALEREN/1.0")
        try {
            val status = connection.responseCode
            // For error statuses the body comes from errorStream, which can be null. A null stream
            // gives an empty body.
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            val body = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
            if (status !in 200..299) {
                // Only the first 180 characters of the body go into the message. MainActivity
                // shows this exception as its generic error text.
                throw IllegalStateException("HTTP $status: ${body.take(180)}")
            }
            return body
        } finally {
            connection.disconnect()
        }
    }

    private fun api(action: String? = null): String {
        // With no action, only the credentials are sent. The action "get_live_streams" adds
        // "&action=get_live_streams".
        val actionParam = action?.let { "&action=${enc(it)}" }.orEmpty()
        return get("player_api.php?username=${enc(username)}&password=${enc(password)}$actionParam")
    }

    fun login(): Boolean {
        val root = JSONObject(api())
        // True only when user_info exists and its auth reads as "1". A missing user_info gives
        // null and so false, while a body that is not a JSON object throws JSONException.
        return root.optJSONObject("user_info")?.optString("auth") == "1"
    }

    fun categories(): List<Category> {
        val array = JSONArray(api("get_live_categories"))
        // getJSONObject throws if an element is not an object. Fields that are missing become
        // empty strings through optString.
        return (0 until array.length()).map {
            val item = array.getJSONObject(it)
            Category(item.optString("category_id"), item.optString("category_name"))
        }
    }

    fun streams(): List<Channel> {
        val array = JSONArray(api("get_live_streams"))
        return (0 until array.length()).map {
            val item = array.getJSONObject(it)
            Channel(
                item.optString("stream_id"),
                item.optString("name"),
                item.optString("stream_icon"),
                item.optString("category_id"),
            )
        }
    }

    /**
     * The credentials are encoded as path segments, so user "a b" becomes "a%20b". id is appended
     * as given.
     */
    fun streamUrl(id: String): String = "$server/${enc(username)}/${enc(password)}/$id"
}

/**
 * Percent-encoding that also fits a path: a space becomes "%20", since a "+" there stays a plus.
 */
internal fun enc(value: String): String = URLEncoder.encode(value, "UTF-8").replace("+", "%20")
