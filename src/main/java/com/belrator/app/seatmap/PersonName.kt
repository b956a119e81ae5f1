package com.belrator.app.seatmap

import java.util.Locale

/**
 * Normalización centralizada de nombres de persona: trim, espacios internos comprimidos y MAYÚSCULAS. Vive en
 * código puro, fuera de la UI, para que toda escritura de pasajero/menor llegue al mismo formato.
 */
object PersonName {

    /** Locale argentino fijo: nunca depender del locale del dispositivo para un dato persistido. */
    private val ARGENTINA: Locale = Locale.forLanguageTag("es-AR")
    private val SPACES = Regex("\\s+")

    /**
     * The fixed locale gives the same uppercase on every device: " josé  pérez " becomes "JOSÉ
     * PÉREZ".
     */
    fun normalize(raw: String): String = raw.trim().replace(SPACES, " ").uppercase(ARGENTINA)
}
