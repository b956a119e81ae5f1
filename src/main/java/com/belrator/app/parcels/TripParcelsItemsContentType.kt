package com.belrator.app.parcels

class TripParcelsItemsContentType(
    private val contentType: (TripParcel) -> Any?,
    private val items: List<TripParcel>,
) : (Int) -> Any? {
    /**
     * Content type of the parcel at position index within items.
     */
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
