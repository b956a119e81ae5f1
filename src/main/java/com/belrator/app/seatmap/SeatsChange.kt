package com.belrator.app.seatmap

import com.belrator.app.audit.SeatEvent
import com.belrator.app.audit.SeatEventKind
import com.belrator.app.payments.SeatAssignmentClosure

/**
 * Result of any seat mutation. Carries the new passenger roster and the new
 * reservation roster, each with the relevant part of the change applied, plus
 * the audit events produced.
 *
 * The optional closure describes any partner write that goes with the change.
 */
data class SeatsChange(
    val passengerRoster: Map<SeatAssignmentKey, Passenger>,
    val reservationRoster: Map<SeatAssignmentKey, Passenger>,
    val events: List<SeatEvent> = emptyList(),
    val closure: SeatAssignmentClosure? = null,
) {
    companion object {
        /**
         * [holder] leaves [seatKey] (a sale, or a [reservation]) for [reason]: the seat free in its
         * roster, its release event and the [closure] of its payments, if any.
         */
        fun release(
            tripId: String,
            seatKey: SeatAssignmentKey,
            holder: Passenger,
            reservation: Boolean,
            passengerRoster: Map<SeatAssignmentKey, Passenger>,
            reservationRoster: Map<SeatAssignmentKey, Passenger>,
            reason: String,
            closure: SeatAssignmentClosure?,
            actorAccountId: String,
            atMillis: Long,
        ) = SeatsChange(
            passengerRoster = if (reservation) passengerRoster
            else SeatPassengerAssignment.remove(passengerRoster, seatKey),
            reservationRoster = if (reservation) {
                SeatReservationAssignment.release(reservationRoster, seatKey)
            } else {
                reservationRoster
            },
            events = listOf(
                SeatEvent(
                    tripId = tripId, seatKey = seatKey,
                    kind = if (reservation) SeatEventKind.RESERVATION_RELEASED
                    else SeatEventKind.PASSENGER_RELEASED,
                    detail = listOf("${holder.lastName}, ${holder.firstName}", reason)
                        .filter { it.isNotBlank() }.joinToString(" · "),
                    actorAccountId = actorAccountId, atMillis = atMillis,
                ),
            ),
            closure = closure,
        )
    }
}
