/*
 * Turns a per-coach key function into one taking a list index, by reading items at that index.
 */
package com.belrator.app.trips

import com.belrator.app.fleet.Coach

internal class TripEditFormItemKey(
    private val key: Function1<Coach, Any?>,
    private val items: List<Coach>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
