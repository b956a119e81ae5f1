/*
 * Maps a lazy-list index of the settlement lines to that item's key, by looking the item up in
 * items.
 */
package com.belrator.app.payments

class SettlementLineKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
