/*
 * Binds one trip to the selection callback as a click handler that takes no arguments.
 */
package com.belrator.app.trips

internal class TripSelectClick(
    private val onTripSelected: (Trip) -> Unit,
    private val trip: Trip,
) : () -> Unit {
    override fun invoke() {
        onTripSelected(trip)
    }
}
