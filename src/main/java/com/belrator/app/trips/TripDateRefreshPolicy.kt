package com.belrator.app.trips

import java.time.Duration
import java.time.ZonedDateTime

/**
 * Describes when the trip date has to be refreshed: on the Android Intent
 * actions for date, time and timezone changes, and at the calendar day boundary.
 * The actions are plain strings so no Android classes are needed here.
 */
object TripDateRefreshPolicy {
    val observedSystemActions: Set<String> = setOf(
        "android.intent.action.DATE_CHANGED",
        "android.intent.action.TIME_SET",
        "android.intent.action.TIMEZONE_CHANGED"
    )

    /** Milliseconds until the start of the next day in the same zone, at least one. */
    fun millisUntilNextDay(now: ZonedDateTime): Long {
        val nextDay = now.toLocalDate()
            .plusDays(1)
            .atStartOfDay(now.zone)
        // Kept at one millisecond or more so the refresh never gets a zero delay. atStartOfDay
        // uses the earliest valid time when a zone skips midnight.
        return Duration.between(now, nextDay).toMillis().coerceAtLeast(1)
    }
}
