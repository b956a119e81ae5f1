/*
 * Maps a list index to its trip's key for lazy lists.
 */
package com.belrator.app.trips

class ItemKeyLookup(
    private val key: (Trip) -> Any,
    private val items: List<Trip>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
