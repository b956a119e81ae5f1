package com.belrator.app.cloud

/**
 * Acceso tolerante a los campos de un documento: cada lectura se normaliza acá y, si el campo
 * falta o es de otro tipo, se devuelve un valor por defecto.
 */
object CloudFields {
    fun string(data: Map<String, Any?>, key: String): String = data[key] as? String ?: ""

    /**
     * Any Number is accepted, so a stored 3.9 reads as 3; a missing or non-numeric value reads as
     * 0.
     */
    fun long(data: Map<String, Any?>, key: String): Long = (data[key] as? Number)?.toLong() ?: 0L

    /**
     * A Long outside Int range keeps only its low 32 bits, and a fractional value truncates toward
     * zero.
     */
    fun int(data: Map<String, Any?>, key: String): Int = (data[key] as? Number)?.toInt() ?: 0

    fun boolean(data: Map<String, Any?>, key: String): Boolean = data[key] as? Boolean ?: false

    @Suppress("UNCHECKED_CAST")
    fun list(data: Map<String, Any?>, key: String): List<Any?> = data[key] as? List<Any?> ?: emptyList()

    /** Un mapa con claves String; los valores se traen como están. */
    @Suppress("UNCHECKED_CAST")
    fun map(data: Map<String, Any?>, key: String): Map<String, Any?> = map(data[key])

    @Suppress("UNCHECKED_CAST")
    fun map(value: Any?): Map<String, Any?> {
        val raw = value as? Map<*, *> ?: return emptyMap()
        val result = LinkedHashMap<String, Any?>()
        for ((k, v) in raw) {
            // Entries with non-String keys are dropped without error; LinkedHashMap keeps the
            // source order.
            if (k is String) result[k] = v
        }
        return result
    }

    /** Por nombre; si falta o no coincide con el enum, cae al valor pedido. */
    inline fun <reified E : Enum<E>> enum(data: Map<String, Any?>, key: String, fallback: E): E =
        enumOrNull<E>(data, key) ?: fallback

    /** Por nombre; `null` si falta o no coincide con el enum. */
    inline fun <reified E : Enum<E>> enumOrNull(data: Map<String, Any?>, key: String): E? {
        val name = data[key] as? String ?: return null
        // The match is exact and case-sensitive on the constant name.
        return enumValues<E>().firstOrNull { it.name == name }
    }
}
