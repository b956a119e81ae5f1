package com.belrator.app.trips

import com.belrator.app.dashboard.UserRole

/**
 * An explicit trip → account assignment granted by a structural editor,
 * carrying the capabilities the account holds on the trip.
 */
data class TripAccountGrant(
    val accountId: String,
    val capabilities: Set<TripCapability> = emptySet(),
    /** The role that issued the grant. */
    val grantedByRole: UserRole = UserRole.ADMIN,
)
