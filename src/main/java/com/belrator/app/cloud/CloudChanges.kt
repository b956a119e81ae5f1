package com.belrator.app.cloud

import com.belrator.app.seatmap.PassengerJourney

/**
 * `true` cuando el pasajero viaja ida y vuelta.
 */
fun SeatOccupant.isRoundTrip(): Boolean =
    passenger.journey == PassengerJourney.ROUND_TRIP
