package com.belrator.app.payments

import com.belrator.app.dashboard.UserRole
import com.belrator.app.trips.TripAccessPolicy

/**
 * Who may authorize collecting more than the posted balance: the same roles that
 * may structurally edit a trip.
 */
object OverpaymentPolicy {
    /**
     * This delegates entirely, so changing which roles are structural editors also changes who may
     * authorize overpayment.
     */
    fun canAuthorize(role: UserRole): Boolean = TripAccessPolicy.isStructuralEditor(role)
}
