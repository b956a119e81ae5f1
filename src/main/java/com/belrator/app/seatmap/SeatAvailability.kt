package com.belrator.app.seatmap

/**
 * **[SeatAssignmentKey] availability** — decides whether a specific seat can take
 * a journey, given that other legs of the same seat may already be held by sales
 * or reservations.
 *
 * It decides purely by **journey / occupied-leg overlap**, and everything here is
 * a pure function over the rosters it is given.
 */
object SeatAvailability {

    /**
     * The conflict, if any, that saving a journey on this key as a sale would
     * create.
     *
     * Every leg the journey occupies is tested; anything already standing blocks
     * it, reservations included. The entry's own previous sale is cut out first,
     * which is what makes editing a passenger back into place legal.
     */
    fun conflictForSale(
        sales: Map<SeatAssignmentKey, Passenger>,
        reservations: Map<SeatAssignmentKey, Passenger>,
        key: SeatAssignmentKey,
        journey: PassengerJourney,
    ): SeatConflict? = firstConflict(sales - key, reservations, key, journey)

    /**
     * The conflict, if any, that reserving this key would create.
     *
     * The difference from [conflictForSale] is which roster the key itself is cut
     * out of: here the entry's own previous reservation is ignored, while sales
     * stay in play as they are.
     */
    fun conflictForReservation(
        sales: Map<SeatAssignmentKey, Passenger>,
        reservations: Map<SeatAssignmentKey, Passenger>,
        key: SeatAssignmentKey,
        journey: PassengerJourney,
    ): SeatConflict? = firstConflict(sales, reservations - key, key, journey)

    /**
     * Each of [options] that cannot be taken on this key, mapped to the conflict
     * that blocks it. Options that fit are left out.
     */
    fun blockedJourneys(
        sales: Map<SeatAssignmentKey, Passenger>,
        reservations: Map<SeatAssignmentKey, Passenger>,
        key: SeatAssignmentKey,
        options: List<PassengerJourney>,
        forReservation: Boolean,
    ): Map<PassengerJourney, SeatConflict> = options.mapNotNull { journey ->
        val conflict = if (forReservation) {
            // The reservation path drops the key from reservations and keeps all sales, so an
            // existing sale on this seat still blocks it.
            conflictForReservation(sales, reservations, key, journey)
        } else {
            conflictForSale(sales, reservations, key, journey)
        }
        // Journeys that fit give null and are dropped. Duplicate options collapse into one map
        // entry.
        conflict?.let { journey to it }
    }.toMap()

    /**
     * The legs the journey occupies ([JourneyOccupancy.legsOccupied]) checked
     * against the sales first, then against the reservations.
     */
    private fun firstConflict(
        sales: Map<SeatAssignmentKey, Passenger>,
        reservations: Map<SeatAssignmentKey, Passenger>,
        key: SeatAssignmentKey,
        journey: PassengerJourney,
    ): SeatConflict? {
        // Every leg the journey occupies from this key's leg onward is collected, so a single
        // request can be blocked on a leg other than the key's own.
        val wanted = JourneyOccupancy.legsOccupied(journey, key.leg)
        // Sales are checked before reservations, so when both would block, the conflict returned
        // is the sale's and isReservation is false.
        return conflictIn(sales, key, wanted, isReservation = false)
            ?: conflictIn(reservations, key, wanted, isReservation = true)
    }

    /**
     * Returns the first matching entry in roster iteration order, or null when nothing on the same
     * vehicle, deck and seat holds any wanted leg.
     */
    private fun conflictIn(
        roster: Map<SeatAssignmentKey, Passenger>,
        key: SeatAssignmentKey,
        wanted: Set<JourneyLeg>,
        isReservation: Boolean,
    ): SeatConflict? {
        // Deck is part of the identity: an entry on upper 30 never collides with
        // lower 30.
        for ((occupantKey, occupant) in roster) {
            if (occupantKey.internalNumber != key.internalNumber) continue
            if (occupantKey.deck != key.deck) continue
            if (occupantKey.seatNumber != key.seatNumber) continue
            // The reported leg is the first wanted leg this occupant actually holds. An occupant
            // overlapping none of them does not block and the scan moves on.
            val leg = wanted.firstOrNull {
                JourneyOccupancy.occupies(occupant.journey, occupantKey.leg, it)
            } ?: continue
            return SeatConflict(
                leg = leg,
                occupantKey = occupantKey,
                occupant = occupant,
                isReservation = isReservation,
            )
        }
        return null
    }
}
