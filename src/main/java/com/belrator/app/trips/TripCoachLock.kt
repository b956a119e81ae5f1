package com.belrator.app.trips

/**
 * Keeps a trip's internal number, coach and coach version once the trip already
 * has passengers, bookings or payments.
 */
object TripCoachLock {
    const val LOCKED_MESSAGE = "El coche no se puede cambiar: el viaje ya tiene pasajeros, reservas o cobros."

    /**
     * With movements, the edited internal number, coach and coach version are dropped; every other
     * edited field still applies.
     */
    fun keepCoachIfLocked(
        previous: Trip,
        updated: Trip,
        hasMovements: Boolean
    ): Trip = if (hasMovements) {
        updated.copy(
            internalNumber = previous.internalNumber,
            coachId = previous.coachId,
            coachVersion = previous.coachVersion
        )
    } else {
        updated
    }
}
