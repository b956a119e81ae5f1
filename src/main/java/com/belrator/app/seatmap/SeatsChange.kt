package com.belrator.app.seatmap

import com.belrator.app.audit.SeatEvent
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
)
