/*
 * Maps a list index to the key of the item stored at that position.
 */
package com.belrator.app.trips

internal class TripsScreenItemKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
