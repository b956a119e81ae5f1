package com.belrator.app.payments

// Maps a lazy-list index of the second item group to that item's key.
class GroupTwoKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when index lies outside items.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
