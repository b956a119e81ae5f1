/*
 * Maps a list index to the content type of items[index], and an out-of-range index throws.
 */
package com.belrator.app.trips

class TripHubItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
