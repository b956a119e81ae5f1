package com.belrator.app.seatmap

/**
 * Teléfono del pasajero, en código puro. Se aceptan espacios, guiones, paréntesis y prefijo internacional ("+..."),
 * y se guarda en limpio.
 */
object PassengerPhone {
    /**
     * Lo tipeado, limpio. `null` = no tiene forma de teléfono (letras, un signo suelto). Cadena vacía = no dado.
     *
     * Acepta dígitos, espacios, guiones, paréntesis y un "+" SÓLO al frente (prefijo internacional). Entre 6 y 15
     * dígitos: debajo de 6 no hay número que llamar; arriba de 15 es el tope del plan de numeración internacional.
     */
    fun clean(raw: String): String? {
        val trimmed = raw.trim()
        if (trimmed.isEmpty()) return ""
        if (trimmed.any { !it.isDigit() && it !in " -()+" }) return null
        // A '+' past the first character is rejected, e.g. "54+11" fails.
        if (trimmed.drop(1).contains('+')) return null
        val digits = trimmed.count { it.isDigit() }
        if (digits !in 6..15) return null

        // Whitespace runs collapse to one space, while hyphens and parentheses stay: "011
        // 4555-1234" becomes "011 4555-1234".
        return trimmed.replace(Regex("\\s+"), " ")
    }
}
