/*
 * Maps a list index to the content type of the trip stored there.
 */
package com.belrator.app.dashboard

import com.belrator.app.trips.Trip

internal class TripItemContentTypes(
    private val contentType: (Trip) -> Any?,
    private val items: List<Trip>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
