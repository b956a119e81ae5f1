package com.belrator.app.parcels

class TripParcelsItemsKey(
    private val `$key`: (TripParcel) -> Any,
    private val `$items`: List<TripParcel>,
) : (Int) -> Any {
    /**
     * Key of the parcel at position p1; p1 must index $items.
     */
    override fun invoke(p1: Int): Any = `$key`(`$items`[p1])
}
