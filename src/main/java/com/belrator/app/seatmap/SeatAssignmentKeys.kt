package com.belrator.app.seatmap

/**
 * Queries over keyed seat rosters (sales and reservations alike — both are keyed
 * by [SeatAssignmentKey]).
 *
 * A keyed roster can hold upper-deck and lower-deck assignments under the same
 * internal number at the same time, so the deck has to be part of the match or
 * the two decks cross-talk.
 */
object SeatAssignmentKeys {

    /**
     * The seat numbers among [keys] that sit on `internalNumber`'s [deck].
     *
     * The *same* seat number on another vehicle, or on this vehicle's other deck,
     * is a different seat and is not included.
     */
    fun seatNumbersOn(
        keys: Set<SeatAssignmentKey>,
        internalNumber: String,
        deck: SelectedDeck,
    ): Set<Int> = keys
        .filter { it.internalNumber == internalNumber && it.deck == deck }
        .mapTo(mutableSetOf()) { it.seatNumber }

    /**
     * The occupied seat numbers among entries on `internalNumber`'s [deck] whose
     * passenger journey overlaps [viewedLeg] (via [JourneyOccupancy]). On a
     * one-way leg a RETURN-recorded seat stays free, which a bare presence lookup
     * would paint occupied.
     */
    fun occupiedSeatNumbersOn(
        roster: Map<SeatAssignmentKey, Passenger>,
        internalNumber: String,
        deck: SelectedDeck,
        viewedLeg: JourneyLeg,
    ): Set<Int> = roster
        .filterKeys { it.internalNumber == internalNumber && it.deck == deck }
        .filter { (key, passenger) ->
            JourneyOccupancy.occupies(passenger.journey, key.leg, viewedLeg)
        }
        .mapTo(mutableSetOf()) { it.key.seatNumber }

    /**
     * The roster entry actually **occupying** `(internalNumber, deck, seatNumber)`
     * on [viewedLeg] — null if the seat is free on this leg.
     *
     * Matches on [deck], not just the seat number, so lower deck seat 30 never
     * matches upper deck seat 30.
     *
     * It also tests occupancy, not mere presence: on a one-way trip a RETURN-leg
     * row is never rendered as occupied, so it must not be offered for edit either.
     */
    fun entryOccupying(
        roster: Map<SeatAssignmentKey, Passenger>,
        internalNumber: String,
        deck: SelectedDeck,
        seatNumber: Int,
        viewedLeg: JourneyLeg,
    ): Map.Entry<SeatAssignmentKey, Passenger>? = roster.entries.firstOrNull { (key, passenger) ->
        key.internalNumber == internalNumber &&
            key.deck == deck &&
            key.seatNumber == seatNumber &&
            JourneyOccupancy.occupies(passenger.journey, key.leg, viewedLeg)
    }
}
