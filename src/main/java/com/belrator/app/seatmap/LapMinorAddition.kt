/*
 * Result of adding a lap infant: the updated adult and infant, or Invalid.
 */
package com.belrator.app.seatmap

sealed interface LapMinorAddition {
    data class Added(val passenger: Passenger, val minor: LapMinor) : LapMinorAddition
    data object Invalid : LapMinorAddition
}
