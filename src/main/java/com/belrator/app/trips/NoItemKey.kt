/*
 * A key function that ignores its argument and always returns null.
 */
package com.belrator.app.trips

object NoItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
