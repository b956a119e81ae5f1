package com.belrator.app.seatmap

/** Formatea importes en pesos SIN decimales: `$ 25.547.040`. */
object PesoAmountFormat {
    /** Prefijo de moneda. */
    const val CURRENCY_PREFIX = "$"

    fun format(amount: Long): String {
        // Digits are grouped by threes from the right: 1234567 gives "$ 1.234.567", and -1500
        // gives "$ -1.500".
        val digits = kotlin.math.abs(amount).toString().reversed().chunked(3).joinToString(".").reversed()
        val sign = if (amount < 0L) "$ -" else "$ "
        return sign + digits
    }
}
