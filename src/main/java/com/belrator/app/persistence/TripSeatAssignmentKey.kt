/*
 * Pairs a trip id with a seat key, so one map can hold seat assignments for many trips.
 */
package com.belrator.app.persistence

import com.belrator.app.seatmap.SeatAssignmentKey

/**
 * Data-class equality over both fields makes equal trip-and-seat pairs the same map key.
 */
data class TripSeatAssignmentKey(
    val tripId: String,
    val seatKey: SeatAssignmentKey,
)
