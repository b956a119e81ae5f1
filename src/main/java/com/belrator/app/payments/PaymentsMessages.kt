/*
 * Turns each reason the payments engine gives for refusing an operation into one Spanish,
 * voseo-style message for the user. An outer when picks the denial kind and inner whens pick the
 * specific reason, so each message comes from one stateless lookup.
 */
package com.belrator.app.payments

/**
 * Los textos de los motivos por los que el motor niega una operación
 * del estante de cobros, en castellano voseante rioplatense.
 */
object PaymentsMessages {

    /**
     * The when is an expression with no else branch, so it compiles only while every denial kind
     * and reason constant is covered; adding one forces a text here.
     */
    fun text(denial: PaymentsDenial): String = when (denial) {
        is PaymentsDenial.Void -> when (denial.reason) {
            PaymentVoidDenial.NOT_VOIDABLE ->
                "Este cobro ya no se puede anular: fue rechazado o ya " +
                    "tiene su contrasiento."
            PaymentVoidDenial.NOT_AUTHORIZED ->
                "No se puede anular: el viaje está cerrado o tu " +
                    "cuenta no tiene permiso."
            // Tells the user which payments they may void themselves and who must void the rest.
            PaymentVoidDenial.NOT_OWN_PAYMENT ->
                "Este cobro lo registró otra cuenta. Podés anular los " +
                    "tuyos; éste lo tiene que anular el Gerente o un " +
                    "Administrador."
            PaymentVoidDenial.REASON_REQUIRED ->
                "Para anular hay que escribir el motivo."
        }
        // RecordGone and SeatGone are matched by equality rather than with is, so they carry no
        // reason to branch on.
        PaymentsDenial.RecordGone ->
            "Ese cobro ya no está en el libro, así que no hay nada que anular."
        is PaymentsDenial.Transfer -> when (denial.reason) {
            // Only crediting is refused here; like the own-transfer and unknown-author texts, the
            // message tells the user that rejecting still works.
            TransferReviewDenial.TRIP_CLOSED ->
                "El viaje ya está rendido o aprobado: no se le puede " +
                    "acreditar plata. Rechazar sí podés."
            TransferReviewDenial.OWN_TRANSFER ->
                "No podés acreditar una transferencia que registraste " +
                    "vos: la tiene que acreditar el Gerente. Rechazarla " +
                    "sí podés."
            TransferReviewDenial.UNKNOWN_AUTHOR ->
                "El adelanto de una venta no registra quién lo " +
                    "informó, así que sólo puede acreditarlo la cuenta " +
                    "del Gerente. Rechazarlo sí podés."
            TransferReviewDenial.NOT_PENDING ->
                "Esta transferencia ya estaba resuelta."
            TransferReviewDenial.VOIDED ->
                "Esta transferencia fue anulada: ya no se acredita ni " +
                    "se rechaza."
            TransferReviewDenial.NOT_AUTHORIZED ->
                "Tu cuenta no puede resolver transferencias."
            TransferReviewDenial.NOT_A_TRANSFER ->
                "Este cobro no es una transferencia."
            TransferReviewDenial.REASON_REQUIRED ->
                "Para rechazar hay que escribir el motivo."
        }
        PaymentsDenial.SeatGone ->
            "La butaca dejó de estar asignada mientras el diálogo " +
                "estaba abierto, así que no se registró nada."
        is PaymentsDenial.Register -> when (denial.reason) {
            // Points the user to marking the surplus in the passenger's favor as the way past this
            // refusal.
            PaymentDenialReason.EXCEEDS_BALANCE ->
                "El cobro supera el saldo de la butaca. Si el pasajero " +
                    "pagó de más a propósito, marcá que el excedente " +
                    "queda a su favor."
            PaymentDenialReason.NOT_AUTHORIZED ->
                "Tu cuenta no puede registrar cobros en este viaje."
            PaymentDenialReason.INVALID_AMOUNT ->
                "El importe no es válido."
        }
    }
}
