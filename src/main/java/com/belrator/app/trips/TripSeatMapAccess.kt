/*
 * Resolves the seat-map actions allowed for one account on one trip by asking TripAccessPolicy
 * about one capability per flag.
 */
package com.belrator.app.trips

import com.belrator.app.dashboard.UserRole

/**
 * Seat-map permissions of one account on a trip; archived or closed trips are read-only.
 */
data class TripSeatMapAccess(
    val canOpen: Boolean,
    val canReserve: Boolean,
    val canCollectPayments: Boolean,
    val canViewPassengers: Boolean,
    val canEditPassengers: Boolean,
    val readOnly: Boolean = false
) {
    companion object {
        /**
         * Each flag is an independent policy lookup with the same trip, role and account. readOnly
         * is set when the trip is archived or closed, but it does not clear the capability flags,
         * so a caller has to consult it alongside them.
         */
        fun forTrip(trip: Trip, role: UserRole, accountId: String) = TripSeatMapAccess(
            canOpen = TripAccessPolicy.hasCapability(
                trip, role, accountId, TripCapability.OPEN_SEAT_MAP
            ),
            canReserve = TripAccessPolicy.hasCapability(
                trip, role, accountId, TripCapability.SELL_RESERVE
            ),
            canCollectPayments = TripAccessPolicy.hasCapability(
                trip, role, accountId, TripCapability.COLLECT_PAYMENTS
            ),
            canViewPassengers = TripAccessPolicy.hasCapability(
                trip, role, accountId, TripCapability.VIEW_PASSENGERS
            ),
            canEditPassengers = TripAccessPolicy.hasCapability(
                trip, role, accountId, TripCapability.EDIT_PASSENGERS
            ),
            readOnly = trip.archived || TripAccessPolicy.isClosed(trip)
        )
    }
}
