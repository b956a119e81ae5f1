package com.belrator.app.seatmap

import com.belrator.app.people.PersonRegistry

/**
 * Detección del mismo documento en más de una venta o reserva.
 *
 * Lo que se compara es la identidad que da [PersonRegistry]. Una coincidencia cuenta solo si comparte
 * algún tramo ocupado con el viaje que se está anotando. Es solo un aviso, no bloquea.
 */
object PassengerDocumentCheck {

    /**
     * Las coincidencias de [type]+[documentNumber] entre [sales] y [reservations], vistas desde el viaje y
     * el tramo de [leg], sin contar la propia butaca [ownKey]. Vacío si no hay tipo, si el documento quedó
     * sin identidad, o si nada coincide. Ordenadas por número de butaca.
     */
    fun overlaps(
        type: PassengerDocumentType?,
        documentNumber: String,
        journey: PassengerJourney,
        leg: JourneyLeg,
        ownKey: SeatAssignmentKey?,
        sales: Map<SeatAssignmentKey, Passenger>,
        reservations: Map<SeatAssignmentKey, Passenger>,
    ): List<DocumentOverlap> {
        // Without a type no identity can be built, so nothing is reported.
        if (type == null) return emptyList()
        val identity = PersonRegistry.identityOf(type, documentNumber) ?: return emptyList()
        // Computed once for the trip being entered; every other seat is compared against this set.
        val occupied = JourneyOccupancy.legsOccupied(journey, leg)
        // Sales are listed before reservations and the sort keeps that order, so a sale comes
        // first when two entries share a seat number.
        return (scan(ownKey, identity, occupied, sales, isReservation = false) +
            scan(ownKey, identity, occupied, reservations, isReservation = true))
            .sortedBy { it.seatNumber }
    }

    /**
     * A null key excludes nothing. A seat matches only if it shares the identity and at least one
     * occupied leg.
     */
    private fun scan(
        key: SeatAssignmentKey?,
        identity: String,
        occupied: Set<JourneyLeg>,
        map: Map<SeatAssignmentKey, Passenger>,
        isReservation: Boolean,
    ): List<DocumentOverlap> = map.entries
        .filter { (otherKey, other) ->
            otherKey != key &&
                PersonRegistry.identityOf(other) == identity &&
                JourneyOccupancy.legsOccupied(other.journey, otherKey.leg).any { it in occupied }
        }
        .map { (otherKey, other) ->
            DocumentOverlap(seatNumber = otherKey.seatNumber, journey = other.journey, isReservation = isReservation)
        }

    /** Una línea para mostrar bajo el documento, o `null` si no hay nada que decir. */
    fun warning(overlaps: List<DocumentOverlap>): String? {
        // Null, not an empty string, so the caller can tell that nothing should be shown.
        if (overlaps.isEmpty()) return null
        // Produces e.g. "butaca 12 (name), reserva en la butaca 14 (name)".
        val pieces = overlaps.joinToString(", ") { overlap ->
            val what = if (overlap.isReservation) "reserva en la butaca" else "butaca"
            "$what ${overlap.seatNumber} (${overlap.journey.displayName})"
        }
        return buildString {
            append("Ya figura en este viaje: ")
            append(pieces)
            append('.')
        }
    }
}
