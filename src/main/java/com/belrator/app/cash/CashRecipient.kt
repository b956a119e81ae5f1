package com.belrator.app.cash

import com.belrator.app.dashboard.UserRole

/**
 * Una cuenta que puede recibir una entrega de caja.
 */
data class CashRecipient(
    val accountId: String,
    val displayName: String,
    val role: UserRole,
) {
    /**
     * A displayName "Cuenta A" with role displayName "Guía" gives "Cuenta A · Guía".
     */
    val label: String get() = "$displayName · ${role.displayName}"
}
