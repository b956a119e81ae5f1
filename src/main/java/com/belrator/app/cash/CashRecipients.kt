package com.belrator.app.cash

import com.belrator.app.accounts.AccountRecord
import com.belrator.app.accounts.AccountStatus
import com.belrator.app.dashboard.UserRole
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripAccessPolicy
import com.belrator.app.trips.TripCapability

/** Lista de personas a quienes se puede entregar efectivo en un viaje.
 *
 *  Derivada de las cuentas activas y de [TripAccessPolicy]. El propio
 *  actor se excluye (no se entrega a uno mismo) y solo aparecen cuentas con
 *  capacidad de manejar caja en el viaje. */
object CashRecipients {

    /**
     * A blank full name falls back to the username. Sorting goes by role rank, then by upper-cased
     * name, so an owner named "zoe" still comes before an admin named "Ana".
     */
    fun forTrip(
        trip: Trip,
        accounts: Iterable<AccountRecord>,
        actorAccountId: String,
    ): List<CashRecipient> =
        accounts
            .filter { it.status == AccountStatus.ACTIVE && it.id != actorAccountId && canReceive(trip, it) }
            .map { CashRecipient(it.id, it.fullName.ifBlank { it.username }, it.role) }
            .sortedWith(compareBy({ receivingOrder(it.role) }, { it.displayName.uppercase() }))

    /**
     * Checks only the MANAGE_CASH capability. Active status and excluding the actor are applied in
     * forTrip alone.
     */
    fun canReceive(trip: Trip, account: AccountRecord): Boolean =
        TripAccessPolicy.hasCapability(trip, account.role, account.id, TripCapability.MANAGE_CASH)

    /** Orden estable: owner, luego admin, luego el resto. */
    private fun receivingOrder(role: UserRole): Int = when (role) {
        UserRole.OWNER -> 0
        UserRole.ADMIN -> 1
        else -> 2
    }
}
