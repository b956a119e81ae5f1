package com.belrator.app.people

/** Maps a list index to the key of the item at that index. */
class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? by { index ->
    key.invoke(items[index])
}
