package com.belrator.app.persistence

import com.belrator.app.seatmap.Passenger
import com.belrator.app.seatmap.SeatAssignmentKey

/**
 * A local seat assignment kept aside instead of imported into the
 * operational state, with the reason and the candidate trips.
 */
data class QuarantinedAssignment(
    val kind: QuarantinedRecordKind,
    val seatKey: SeatAssignmentKey,
    val passenger: Passenger,
    val reason: QuarantineReason,
    val candidateTripIds: List<String> = emptyList(),
)
