/*
 * Maps a lazy-list index of the settlement lines to that item's content type, by looking the item
 * up in items.
 */
package com.belrator.app.payments

class SettlementLineContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
