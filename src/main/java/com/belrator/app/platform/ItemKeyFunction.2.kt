/*
 * Maps a list index to the key given for the item there.
 */
package com.belrator.app.platform

class ItemKeyFunction<T>(
    private val key: Function1<T, Any?>,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = this.key.invoke(this.items[index])
}
