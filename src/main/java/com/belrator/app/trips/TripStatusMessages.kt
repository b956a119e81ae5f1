/*
 * Turns each TripStatusDenial into the one-line message shown to the user. The when has no else
 * branch, so adding a denial constant stops compilation until it gets its text here.
 */
package com.belrator.app.trips

/**
 * Mensajes de denegación: una línea, en voz activa, sin jerga técnica.
 */
object TripStatusMessages {
    fun text(denial: TripStatusDenial): String =
        when (denial) {
            TripStatusDenial.NOT_AUTHORIZED ->
                "Tu cuenta no puede hacer este cambio de estado."
            TripStatusDenial.REOPEN_NOT_AUTHORIZED ->
                "Reabrir un viaje aprobado es sólo del Gerente."
            // The two literals join into one sentence that also names who may approve instead.
            TripStatusDenial.SELF_APPROVAL ->
                "Rendiste vos este viaje: lo tiene que aprobar otra persona " +
                    "(el Gerente u otro Administrador)."
            TripStatusDenial.INVALID_TRANSITION ->
                "El viaje avanza de a un paso: ese salto no existe."
            TripStatusDenial.ALREADY_IN_STATE ->
                "El viaje ya está en ese estado."
            // Tells the user the way out, which is to return the trip to the list before any other
            // change.
            TripStatusDenial.ARCHIVED ->
                "Un viaje archivado se consulta y no se opera. Devolvelo a la lista primero."
            TripStatusDenial.REASON_REQUIRED ->
                "Para reabrir o devolver hay que escribir el motivo."
            TripStatusDenial.PENDING_TRANSFERS ->
                "Quedan transferencias sin verificar. Resolvelas antes de rendir el viaje."
            // Points the user to Bultos, where parcel transfers are verified.
            TripStatusDenial.PENDING_PARCEL_TRANSFERS ->
                "Quedan transferencias de bultos sin verificar. Resolvelas en Bultos antes de rendir el viaje."
            // Names the receiver as the one who must act, in Rendición.
            TripStatusDenial.PENDING_CASH_HANDOVERS ->
                "Quedan entregas de caja sin confirmar. Quien las recibe tiene que confirmarlas o rechazarlas en Rendición antes de rendir el viaje."
        }
}
