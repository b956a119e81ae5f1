/*
 * Callback that passes an archived trip's id to onTripRestored when invoked.
 */
package com.belrator.app.trips

internal class TripsScreenRestoreTrip(
    private val onTripRestored: Function1<String, Unit>,
    private val archived: Trip,
) : Function0<Unit> {
    override fun invoke() {
        onTripRestored(archived.id)
    }
}
