package com.belrator.app.seatmap

/** Result of seating a passenger into a seat. */
sealed interface SeatPlacement {
    /** Seated; [roster] is the prospective roster to persist. */
    data class Placed(val roster: Map<SeatAssignmentKey, Passenger>) : SeatPlacement

    /** Refused: [conflict] is what blocked the placement. */
    data class Blocked(val conflict: SeatConflict) : SeatPlacement
}
