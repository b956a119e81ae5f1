/*
 * Turns a per-item key function into a lookup by index, so an index outside items throws.
 */
package com.belrator.app.fleet

class FleetScreenItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
