package com.belrator.app.fleet

import com.belrator.app.seatmap.BusSeatMap
import com.belrator.app.trips.Trip

/**
 * Resuelve qué coche de la flota (y qué mapa de butacas) corresponde a un
 * viaje, y graba en el viaje el ancla a ese coche.
 */
object CoachResolver {

    /** El coche del viaje, o null si no hay. Primero se busca por el ancla
     *  (id + versión, o la versión actual de ese id); si no hay ancla o
     *  apunta a un coche de otro interno, se busca por interno. */
    fun coachFor(trip: Trip, coaches: List<Coach>): Coach? {
        // A blank coachId means the trip has no anchor. The exact stored version is tried first,
        // then the current version of that id if the stored one is no longer listed.
        if (trip.coachId.isNotBlank()) {
            val anchored = CoachRegistry.versionOf(coaches, trip.coachId, trip.coachVersion)
                ?: CoachRegistry.currentOf(coaches, trip.coachId)
            // Si el ancla apunta a un coche de otro interno, manda el interno.
            if (anchored != null && sameInternal(anchored, trip)) return anchored
        }
        // Reached when there is no anchor, the anchored coach isn't found, or its internal
        // differs. Returns null if no coach has that internal.
        return CoachRegistry.byInternal(coaches, trip.internalNumber)
    }

    /** El mapa de butacas del coche del viaje, o null si no se encuentra. */
    fun seatMapFor(trip: Trip, coaches: List<Coach>): BusSeatMap? =
        coachFor(trip, coaches)?.toSeatMap()

    /** Compara los internos del coche y del viaje ya normalizados. */
    private fun sameInternal(coach: Coach, trip: Trip) =
        CoachRegistry.normalizeInternal(coach.internalNumber) ==
            CoachRegistry.normalizeInternal(trip.internalNumber)

    /** El aviso para un interno que no está cargado en la flota. */
    fun missingCoachMessage(internalNumber: String) =
        "El interno $internalNumber no está en la flota. " +
            "Cargalo en Flota para ver su mapa de butacas."

    /**
     * Ancla el viaje a la versión actual de su coche (id + placa + versión).
     * Si no se encuentra coche: un viaje sin ancla queda igual; uno con ancla
     * pierde placa, id y versión.
     */
    fun anchor(trip: Trip, coaches: List<Coach>): Trip {
        // Unlike coachFor, only the current version is looked up here, because anchoring always
        // replaces the stored version.
        val byId = trip.coachId.ifBlank { null }?.let { id ->
            CoachRegistry.currentOf(coaches, id)
                ?.takeIf { sameInternal(it, trip) }
        }
        // If no coach is found, a trip that was anchored loses its anchor, so it never points at a
        // coach with another internal. An unanchored trip is returned unchanged, plate included.
        val resolved = byId ?: CoachRegistry.byInternal(coaches, trip.internalNumber)
        // Sin placa en el coche se conserva la del viaje.
        return resolved?.let {
            val plate = it.plate.ifBlank { trip.plate }
            trip.copy(plate = plate, coachId = it.id, coachVersion = it.version)
        } ?: (if (trip.coachId.isBlank()) trip
        else trip.copy(plate = "", coachId = "", coachVersion = 0))
    }

    /**
     * Re-ancla un viaje editado. Si no cambió el interno ni el coche y el
     * viaje ya estaba anclado, conserva el ancla anterior (salvo que ese
     * coche sea ahora de otro interno); si no, se ancla de nuevo.
     */
    fun reanchor(previous: Trip, updated: Trip, coaches: List<Coach>): Trip {
        // Only a non-blank coachId that differs counts as a change. Clearing the coach id in the
        // edit does not.
        val numberChanged =
            CoachRegistry.normalizeInternal(previous.internalNumber) !=
                CoachRegistry.normalizeInternal(updated.internalNumber) ||
            (updated.coachId.isNotBlank() && updated.coachId != previous.coachId)
        if (!numberChanged && previous.coachId.isNotBlank()) {
            // Se busca la versión grabada; si ya no existe, la actual.
            val bound = CoachRegistry.versionOf(coaches, previous.coachId, previous.coachVersion)
                ?: CoachRegistry.currentOf(coaches, previous.coachId)
            // If the bound coach is no longer listed (bound == null), the previous id and version
            // are kept anyway. Only a coach that now has another internal forces a new anchor.
            if (bound != null && !sameInternal(bound, updated)) return anchor(updated, coaches)
            // The plate comes from the bound coach unless it is blank or the coach is missing. In
            // those cases the edited plate stays.
            val plate = bound?.plate?.ifBlank { updated.plate } ?: updated.plate
            return updated.copy(
                plate = plate, coachId = previous.coachId, coachVersion = previous.coachVersion
            )
        }
        return anchor(updated, coaches)
    }
}
