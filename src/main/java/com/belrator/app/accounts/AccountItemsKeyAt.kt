/*
 * Turns a key selector and an item list into a lookup from an index to that item's key.
 */
package com.belrator.app.accounts

class AccountItemsKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
