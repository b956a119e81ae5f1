package com.belrator.app.seatmap

import java.text.Normalizer
import java.util.Locale

/**
 * Sugerencias de lugar a medida que se tipea, a partir de los lugares ya cargados en los pasajeros.
 *
 * Pura: no sabe de Android ni de Compose.
 */
object PlaceSuggestions {

    /** Tope de sugerencias visibles. */
    const val LIMIT = 6

    /**
     * Los lugares de un conjunto de pasajeros: subida y bajada de cada uno, sin vacíos.
     */
    fun placesOf(passengers: Collection<Passenger>): List<String> = passengers
        .flatMap { listOf(it.boardingPoint, it.alightingPoint) }
        .map { it.trim() }
        .filter { it.isNotEmpty() }

    /**
     * Las sugerencias para lo escrito hasta ahora. Coincide por subcadena, insensible a mayúsculas y a acentos.
     *
     * Orden: las más repetidas primero. Se excluyen las que ya están tipeadas enteras.
     */
    fun of(typed: String, places: List<String>, limit: Int = LIMIT): List<String> {
        // Blank input gives an empty needle, which every candidate contains, so the most repeated
        // places are suggested.
        val needle = key(typed)
        return places
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .groupBy { key(it) }
            .filter { (candidate, _) -> candidate.contains(needle) && candidate != needle }
            .entries
            .sortedByDescending { it.value.size }
            .map { it.value.first() }
            .take(limit)
    }

    /** Minúsculas y sin acentos (NFD + quitar marcas diacríticas): `Añatuya` y `añatuya` son la misma clave. */
    private fun key(text: String): String =
        Normalizer.normalize(text.trim().lowercase(Locale.ROOT), Normalizer.Form.NFD)
            .replace(Regex("\\p{M}+"), "")
}
