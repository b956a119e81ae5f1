package com.belrator.app.payments

import com.belrator.app.parcels.ParcelLedger
import com.belrator.app.parcels.TripParcel
import com.belrator.app.trips.Trip
import com.belrator.app.trips.coachLabel
import com.belrator.app.trips.route

/**
 * Read side of the parcel transfer inbox: filters the effective parcel records of
 * the visible trips and formats their rows.
 */
object ParcelTransferInbox {
    /** Transfer parcels on the given trips that still await verification. */
    fun pending(parcels: List<TripParcel>, trips: List<Trip>): List<TripParcel> =
        ParcelLedger.effective(parcels)
            .filter { it.tripId in trips.map { trip -> trip.id }.toSet() && it.isTransfer && it.awaitsVerification }

    /**
     * Transfer parcels on the given trips that were already resolved by an account,
     * newest first.
     */
    fun reviewed(parcels: List<TripParcel>, trips: List<Trip>): List<TripParcel> =
        ParcelLedger.effective(parcels)
            .filter {
                // Requiring a resolver account means parcels that left verification without one
                // appear in neither pending nor reviewed.
                it.tripId in trips.map { trip -> trip.id }.toSet() &&
                    it.isTransfer &&
                    it.resolvedByAccountId.isNotBlank() &&
                    !it.awaitsVerification
            }
            .sortedByDescending { it.atMillis }

    /** Row label: parcel kind (or cash-on-delivery) plus sender and receiver. */
    fun label(parcel: TripParcel): String {
        // With sender X and receiver Y this yields "de X a Y". With only a sender it yields "X",
        // and with only a receiver it yields "a Y".
        val who = listOfNotNull(
            // The sender only gets the "de" prefix when a receiver follows.
            parcel.senderName.takeIf { it.isNotBlank() }
                ?.let { if (parcel.receiverName.isNotBlank()) "de $it" else it },
            parcel.receiverName.takeIf { it.isNotBlank() }?.let { "a $it" },
        ).joinToString(" ")
        // A blank `who` is dropped, so the label never ends with a dangling " · ".
        return listOf(
            if (parcel.isCollection) "Cobro contra entrega" else "Bulto · ${parcel.kind.displayName}",
            who,
        ).filter { it.isNotBlank() }.joinToString(" · ")
    }

    /** Subtitle: route and coach of the parcel's trip, or empty when the trip is unknown. */
    fun tripLabel(parcel: TripParcel, trips: List<Trip>): String =
        trips.firstOrNull { it.id == parcel.tripId }
            ?.let { "${it.route} · ${it.coachLabel}" }
            .orEmpty()
}
