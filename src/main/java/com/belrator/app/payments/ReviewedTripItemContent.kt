/*
 * Draws the list entry at a given index as a reviewed parcel transfer card. The same trips and
 * account names are passed to every entry.
 */
package com.belrator.app.payments

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.belrator.app.parcels.TripParcel
import com.belrator.app.trips.Trip

private class ReviewedTripItemContent(
    private val items: List<Any>,
    private val trips: List<Trip>,
    private val accountNames: Map<String, String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws ClassCastException when the item at index is not a TripParcel.
        val parcel = items[index] as TripParcel
        ReviewedParcelTransferCard(
            parcel = parcel,
            trips = trips,
            accountNames = accountNames
        )
    }
}
