package mx.draleren.player

import java.net.URLEncoder

/**
 * Form-style encoding: a space becomes "+", not "%20".
 */
internal fun enc(value: String): String = URLEncoder.encode(value, "UTF-8")
