/*
 * Turns each ExpenseDenial from ExpenseLedger.register or void into the Spanish text shown to the
 * user; the when has no else branch, so adding a denial value requires a message here.
 */
package com.belrator.app.expenses

object ExpenseMessages {

    fun text(denial: ExpenseDenial): String = when (denial) {
        ExpenseDenial.NOT_AUTHORIZED ->
            "Tu cuenta no puede hacer eso en este viaje. Un gasto cargado " +
                "sólo lo anula el Gerente o un Administrador."
        ExpenseDenial.INVALID_AMOUNT ->
            "Ingresá un importe mayor a cero."
        ExpenseDenial.DESCRIPTION_REQUIRED ->
            "Escribí de qué es el gasto: sin eso queda un número suelto."
        ExpenseDenial.TRIP_CLOSED ->
            "El viaje ya está rendido o aprobado: no se le pueden mover los gastos."
        ExpenseDenial.NOT_FOUND ->
            "Ese gasto ya no está en el libro."
        // Void returns this both for an expense already reversed and for a reversal entry itself.
        ExpenseDenial.ALREADY_VOIDED ->
            "Ese gasto ya estaba anulado."
        ExpenseDenial.REASON_REQUIRED ->
            "Para anular hay que escribir el motivo."
    }
}
