package com.belrator.app.persistence

import com.belrator.app.seatmap.Passenger
import com.belrator.app.seatmap.SeatAssignmentKey

/**
 * One seat on a specific trip's seat map, annotated with whether it is a closed
 * sale or still a reservation.
 */
data class TripRosterEntry(
    val seatKey: SeatAssignmentKey,
    val kind: TripRosterKind,
    val passenger: Passenger,
)
