package com.belrator.app.seatmap

/**
 * The journey picker for a seat: [options] are the journeys offered, [blocked]
 * carries each unavailable journey's own reason, and [effective] is the journey
 * that will actually be saved or reserved.
 */
data class SeatJourneyChoice(
    val options: List<PassengerJourney>,
    val blocked: Map<PassengerJourney, SeatConflict>,
    val effective: PassengerJourney,
)
