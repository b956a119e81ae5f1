/*
 * Queries a shared list of closures for one trip and seat: it filters the matches, merges their
 * closed payment IDs and numbers the next cycle.
 */
package com.belrator.app.payments

import com.belrator.app.seatmap.SeatAssignmentKey

object SeatAssignmentClosures {

    fun forSeat(
        closures: List<SeatAssignmentClosure>,
        tripId: String,
        seatKey: SeatAssignmentKey
    ): List<SeatAssignmentClosure> =
        closures.filter { closure ->
            closure.tripId == tripId && closure.seatKey == seatKey
        }

    fun closedPaymentIds(
        closures: List<SeatAssignmentClosure>,
        tripId: String,
        seatKey: SeatAssignmentKey
    ): Set<String> =
        forSeat(closures, tripId, seatKey)
            .flatMapTo(linkedSetOf()) { closure -> closure.closedPaymentIds }

    /**
     * The cycle is the number of earlier closures plus one, so a seat with none is on cycle 1 and
     * one with two is on cycle 3.
     */
    fun cycleFor(
        closures: List<SeatAssignmentClosure>,
        tripId: String,
        seatKey: SeatAssignmentKey
    ): Int = forSeat(closures, tripId, seatKey).size + 1
}
