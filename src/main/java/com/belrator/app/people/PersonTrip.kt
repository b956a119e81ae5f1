package com.belrator.app.people

import com.belrator.app.persistence.TripRosterKind
import com.belrator.app.seatmap.PassengerJourney
import com.belrator.app.seatmap.SeatAssignmentKey

/**
 * El lugar de una persona en UN viaje, con el saldo de ese viaje.
 *
 * [balance]: tarifa del viaje menos lo abonado en ESTE viaje, nunca negativo.
 */
data class PersonTrip(
    val tripId: String,
    val tripLabel: String,
    val date: String,
    val archived: Boolean,
    val kind: TripRosterKind,
    val journey: PassengerJourney,
    val seatKey: SeatAssignmentKey,
    val farePrice: Long,
    val creditedAmount: Long,
    val pendingAmount: Long,
) {
    /**
     * Overpayment clamps to zero: fare 100 minus credited 130 gives 0, not -30. pendingAmount is
     * not subtracted.
     */
    val balance: Long get() = (farePrice - creditedAmount).coerceAtLeast(0L)
}
