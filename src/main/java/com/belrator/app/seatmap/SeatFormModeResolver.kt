package com.belrator.app.seatmap

/**
 * Routes a keyed seat to the correct create/edit form by checking the two
 * rosters:
 *
 * - occupied by a [Passenger] in the passenger roster → [SeatFormMode.OCCUPIED] (edit)
 * - else present in the reservation roster → [SeatFormMode.RESERVED] (edit)
 * - else → [SeatFormMode.FREE] (create)
 *
 * The passenger roster is checked first, so a key present in both rosters opens
 * the occupied form.
 */
object SeatFormModeResolver {

    fun resolve(
        key: SeatAssignmentKey,
        passengerRoster: Map<SeatAssignmentKey, Passenger>,
        reservationRoster: Map<SeatAssignmentKey, Passenger>,
    ): SeatFormMode = when {
        // This is a plain key lookup with deck and leg included. Unlike entryOccupying, it does no
        // journey-overlap test.
        key in passengerRoster -> SeatFormMode.OCCUPIED
        key in reservationRoster -> SeatFormMode.RESERVED
        else -> SeatFormMode.FREE
    }
}
