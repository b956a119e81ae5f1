/*
 * Builds display strings for a trip's route and coach.
 */
package com.belrator.app.trips

val Trip.route: String
    get() {
        // Blank names fall back to placeholders, so neither side of the arrow is empty.
        val origin = PlaceNames.display(origin).ifBlank { "Sin origen" }
        val destination = PlaceNames.display(destination).ifBlank { "Sin destino" }
        return "$origin → $destination"
    }

val Trip.coachLabel: String
    get() = listOf("Interno $internalNumber", plate.trim())
        .filter { it.isNotBlank() }
        .joinToString(" · ")
