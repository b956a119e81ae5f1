package com.belrator.app.layout

/**
 * "1 pago" / "3 pagos". Esto únicamente arma el texto con el conteo que se muestra.
 */
object Plurals {
    fun of(count: Int, one: String, many: String): String = of(count.toLong(), one, many)

    /**
     * Only exactly 1 takes the singular; 0 and negatives read as plural, e.g. "0 pagos".
     */
    fun of(count: Long, one: String, many: String): String {
        val word = if (count == 1L) one else many
        return "$count $word"
    }
}
