/*
 * A function that ignores its argument and always returns null.
 */
package com.belrator.app.trips

internal object TripEditFormNullKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
