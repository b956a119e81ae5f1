/*
 * Draws a trip parcel entry as a transfer card. Its verify and reject actions both write the
 * parcel id and a confirm flag into shared state. The same trips, account names and attachment
 * store are handed to every card.
 */
package com.belrator.app.payments

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.belrator.app.attachments.AttachmentStore
import com.belrator.app.parcels.TripParcel
import com.belrator.app.trips.Trip

private class TripParcelItemContent(
    private val items: List<Any>,
    private val trips: List<Trip>,
    private val accountNames: Map<String, String>,
    private val attachments: AttachmentStore,
    private val askedParcelIdState: MutableState<String?>,
    private val askedParcelConfirmState: MutableState<Boolean?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws ClassCastException when the item at index is not a TripParcel.
        val parcel = items[index] as TripParcel
        // Verify and reject write the same parcel id and differ only in the flag: true for verify,
        // false for reject.
        ParcelTransferCard(
            parcel = parcel,
            trips = trips,
            accountNames = accountNames,
            attachments = attachments,
            onVerify = {
                askedParcelIdState.value = parcel.id
                askedParcelConfirmState.value = true
            },
            onReject = {
                askedParcelIdState.value = parcel.id
                askedParcelConfirmState.value = false
            }
        )
    }
}
