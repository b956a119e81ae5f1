/*
 * Key selector that ignores its item and always returns null.
 */
package com.belrator.app.accounts

object AccountItemsNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
