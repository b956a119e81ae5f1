/*
 * Maps a list index to a non-null key by applying key to that item.
 */
package com.belrator.app.payments

private class TransferItemsKeyWrapper(
    private val key: (Any?) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
