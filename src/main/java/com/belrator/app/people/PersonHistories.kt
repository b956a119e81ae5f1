package com.belrator.app.people

import com.belrator.app.payments.PaymentRecord
import com.belrator.app.payments.SeatAccountSummary
import com.belrator.app.payments.SeatAssignmentClosure
import com.belrator.app.payments.TripLedgerView
import com.belrator.app.persistence.TripSeatAssignmentKey
import com.belrator.app.seatmap.Passenger
import com.belrator.app.trips.Trip
import com.belrator.app.trips.route

/**
 * Arma y busca historiales de personas.
 *
 * Compone sobre [TripLedgerView]: el historial NO recalcula lo que ya calcula la
 * cuenta de un viaje. Lo único que agrega encima es el recorte por persona.
 */
object PersonHistories {

    /**
     * El historial de [person] sobre todos los recorridos de [trips].
     *
     * Se considera al pasajero por su `personId`, no por el nombre anotado en cada
     * viaje.
     */
    fun of(
        person: Person,
        trips: List<Trip>,
        passengerRoster: Map<TripSeatAssignmentKey, Passenger>,
        reservationRoster: Map<TripSeatAssignmentKey, Passenger>,
        payments: List<PaymentRecord>,
        closures: List<SeatAssignmentClosure> = emptyList()
    ): PersonHistory {
        // Amounts come from each trip's ledger summaries, so they match that trip's account. A
        // person found in no trip gets an empty list.
        val personTrips = trips.flatMap { trip ->
            TripLedgerView.summaries(
                trip.id,
                passengerRoster,
                reservationRoster,
                payments,
                closures
            )
                .filter { it.passenger.personId == person.id }
                .map { summary -> personTrip(trip, summary) }
        }
        return PersonHistory(person = person, trips = personTrips)
    }

    /**
     * Filtra el padrón. Lista PLANA y alfabética (apellido, luego nombre); el texto
     * se busca en el apellido, en el nombre y en el documento normalizado.
     */
    fun search(people: List<Person>, query: String): List<Person> {
        val q = query.trim()
        // Uppercase keys keep letter case from splitting the order. sortedWith is stable, so equal
        // names keep their input order.
        val ordered = people.sortedWith(compareBy({ it.lastName.uppercase() }, { it.firstName.uppercase() }))
        // A blank query returns the whole register, sorted.
        if (q.isEmpty()) return ordered

        val needle = q.uppercase()
        // If normalizing leaves nothing, the document test is skipped, because an empty needle
        // would match every person.
        val documentNeedle = PersonRegistry.normalizeDocument(q)
        return ordered.filter {
            it.lastName.uppercase().contains(needle) ||
                it.firstName.uppercase().contains(needle) ||
                (documentNeedle.isNotEmpty() &&
                    PersonRegistry.normalizeDocument(it.documentNumber).contains(documentNeedle))
        }
    }

    /**
     * farePrice is the fare noted on the passenger for that trip, not a recalculated price.
     */
    private fun personTrip(trip: Trip, summary: SeatAccountSummary) =
        PersonTrip(
            tripId = trip.id,
            tripLabel = trip.route.toString(),
            date = trip.date,
            archived = trip.archived,
            kind = summary.kind,
            journey = summary.passenger.journey,
            seatKey = summary.seatKey,
            farePrice = summary.passenger.farePrice,
            creditedAmount = summary.creditedAmount,
            pendingAmount = summary.pendingAmount
        )
}
