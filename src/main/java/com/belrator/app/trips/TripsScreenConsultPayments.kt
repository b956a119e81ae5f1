/*
 * Callback that asks the host to open the payments view of an archived trip, passing the trip id
 * with the TRIP_PAYMENTS destination.
 */
package com.belrator.app.trips

import com.belrator.app.navigation.DrawerDestination

internal class TripsScreenConsultPayments(
    private val onArchivedTripConsulted: Function2<String, DrawerDestination, Unit>,
    private val archived: Trip,
) : Function0<Unit> {
    override fun invoke() {
        onArchivedTripConsulted(
            archived.id,
            DrawerDestination.TRIP_PAYMENTS,
        )
    }
}
