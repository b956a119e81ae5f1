package com.belrator.app.trips

/**
 * A function that ignores its argument and always returns null.
 */
internal object TripsScreenNullKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
