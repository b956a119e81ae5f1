/*
 * Which legs of the trip a passenger travels, each with a Spanish label text.
 */
package com.belrator.app.seatmap

enum class PassengerJourney(val displayName: String) {
    ROUND_TRIP("Ida y vuelta"),
    OUTBOUND_ONLY("Sólo ida"),
    RETURN_ONLY("Sólo vuelta"),
}
