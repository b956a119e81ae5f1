/*
 * Key function that gives null for every item, whatever it holds.
 */
package com.belrator.app.platform

object NullItemKey : Function1<Any?, Any?> {
    override fun invoke(it: Any?): Void? = null
}
