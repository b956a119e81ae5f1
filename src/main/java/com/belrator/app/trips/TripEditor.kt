package com.belrator.app.trips

/** Applies editable form values while preserving the fields administered elsewhere. */
object TripEditor {
    /**
     * Plate and status always come from the original trip; the date, places, contractor and
     * amounts always come from the form.
     */
    fun update(original: Trip, changes: TripChanges): Trip = original.copy(
        date = changes.date,
        time = changes.departureTime ?: original.time,
        origin = changes.origin,
        destination = changes.destination,
        durationDays = changes.durationDays,
        internalNumber = changes.internalNumber ?: original.internalNumber,
        plate = original.plate,
        coordinator = changes.coordinator ?: original.coordinator,
        contractor = changes.contractor,
        contract = TripContract(changes.totalAmount, changes.advanceAmount),
        coachId = changes.coachId ?: original.coachId,
        // The coach version is kept only while the coach stays the same.
        coachVersion = if ((changes.coachId ?: original.coachId) == original.coachId) original.coachVersion else 0,
        oneWay = changes.oneWay ?: original.oneWay
    )
}
