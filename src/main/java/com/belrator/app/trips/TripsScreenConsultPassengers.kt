/*
 * Callback that asks the host to open the passengers view of an archived trip, passing the trip id
 * with the TRIP_PASSENGERS destination.
 */
package com.belrator.app.trips

import com.belrator.app.navigation.DrawerDestination

internal class TripsScreenConsultPassengers(
    private val onArchivedTripConsulted: Function2<String, DrawerDestination, Unit>,
    private val archived: Trip,
) : Function0<Unit> {
    override fun invoke() {
        onArchivedTripConsulted(
            archived.id,
            DrawerDestination.TRIP_PASSENGERS,
        )
    }
}
