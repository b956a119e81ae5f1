package com.belrator.app.trips

import com.belrator.app.dashboard.UserRole

/**
 * Lógica pura del editor de permisos de un viaje. Opera sobre las [Trip.accountGrants] del
 * viaje y aplica la regla de mando: un admin jamás puede modificar un grant otorgado por un owner.
 */
object TripGrantEditor {
    /**
     * El owner lo puede todo. Un admin puede editar salvo que el grant lo haya otorgado un
     * owner. Cualquier otro rol nunca edita.
     */
    fun canEditGrant(trip: Trip, accountId: String, actorRole: UserRole): Boolean = when (actorRole) {
        UserRole.OWNER -> true
        // With no grant, grantFor gives null, which is not OWNER, so an admin may create a new
        // grant.
        UserRole.ADMIN -> TripAccessPolicy.grantFor(trip, accountId)?.grantedByRole != UserRole.OWNER
        else -> false
    }

    /**
     * Activa o desactiva UNA capacidad de la cuenta, devolviendo la copia del viaje con el
     * grant resultante, marcado con el rol del actor.
     *
     * Quitar la última capacidad elimina el grant por completo en vez de dejar uno vacío.
     * Un cambio sobre un grant que el actor no puede editar deja el viaje intacto.
     */
    fun setCapability(
        trip: Trip,
        accountId: String,
        capability: TripCapability,
        enabled: Boolean,
        actorRole: UserRole,
    ): Trip {
        if (!canEditGrant(trip, accountId, actorRole)) return trip
        val current = TripAccessPolicy.grantFor(trip, accountId)?.capabilities.orEmpty()
        // Adding a present capability or removing an absent one still rewrites the grant and
        // stamps it with the actor's role.
        val replacement = if (enabled) current + capability else current - capability
        return replaceCapabilities(trip, accountId, replacement, actorRole)
    }

    /**
     * Sustituye el juego completo de capacidades de la cuenta. Set vacío = sin acceso =
     * se elimina la fila.
     */
    fun replaceCapabilities(
        trip: Trip,
        accountId: String,
        capabilities: Set<TripCapability>,
        actorRole: UserRole,
    ): Trip {
        if (!canEditGrant(trip, accountId, actorRole)) return trip
        // Dropping every row for the account before appending keeps at most one grant per account.
        // The new grant goes last.
        val others = trip.accountGrants.filterNot { it.accountId == accountId }
        val grants = if (capabilities.isEmpty()) {
            others
        } else {
            // The actor's role is stored, so after an owner's edit, admins can no longer change
            // this grant.
            others + TripAccountGrant(accountId, capabilities, actorRole)
        }
        return trip.copy(accountGrants = grants)
    }
}
