package com.belrator.app.dashboard

import com.belrator.app.persistence.TripRosterKind
import com.belrator.app.persistence.TripSeatAssignmentKey
import com.belrator.app.seatmap.Passenger
import com.belrator.app.trips.Trip
import java.util.Locale

/**
 * Búsqueda global de pasajeros a través de todos los [Trip]s, sobre los rosters
 * de ocupados y de reservas.
 *
 * Matching (normalizado a mayúsculas):
 * - nombre completo ("APELLIDO NOMBRE" o "NOMBRE APELLIDO"): subcadena;
 * - DNI/pasaporte: subcadena alfanumérica, desde 3 caracteres;
 * - teléfono: subcadena de dígitos, desde 4;
 * - nombre de un menor en brazos asociado: subcadena.
 * Con una consulta de menos de 2 caracteres, [find] devuelve una lista vacía.
 */
object PassengerSearch {

    /**
     * An empty or blank query matches every passenger; find never gets here with one, since it
     * needs at least 2 characters.
     */
    fun matches(p: Passenger, query: String): Boolean {
        val q = query.trim()
        if (q.isEmpty()) return true
        val upper = q.uppercase(Locale.ROOT)
        // Separators are dropped from the query, so "12.345.678" and "12345678" search the same.
        val alnum = q.filter { it.isLetterOrDigit() }.uppercase(Locale.ROOT)
        if ((p.lastName + " " + p.firstName).uppercase(Locale.ROOT).contains(upper)) return true
        if ((p.firstName + " " + p.lastName).uppercase(Locale.ROOT).contains(upper)) return true
        // The document side is stripped the same way, so query "345678" matches document
        // "12.345.678".
        if (alnum.length >= 3) {
            val document = p.documentNumber.filter { it.isLetterOrDigit() }.uppercase(Locale.ROOT)
            if (document.contains(alnum)) return true
        }
        // The phone is cut to digits only, so a query with any letter never matches by phone.
        if (alnum.length >= 4) {
            val phoneDigits = p.phone.filter { it.isDigit() }
            if (phoneDigits.contains(alnum)) return true
        }
        return p.lapMinors.any { it.fullName.uppercase(Locale.ROOT).contains(upper) }
    }

    fun find(
        query: String,
        trips: List<Trip>,
        passengerRoster: Map<TripSeatAssignmentKey, Passenger>,
        reservationRoster: Map<TripSeatAssignmentKey, Passenger>,
        limit: Int = 50,
    ): List<PassengerSearchResult> {
        if (query.trim().length < 2) return emptyList()
        val porId = trips.associateBy { it.id }
        // Entries whose tripId is not among trips are dropped.
        val ocupados = passengerRoster.mapNotNull { (k, p) ->
            val trip = porId[k.tripId] ?: return@mapNotNull null
            if (matches(p, query)) PassengerSearchResult(trip, k, p, TripRosterKind.OCCUPIED) else null
        }
        val reservados = reservationRoster.mapNotNull { (k, p) ->
            val trip = porId[k.tripId] ?: return@mapNotNull null
            if (matches(p, query)) PassengerSearchResult(trip, k, p, TripRosterKind.RESERVED) else null
        }
        // A passenger in both rosters shows up twice, once per kind.
        return (ocupados + reservados)
            .sortedWith(
                compareBy({ it.passenger.lastName }, { it.passenger.firstName }, { it.trip.id }, { it.key.seatKey.seatNumber })
            )
            .take(limit)
    }
}
