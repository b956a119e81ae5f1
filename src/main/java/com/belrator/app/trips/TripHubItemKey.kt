/*
 * Maps a list index to the key that key computes for items[index].
 */
package com.belrator.app.trips

class TripHubItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
