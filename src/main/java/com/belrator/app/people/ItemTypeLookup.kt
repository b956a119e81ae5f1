package com.belrator.app.people

/** Maps a list index to the content type of the item at that index. */
class ItemTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? by { index ->
    contentType.invoke(items[index])
}
