/*
 * Turns each removal denial into the Spanish text shown to the user.
 */
package com.belrator.app.trips

/** User-facing explanation for a stable removal denial. */
object TripRemovalMessages {
    /**
     * The when has no else branch, so adding a TripRemovalDenial value stops compilation until it
     * gets a message here.
     */
    fun text(denial: TripRemovalDenial): String = when (denial) {
        // The three pending-work denials share the same refusal opening and name the screen where
        // the blocking items are resolved.
        TripRemovalDenial.PENDING_TRANSFERS ->
            "No se archivó: el viaje tiene transferencias esperando decisión. Resolvelas en Transferencias y volvé a intentar."
        TripRemovalDenial.PENDING_PARCEL_TRANSFERS ->
            "No se archivó: el viaje tiene transferencias de bultos sin verificar. Resolvelas en Bultos y volvé a intentar."
        TripRemovalDenial.PENDING_CASH_HANDOVERS ->
            "No se archivó: el viaje tiene entregas de caja sin confirmar. Quien las recibe tiene que confirmarlas o rechazarlas en Rendición; después volvé a intentar."
        TripRemovalDenial.NOT_AUTHORIZED ->
            "Tu cuenta no puede sacar este viaje de la lista."
        TripRemovalDenial.ALREADY_ARCHIVED -> "El viaje ya estaba archivado."
        TripRemovalDenial.NOT_FOUND -> "El viaje ya no está en la lista."
        TripRemovalDenial.NOT_ARCHIVED -> "Ese viaje no estaba archivado."
    }
}
