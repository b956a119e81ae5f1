/*
 * Holds an account's id and role and passes both to TripAccessPolicy to decide trip visibility and
 * structural-edit rights. from returns null for any account whose status isn't ACTIVE, while of
 * builds a session without that check.
 */
package com.belrator.app.accounts

import com.belrator.app.dashboard.UserRole
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripAccessPolicy

class LocalAccountSession private constructor(
    val accountId: String,
    val role: UserRole
) {
    val canManageStructuralTrips: Boolean
        get() = TripAccessPolicy.isStructuralEditor(role)

    fun visibleTrips(trips: List<Trip>): List<Trip> =
        TripAccessPolicy.visibleTrips(trips, role, accountId)

    companion object {
        fun from(account: AccountRecord): LocalAccountSession? =
            if (account.status == AccountStatus.ACTIVE) {
                LocalAccountSession(account.id, account.role)
            } else {
                null
            }

        fun of(accountId: String, role: UserRole): LocalAccountSession =
            LocalAccountSession(accountId, role)
    }
}
