/*
 * Turns an item-based content-type lookup into an index-based one by reading the item at the given
 * index.
 */
package com.belrator.app.fleet

class ItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
