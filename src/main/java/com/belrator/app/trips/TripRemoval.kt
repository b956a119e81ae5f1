/*
 * Outcome of a removal attempt: the trips deleted or archived, or a denial reason.
 */
package com.belrator.app.trips

/** Trip removal workflow result. */
sealed interface TripRemoval {
    data class Deleted(val trips: List<Trip>) : TripRemoval
    data class Archived(val trips: List<Trip>) : TripRemoval
    data class Denied(val reason: TripRemovalDenial) : TripRemoval
}
