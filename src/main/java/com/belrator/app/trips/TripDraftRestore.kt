package com.belrator.app.trips

/**
 * Restores an automatically prepared trip from scalar saved state.
 * The helper enforces the essential invariant: dates must be readable trip dates
 * and the return date must not precede departure.
 */
object TripDraftRestore {
    fun restore(
        id: String?,
        departure: String?,
        returnDate: String?,
        oneWay: Boolean = false
    ): Trip? {
        // Any missing value means no draft was saved, so return null rather than a partial trip.
        if (id == null || departure == null || returnDate == null) return null
        // Unreadable dates, or a return before departure, throw; runCatching turns either into
        // null.
        return runCatching {
            TripCreator.create(
                id = id,
                range = TripDateRange(
                    departure = TripCalendar.parse(departure),
                    returnDate = TripCalendar.parse(returnDate)
                ),
                // Fixed internal number for restored drafts.
                internalNumber = "06",
                oneWay = oneWay
            )
        }.getOrNull()
    }
}
