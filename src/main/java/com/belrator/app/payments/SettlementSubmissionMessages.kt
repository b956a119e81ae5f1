/*
 * Maps each settlement denial reason to the fixed sentence shown to the person submitting, with no
 * else branch, so a new denial value won't compile until it gets a phrase here.
 */
package com.belrator.app.payments

/** Frases del rendidor para cada motivo de rechazo. */
object SettlementSubmissionMessages {

    fun text(denial: SettlementSubmissionDenial): String = when (denial) {
        SettlementSubmissionDenial.NOT_AUTHORIZED ->
            "Tu cuenta no tiene el permiso de rendir en este viaje."
        // `submit` checks the structural role before the permission, so a structural role without
        // the permission still gets this sentence.
        SettlementSubmissionDenial.STRUCTURAL_ROLE ->
            "El Gerente y los Administradores no rinden: la rendición termina en ellos."
        SettlementSubmissionDenial.TRIP_CLOSED ->
            "El viaje ya está rendido, aprobado o archivado."
        // `submit` accepts zero, so only a negative declared amount ends up here.
        SettlementSubmissionDenial.INVALID_AMOUNT ->
            "Ingresá el efectivo que tenés, cero o más."
    }
}
