package com.belrator.app.trips

/**
 * Formateo visual de los horarios del formulario de viajes: "225" pasa a
 * mostrarse "22:5" mientras se tipea y "22:50" al completarse.
 *
 * La hora canónica HH:mm sigue siendo la que persiste en el [Trip]; esto
 * sólo cambia cómo se ve mientras se escribe, mediante
 * [TripTimeVisualTransformation].
 */
object TripTimeInput {

    /** Una hora son cuatro dígitos (HHmm); los que pasen se descartan. */
    const val MAX_DIGITS: Int = 4

    /** Los dígitos del valor tipeado, con cualquier separador tipeado fuera. */
    fun digitsOf(raw: String): String =
        raw.filter { it.isDigit() }.take(MAX_DIGITS)

    /** Cómo se ve mientras se escribe: "22", "22:5" o "22:50". */
    fun shown(digits: String): String {
        val d = digitsOf(digits)
        return when {
            // With two digits or fewer there are no minutes yet, so no ":" is drawn; empty input
            // stays empty.
            d.length <= 2 -> d
            else -> d.take(2) + ":" + d.drop(2)
        }
    }

    /**
     * La hora canónica HH:mm para persistir.
     * Con tres dígitos, si los dos primeros no forman una hora real (p. ej.
     * "930"), el primero se lee como hora sola ("09:30"), siempre que eso
     * valide; si no, queda como se muestra.
     */
    fun timeOf(digits: String): String {
        val d = digitsOf(digits)
        if (d.length == 3) {
            val readAsSingleHour = shown("0$d")
            // Padding gives a full HH:mm to test: "930" becomes "93:00", invalid, so "09:30" wins;
            // "225" becomes "22:50", valid, so it stays "22:5".
            if (!TripTimeValidator.isValid(shown(d) + "0") &&
                TripTimeValidator.isValid(readAsSingleHour)
            ) {
                return readAsSingleHour
            }
        }
        return shown(d)
    }
}
