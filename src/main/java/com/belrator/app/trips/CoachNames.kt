package com.belrator.app.trips

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

/**
 * Nombres elegidos para los coches, guardados en un mapa por clave de coche.
 * [withName]/[clean] acotan el tope del mapa y el largo de cada nombre.
 */
object CoachNames {
    /**
     * Applies after whitespace is collapsed. The final trim drops a space left at the cut, so
     * results may be shorter than 30.
     */
    const val MAX_LENGTH = 30

    /**
     * Tope de cuantos coches pueden tener nombre a la vez. Solo limita el alta
     * de una clave nueva, no renombrar ni borrar una ya existente.
     */
    const val MAX_COACHES = 60

    /**
     * Clave estable de un coche: número interno más patente, ambos recortados
     * de espacios y la patente en mayúsculas.
     */
    fun keyOf(trip: Trip): String = keyOf(trip.internalNumber, trip.plate)

    /**
     * Only the plate is uppercased, so " abc1|x" and "abc1|X" share a key but an internal number
     * "a1" differs from "A1".
     */
    fun keyOf(internalNumber: String, plate: String): String =
        "${internalNumber.trim()}|${plate.trim().uppercase()}"

    /** Nombre propio: recortado de espacios y acotado a [MAX_LENGTH]. */
    fun clean(name: String): String = name.trim().replace(Regex("\\s+"), " ").take(MAX_LENGTH).trim()

    /**
     * Lo que se muestra como nombre del coche: "Violeta · <etiqueta>", o la
     * etiqueta sola mientras no se le haya puesto uno.
     */
    fun labelOf(trip: Trip, names: Map<String, String>): String {
        val name = nameOf(trip, names)
        // Blank covers both a missing key and a stored blank value.
        return if (name.isBlank()) trip.coachLabel else "$name · ${trip.coachLabel}"
    }

    /** El nombre puesto, o "" si ninguno. */
    fun nameOf(trip: Trip, names: Map<String, String>): String = names[keyOf(trip)].orEmpty()

    /** [text] con el nombre del coche delante ("Violeta · …"), o tal cual si no tiene nombre. */
    fun withNameOf(trip: Trip, names: Map<String, String>, text: String): String {
        val name = nameOf(trip, names)
        return if (name.isBlank()) text else "$name · $text"
    }

    /**
     * La versión nueva del mapa con [key] renombrado a [name], o `null` si
     * [key] es una clave nueva y ya se llegó a [MAX_COACHES]. Nombre en
     * blanco: quita el existente en vez de guardar una clave sin contenido.
     */
    fun withName(names: Map<String, String>, key: String, name: String): Map<String, String>? {
        val cleaned = clean(name)
        // Clearing a name works even at the cap. Clearing an absent key returns an equal map.
        if (cleaned.isBlank()) return names - key
        // Renaming a key already present skips the cap. At 60 names, a 61st key returns null
        // rather than a dropped entry.
        if (key !in names && names.size >= MAX_COACHES) return null
        return names + (key to cleaned)
    }
}

/** El mapa de nombres de coches. Vacío por defecto. */
val LocalCoachNames: ProvidableCompositionLocal<Map<String, String>> =
    compositionLocalOf<Map<String, String>> { emptyMap() }
