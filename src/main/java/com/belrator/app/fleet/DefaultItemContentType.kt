/*
 * A content-type lookup that gives every item the same null type, whatever the item is.
 */
package com.belrator.app.fleet

object DefaultItemContentType : (Any?) -> Any? {
    override fun invoke(@Suppress("UNUSED_PARAMETER") it: Any?) = null
}
