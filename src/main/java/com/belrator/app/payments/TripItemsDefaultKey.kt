/*
 * Key function that ignores its item and returns null for every input.
 */
package com.belrator.app.payments

private object TripItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
