package com.belrator.app.trips

/**
 * Null optional fields keep the trip's current value when TripEditor applies the changes.
 */
data class TripChanges(
    val date: String,
    val origin: String,
    val destination: String,
    val durationDays: Int,
    val contractor: String,
    val totalAmount: Long,
    val advanceAmount: Long,
    val internalNumber: String? = null,
    val coachId: String? = null,
    val departureTime: String? = null,
    val coordinator: String? = null,
    // Per-trip route direction. null = leave unchanged (keep the existing value).
    val oneWay: Boolean? = null
)
