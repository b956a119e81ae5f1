package com.belrator.app.export

/**
 * Convierte el teléfono de un contacto (el formato libre que se tipea: con
 * guiones, paréntesis, el `15` móvil y el prefijo internacional) al formato
 * que wa.me acepta: sólo dígitos, `549` + código de área + número.
 *
 * Es un mejor esfuerzo, no una validación: cubre el caso común argentino.
 * Lo que no cierre devuelve null.
 */
object WhatsAppNumber {
    fun of(phone: String): String? {
        var s = phone.filter { it.isDigit() }
        // A leading "00" is the international dialling prefix; dropping it lets "0054..." go
        // through the same country-code check as "54...".
        if (s.startsWith("00")) s = s.drop(2)
        if (s.startsWith("54")) {
            s = s.drop(2)
            // The 9 after 54 marks a mobile number; it is added back at the end.
            if (s.startsWith("9")) s = s.drop(1)
        }
        if (s.startsWith("0")) s = s.drop(1)
        // Saca el marcador móvil "15" que separa el código de área (2 a 4
        // dígitos) del número.
        if (s.length == 12) { // área + 15 + número
            // Example: 011 15-1234-5678 becomes 111512345678; "15" at index 2 is removed, leaving
            // 1112345678.
            val at = listOf(2, 3, 4).firstOrNull { i -> s.substring(i, i + 2) == "15" }
            if (at != null) s = s.removeRange(at, at + 2)
        }
        return if (s.length == 10) "549$s" else null // área + número
    }
}
