package com.belrator.app.parcels

class TripParcelsItemsKey(
    private val key: (TripParcel) -> Any,
    private val items: List<TripParcel>,
) : (Int) -> Any {
    /**
     * Key of the parcel at position index; index must be a position in items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
