package com.belrator.app.seatmap

/**
 * The single entry point through which a passenger is placed into a seat, so
 * the same-leg overbooking guard cannot be bypassed.
 */
object SeatPassengerAssignment {

    /**
     * Seats [passenger] into [key]. Pure and synchronous: returns the
     * prospective roster as [SeatPlacement.Placed], or [SeatPlacement.Blocked]
     * when [SeatAvailability.conflictForSale] reports a conflict; a blocked
     * placement changes nothing.
     */
    fun assign(
        roster: Map<SeatAssignmentKey, Passenger>,
        key: SeatAssignmentKey,
        passenger: Passenger,
        reservations: Map<SeatAssignmentKey, Passenger> = emptyMap(),
    ): SeatPlacement {
        // The conflict check runs before the roster is extended, so a blocked seat returns early
        // and the caller's roster is never touched.
        SeatAvailability.conflictForSale(roster, reservations, key, passenger.journey)
            ?.let { return SeatPlacement.Blocked(it) }
        // Map plus builds a new map; any holder already at key is replaced.
        return SeatPlacement.Placed(roster + (key to passenger))
    }

    /**
     * Removes whoever holds [key], freeing the seat. Returns the new roster;
     * removing an empty seat is a no-op.
     */
    fun remove(
        roster: Map<SeatAssignmentKey, Passenger>,
        key: SeatAssignmentKey,
    ): Map<SeatAssignmentKey, Passenger> = roster - key
}
