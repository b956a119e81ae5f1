/*
 * Maps a list index to the key of the trip at that position.
 */
package com.belrator.app.dashboard

import com.belrator.app.trips.Trip

internal class TripItemKeys(
    private val key: (Trip) -> Any,
    private val items: List<Trip>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
