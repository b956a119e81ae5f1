/*
 * Derives payment permissions from a trip's seat-map access. Collecting needs both the access flag
 * and the passed flag, so the parameter can only narrow it. The ledger needs passenger viewing
 * plus either collecting or read-only access.
 */
package com.belrator.app.payments

import com.belrator.app.dashboard.UserRole
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripSeatMapAccess

internal object TripPaymentsAccess {
    fun canCollect(access: TripSeatMapAccess, canCollectPayments: Boolean = access.canCollectPayments): Boolean =
        access.canCollectPayments && canCollectPayments

    fun canViewLedger(access: TripSeatMapAccess, canCollectPayments: Boolean = access.canCollectPayments): Boolean =
        access.canViewPassengers && (canCollect(access, canCollectPayments) || access.readOnly)

    fun canOpenLedger(
        trip: Trip,
        role: UserRole,
        accountId: String,
        accountActive: Boolean = true,
    ): Boolean {
        val access = TripSeatMapAccess.forTrip(trip, role, accountId)
        // An inactive account loses collecting but can still open the ledger when the access is
        // read-only.
        return canViewLedger(access, canCollectPayments = accountActive && access.canCollectPayments)
    }
}
