/*
 * Per-item function that returns null for every item, whatever it is.
 */
package com.belrator.app.payments

object NoItemContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
