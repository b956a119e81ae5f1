/*
 * Maps a list index to its trip's content type for lazy lists.
 */
package com.belrator.app.trips

class ItemContentTypeLookup(
    private val contentType: (Trip) -> Any?,
    private val items: List<Trip>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
