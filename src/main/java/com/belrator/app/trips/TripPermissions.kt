/*
 * Role checks for trip actions: deleting is allowed only for OWNER or ADMIN; managing and marking
 * in progress defer to TripAccessPolicy.
 */
package com.belrator.app.trips

import com.belrator.app.dashboard.UserRole

object TripPermissions {
    fun canManageTrips(role: UserRole): Boolean = TripAccessPolicy.isStructuralEditor(role)

    fun canDelete(role: UserRole): Boolean = role == UserRole.OWNER || role == UserRole.ADMIN

    fun canMarkInProgress(role: UserRole): Boolean = TripAccessPolicy.isStructuralEditor(role)
}
