package com.belrator.app.seatmap

/**
 * Convierte el texto tipeado en un monto. Acepta el "." de miles (35.000 → 35000) y
 * rechaza montos negativos / absurdamente grandes. Vacío o inválido → null.
 */
object PassengerAmountParser {
    // Un valor por encima de este tope se rechaza.
    const val MAX_AMOUNT: Long = 999_999_999_999

    fun parse(raw: String): Long? {
        // Dots and spaces are dropped anywhere, so "1 2.3" also yields 123.
        val cleaned = raw.filterNot { it == '.' || it.isWhitespace() }
        if (cleaned.isEmpty()) return null
        val value = cleaned.toLongOrNull() ?: return null
        if (value < 0 || value > MAX_AMOUNT) return null
        return value
    }

    /**
     * Empty or invalid text becomes 0, the same as a typed 0.
     */
    fun parseOrZero(raw: String): Long = parse(raw) ?: 0
}
