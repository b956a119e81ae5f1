/*
 * Builds a blank trip in preparation status from a date range, with an empty route and zero
 * contract amounts.
 */
package com.belrator.app.trips

object TripCreator {
    /**
     * Departure 3 May and return 5 May give durationDays 2, not 3.
     */
    fun create(
        id: String,
        range: TripDateRange,
        internalNumber: String,
        oneWay: Boolean = false
    ): Trip = Trip(
        id = id,
        date = TripCalendar.format(range.departure),
        time = "",
        origin = "",
        destination = "",
        durationDays = range.durationDays,
        internalNumber = internalNumber,
        plate = "",
        coordinator = "Sin asignar",
        contractor = "",
        contract = TripContract(totalAmount = 0L, advanceAmount = 0L),
        status = TripStatus.PREPARATION,
        oneWay = oneWay
    )
}
