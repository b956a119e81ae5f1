package com.belrator.app.trips

import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.format.ResolverStyle

/**
 * Valida horarios cargados como texto `HH:mm`: se exige una hora real en
 * ese formato.
 */
object TripTimeValidator {
    /**
     * Exactly two digits on each side, so "9:30" or "09:30:00" fail before parsing.
     */
    private val exactPattern = Regex("\\d{2}:\\d{2}")
    /**
     * STRICT rejects out-of-range values such as "24:00" instead of adjusting them.
     */
    private val formatter = DateTimeFormatter.ofPattern("HH:mm").withResolverStyle(ResolverStyle.STRICT)

    /** `true` si [value] es una hora válida en formato estricto HH:mm. */
    fun isValid(value: String): Boolean {
        if (!exactPattern.matches(value)) return false
        return runCatching { LocalTime.parse(value, formatter) }.isSuccess
    }
}
