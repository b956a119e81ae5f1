package com.belrator.app.parcels

class TripParcelsItemsContentType(
    private val `$contentType`: (TripParcel) -> Any?,
    private val `$items`: List<TripParcel>,
) : (Int) -> Any? {
    /**
     * Content type of the parcel at position p1 within $items.
     */
    override fun invoke(p1: Int): Any? =
        `$contentType`(`$items`[p1])
}
