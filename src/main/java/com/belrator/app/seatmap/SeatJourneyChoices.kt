/*
 * Works out which sellable journeys a seat can still take and which one to preselect. Journeys
 * blocked by sales or reservations are removed, and the remaining free ones are what the pick
 * chooses from.
 */
package com.belrator.app.seatmap

object SeatJourneyChoices {
    fun resolve(
        sales: Map<SeatAssignmentKey, Passenger>,
        reservations: Map<SeatAssignmentKey, Passenger>,
        seatKey: SeatAssignmentKey?,
        viewedLeg: JourneyLeg,
        chosen: PassengerJourney?,
        forReservation: Boolean,
        oneWay: Boolean = false
    ): SeatJourneyChoice {
        // A given seat's own leg takes precedence over the leg being viewed.
        val leg = seatKey?.leg ?: viewedLeg
        val journeys = JourneyOccupancy.sellableJourneys(leg, oneWay)
        // Nothing is blocked when no seat is given, so every
        // sellable journey stays free.
        val blockedJourneys = if (seatKey == null) {
            emptyMap()
        } else {
            SeatAvailability.blockedJourneys(sales, reservations, seatKey, journeys, forReservation)
        }
        val free = journeys.filter { it !in blockedJourneys }
        val resolved = JourneyOccupancy.pickJourney(leg, chosen, free)
        return SeatJourneyChoice(journeys, blockedJourneys, resolved)
    }
}
