/*
 * Turns an item-to-key function into an index-to-key function over items; an out-of-range index
 * throws.
 */
package com.belrator.app.fleet

class ItemKeyFunction(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
