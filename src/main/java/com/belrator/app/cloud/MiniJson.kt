package com.belrator.app.cloud

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * JSON mínimo para la libreta: listas, mapas con claves String, textos, números, booleanos y null.
 */
object MiniJson {
    /** El valor del texto [json], o null si el texto no es JSON. */
    fun read(json: String): Any? = try {
        plain(JSONTokener(json).nextValue())
    } catch (_: JSONException) {
        null
    }

    fun write(value: Any?): String =
        if (value is String) JSONObject.quote(value) else JSONObject.wrap(value).toString()

    private fun plain(value: Any?): Any? = when (value) {
        JSONObject.NULL -> null
        is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { plain(value.get(it)) }
        else -> value
    }
}
