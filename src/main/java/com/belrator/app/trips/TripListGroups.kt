/*
 * Holds a trip list split into upcoming and past groups.
 */
package com.belrator.app.trips

data class TripListGroups(
    val upcoming: List<Trip>,
    val past: List<Trip>,
)
