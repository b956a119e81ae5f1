package com.belrator.app.seatmap

/** Content type for each item: every item uses the default (null) type.
 *  The item is still looked up, so an out-of-range index fails as before. */
internal class SeatMapItemContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(indexed: Int): Any? {
        items[indexed]
        // With one shared content type, Compose may reuse any item's composition for any other
        // item.
        return null
    }
}
