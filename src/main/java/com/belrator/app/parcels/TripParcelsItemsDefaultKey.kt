/*
 * Key function that returns null for every parcel.
 */
package com.belrator.app.parcels

object TripParcelsItemsDefaultKey : (TripParcel) -> Any? {
    override fun invoke(parcel: TripParcel): Any? = null
}
