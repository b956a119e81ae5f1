/*
 * Maps a list index to the content type of the item there.
 */
package com.belrator.app.platform

class ItemContentTypeFunction<T>(
    private val contentType: Function1<T, Any?>,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = this.contentType.invoke(this.items[index])
}
