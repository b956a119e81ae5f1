package com.belrator.app.seatmap

/** Maps a list index to the key that [key] gives for the item at that index. */
internal class SeatMapItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * An index outside 0 until items.size throws here before key is called.
     */
    override fun invoke(indexed: Int): Any = key(indexed, items[indexed])
}
