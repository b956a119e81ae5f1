package com.belrator.app.payments

import com.belrator.app.audit.SeatEvent
import com.belrator.app.persistence.TripRosterKind
import com.belrator.app.persistence.TripScopedRoster
import com.belrator.app.persistence.TripSeatAssignmentKey
import com.belrator.app.seatmap.Passenger
import com.belrator.app.seatmap.SeatAssignmentKey

/**
 * Vista del dinero por viaje: la cuenta de cada asiento y los totales, calculados sobre el libro de pagos.
 */
object TripLedgerView {

    /**
     * La cuenta de un asiento del viaje, con su historial de abonos fechado.
     */
    fun summaryOf(
        tripId: String,
        seatKey: SeatAssignmentKey,
        kind: TripRosterKind,
        passenger: Passenger,
        payments: List<PaymentRecord>,
        closures: List<SeatAssignmentClosure> = emptyList(),
        seatEvents: List<SeatEvent> = emptyList()
    ): SeatAccountSummary =
        SeatAccountSummary(
            tripId = tripId,
            seatKey = seatKey,
            kind = kind,
            passenger = passenger,
            history = AdvanceMoments.stamp(
                PassengerAdvanceLedger.historyFor(payments, tripId, seatKey, passenger, closures),
                tripId,
                seatKey,
                seatEvents,
                closures
            )
        )

    /**
     * Una cuenta por cada asiento del roster del viaje (vendidos y reservados), con los pagos de ese viaje.
     */
    fun summaries(
        tripId: String,
        passengerRoster: Map<TripSeatAssignmentKey, Passenger>,
        reservationRoster: Map<TripSeatAssignmentKey, Passenger>,
        payments: List<PaymentRecord>,
        closures: List<SeatAssignmentClosure> = emptyList(),
        seatEvents: List<SeatEvent> = emptyList()
    ): List<SeatAccountSummary> {
        // Filtered once to this trip, and each summaryOf call gets this list rather than the full
        // one.
        val viaje = PaymentLedger.forTrip(payments, tripId)
        // One summary per roster entry, in the order entriesFor returns them. Empty rosters give
        // an empty list.
        return TripScopedRoster.entriesFor(passengerRoster, reservationRoster, tripId)
            .map { entry ->
                summaryOf(tripId, entry.seatKey, entry.kind, entry.passenger, viaje, closures, seatEvents)
            }
    }

    /** Igual que [summaries], con rosters indexados solo por asiento. */
    fun summariesForTrip(
        tripId: String,
        sales: Map<SeatAssignmentKey, Passenger>,
        reservations: Map<SeatAssignmentKey, Passenger>,
        payments: List<PaymentRecord>,
        closures: List<SeatAssignmentClosure> = emptyList()
    ): List<SeatAccountSummary> {
        // Every key gets the same tripId, so the rosters line up with the tripId passed to
        // summaries.
        val passengerRoster = sales.mapKeys { (key, _) ->
            TripSeatAssignmentKey(tripId = tripId, seatKey = key)
        }
        // Kept apart from sales, because entriesFor receives both rosters and each entry carries
        // its own kind.
        val reservationRoster = reservations.mapKeys { (key, _) ->
            TripSeatAssignmentKey(tripId = tripId, seatKey = key)
        }
        // seatEvents is not passed, so credits are stamped with an empty event list.
        return summaries(tripId, passengerRoster, reservationRoster, payments, closures)
    }

    /**
     * Totales del viaje: tarifas esperadas, monto acreditado y monto pendiente.
     */
    internal fun totals(summaries: List<SeatAccountSummary>): TripPaymentTotals =
        TripPaymentTotals(
            fareTotal = summaries.sumOf { it.passenger.farePrice },
            confirmedTotal = summaries.sumOf { it.creditedAmount },
            pendingTotal = summaries.sumOf { it.pendingAmount }
        )
}
