package com.belrator.app.trips

import com.belrator.app.dashboard.PassengerSearch
import com.belrator.app.persistence.TripRosterEntry
import com.belrator.app.persistence.TripRosterKind
import com.belrator.app.seatmap.JourneyLeg
import com.belrator.app.seatmap.JourneyOccupancy
import com.belrator.app.seatmap.PassengerCounts

/**
 * Helpers puros sobre el padrón de un viaje: filtrar por tramo, agrupar por persona, ordenar y
 * contar.
 */
object TripPassengerList {

    /** Filas del padrón de un tramo, ya ordenadas y filtradas por [query]. */
    fun rows(
        entries: List<TripRosterEntry>,
        leg: JourneyLeg,
        query: String = "",
        order: PassengerOrder = PassengerOrder.SEAT,
    ): List<TripPassengerRow> {
        // A row matches on the passenger search or on an exact seat number after trimming, so "12"
        // finds seat 12 but not 112.
        val matching = onLeg(entries, leg).filter { entry ->
            PassengerSearch.matches(entry.passenger, query) ||
                entry.seatKey.seatNumber.toString() == query.trim()
        }
        // Un pasajero sin compra no tiene con qué ligarse a otro asiento, así que no participa del
        // agrupamiento; se muestra como fila propia.
        return matching.groupBy { it.personOnBoard() }
            .map { (_, seats) ->
                val ordered = seats.sortedWith(compareBy({ it.seatKey.seatNumber }, { it.seatKey.deck.ordinal }))
                // The lowest seat, by number and then deck, stands for the whole group: it
                // supplies the row key, the shown entry and the sort position.
                TripPassengerRow(
                    key = ordered.first().seatKey.toString(),
                    entry = ordered.first(),
                    purchaseSeats = ordered,
                )
            }
            .sortedWith(
                when (order) {
                    // Deck breaks ties when two decks share a seat number.
                    PassengerOrder.SEAT -> compareBy({ it.seatNumber }, { it.entry.seatKey.deck.ordinal })
                    // Names compare ignoring case, surrounding spaces and accents; seat number
                    // settles equal names.
                    PassengerOrder.NAME -> compareBy({ it.passenger.lastName.sortable() }, { it.passenger.firstName.sortable() }, { it.seatNumber })
                },
            )
    }

    /** Entradas del padrón que corresponden a este [leg], sin agrupar. */
    fun onLeg(entries: List<TripRosterEntry>, leg: JourneyLeg): List<TripRosterEntry> =
        entries.filter { JourneyOccupancy.occupies(it.passenger.journey, it.seatKey.leg, leg) }

    /** Pasajeros **reales** (por [PassengerCounts]) que un tramo concreto tiene a bordo. */
    fun peopleOn(entries: List<TripRosterEntry>, leg: JourneyLeg): Int =
        PassengerCounts.peopleOnBoard(
            onLeg(entries, leg).distinctBy { it.personOnBoard() }.map { it.passenger },
        )

    /**
     * Identidad de la persona que viaja, para ligar sus asientos. Un asiento sólo se liga por su
     * compra si tiene una y está ocupado; si no, se identifica por la butaca.
     */
    private fun TripRosterEntry.personOnBoard(): String =
        passenger.purchaseId.takeIf { it.isNotBlank() && kind == TripRosterKind.OCCUPIED }
            ?.let { "COMPRA|$it" }
            ?: "BUTACA|$seatKey"

    /**
     * NFD splits accented letters into base letter plus combining mark, and the marks are
     * stripped, so " Núñez" becomes "NUNEZ".
     */
    private fun String.sortable(): String =
        trim().uppercase().let { java.text.Normalizer.normalize(it, java.text.Normalizer.Form.NFD) }.replace(Regex("\\p{M}+"), "")
}
