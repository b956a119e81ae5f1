package com.belrator.app.trips

/** Whether a trip-screen reset token applies when no specific trip was requested. */
object TripScreenReset {
    /**
     * A zero or negative token never applies, and neither does a requested trip.
     */
    fun applies(resetRequestToken: Int, requestedTripId: String?): Boolean =
        resetRequestToken > 0 && requestedTripId == null
}
