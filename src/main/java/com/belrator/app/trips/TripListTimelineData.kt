/*
 * Holds the date strings, countdown text and past flag that TripListTimeline.forTrip builds.
 */
package com.belrator.app.trips

data class TripListTimelineData(
    val startDate: String,
    val endDate: String,
    val dateRange: String,
    val countdown: String,
    val isPast: Boolean,
)
