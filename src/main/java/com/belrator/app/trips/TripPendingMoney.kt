/*
 * Counts a trip's unfinished money movements: parcel transfers awaiting verification and cash
 * handovers awaiting confirmation.
 */
package com.belrator.app.trips

import com.belrator.app.cash.CashHandover
import com.belrator.app.cash.CashLedger
import com.belrator.app.parcels.ParcelLedger
import com.belrator.app.parcels.TripParcel

/**
 * Pending money movement of a trip: parcel transfers awaiting verification and cash handovers
 * awaiting confirmation.
 */
data class TripPendingMoney(
    val parcelTransfers: Int,
    val cashHandovers: Int
) {
    /**
     * True when at least one count is positive; a trip with zero of both reports false.
     */
    val any: Boolean get() = parcelTransfers > 0 || cashHandovers > 0

    companion object {
        fun of(
            tripId: String,
            parcels: List<TripParcel>,
            cashHandovers: List<CashHandover>
        ): TripPendingMoney {
            // Parcels are narrowed to the trip and then reduced by ParcelLedger.effective before
            // counting, while cash handovers are counted right after the trip filter.
            val pendingParcels = ParcelLedger.forTrip(parcels, tripId)
                .let(ParcelLedger::effective)
                .count { it.awaitsVerification }
            val pendingCash = CashLedger.forTrip(cashHandovers, tripId)
                .count { it.awaitsConfirmation }
            return TripPendingMoney(pendingParcels, pendingCash)
        }
    }
}
