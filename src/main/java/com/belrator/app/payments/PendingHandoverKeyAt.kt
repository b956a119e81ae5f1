package com.belrator.app.payments

// Maps a lazy-list index of the pending handovers to that item's key.
class PendingHandoverKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * items must still hold index, or this throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
