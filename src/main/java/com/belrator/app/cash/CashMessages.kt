/*
 * Turns each CashDenial that CashLedger.declare or CashLedger.resolve returns into the sentence
 * shown to the user. The when has no else branch, so a new denial value will not compile until it
 * gets its own text here.
 */
package com.belrator.app.cash

/** El texto exacto que la app muestra ante cada [CashDenial]. */
object CashMessages {
    fun text(denial: CashDenial): String = when (denial) {
        CashDenial.NOT_AUTHORIZED ->
            "Tu cuenta no puede mover la caja de este viaje."
        CashDenial.INVALID_AMOUNT ->
            "Ingresá un importe mayor a cero."
        CashDenial.SAME_ACCOUNT ->
            "No podés entregarte plata a vos mismo."
        CashDenial.RECIPIENT_REQUIRED ->
            "Elegí a quién le estás entregando la plata."
        CashDenial.FLOAT_NOT_AUTHORIZED ->
            "La caja inicial la adelanta la empresa: sólo el Gerente o un Administrador la entregan."
        CashDenial.SETTLEMENT_ENDS_HERE ->
            "La rendición termina en vos: el Gerente y los Administradores reciben el efectivo, no lo rinden."
        // declare raises this only for settlements, when the amount exceeds availableToHandOver.
        CashDenial.EXCEEDS_PENDING ->
            "Estás entregando más de lo que te queda por rendir. Revisá el disponible."
        // Both declare and resolve can return this denial.
        CashDenial.TRIP_CLOSED ->
            "El viaje ya está rendido o aprobado: su caja quedó cerrada."
        CashDenial.NOT_FOUND ->
            "Esa entrega ya no está en el libro."
        // resolve also returns this when the actor account id is blank.
        CashDenial.NOT_THE_RECIPIENT ->
            "Sólo puede confirmarla quien la recibe: es quien tiene la plata en la mano."
        CashDenial.ALREADY_RESOLVED ->
            "Esa entrega ya estaba confirmada o rechazada."
        CashDenial.REASON_REQUIRED ->
            "Para rechazar hay que escribir el motivo."
    }
}
