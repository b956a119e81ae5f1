/*
 * Maps each SaleCancellationDenial to one Spanish message, with the same exhaustive when as
 * PaymentsMessages, so a new denial constant needs a text here.
 */
package com.belrator.app.payments

/** Los textos de los motivos de negativa de la cancelación de venta,
 *  en el estilo de [PaymentsMessages]. */
object SaleCancellationMessages {

    fun text(denial: SaleCancellationDenial): String = when (denial) {
        SaleCancellationDenial.NOT_AUTHORIZED ->
            "Cancelar una venta entera es del Gerente o de un " +
                "Administrador."
        SaleCancellationDenial.TRIP_CLOSED ->
            "El viaje ya está rendido o archivado: sus movimientos " +
                "quedaron congelados."
        SaleCancellationDenial.REASON_REQUIRED ->
            "Para cancelar hay que escribir el motivo."
        SaleCancellationDenial.NOTHING_TO_CANCEL ->
            "Esta butaca no tiene cobros ni adelanto: se libera desde " +
                "el mapa."
        // SaleCancellations.cancel returns PARTIAL when any void is not applied and before any
        // closure is signed, hence the advice to reopen and check.
        SaleCancellationDenial.PARTIAL ->
            "No se pudo dar de baja alguno de los cobros, así que no " +
                "se canceló nada. Volvé a abrir la cuenta corriente y " +
                "revisá qué cambió."
    }
}
