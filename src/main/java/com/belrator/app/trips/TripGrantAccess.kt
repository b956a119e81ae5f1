package com.belrator.app.trips

/**
 * Cálculo puro del estado de acceso por cuenta. Lo deriva solo de los grants de la cuenta;
 * no decide autorización (eso es [TripAccessPolicy]).
 */
object TripGrantAccess {
    /** Todas las capacidades concedibles: el estado "acceso completo". */
    val full: Set<TripCapability> = TripCapability.grantable.toSet()

    fun stateOf(grant: TripAccountGrant?): TripGrantState = when {
        // Tested first, so a grant with no capabilities is NONE whatever full holds.
        grant == null || grant.capabilities.isEmpty() -> TripGrantState.NONE
        // A superset of full is also FULL; capabilities outside full never lower the state.
        grant.capabilities.containsAll(full) -> TripGrantState.FULL
        else -> TripGrantState.PARTIAL
    }

    /** Estado del acceso de [accountId] en [trip]. */
    fun stateOf(trip: Trip, accountId: String): TripGrantState =
        stateOf(TripAccessPolicy.grantFor(trip, accountId))
}
