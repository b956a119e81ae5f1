/*
 * Turns each review denial into the user-facing Spanish sentence, so the wording stays out of the
 * model.
 */
package com.belrator.app.expenses

object ExpenseReviewMessages {

    /**
     * The when has no else branch, so a new denial value will not compile until it gets its text
     * here.
     */
    fun text(denial: ExpenseReviewDenial): String = when (denial) {
        ExpenseReviewDenial.NOT_AUTHORIZED ->
            "Revisar gastos es del Gerente o de un Administrador."
        ExpenseReviewDenial.NOT_FOUND ->
            "Ese gasto ya no está en el libro."
        ExpenseReviewDenial.VOIDED ->
            "Ese gasto está anulado: no hay nada que revisar."
        ExpenseReviewDenial.NOTE_REQUIRED ->
            "Escribí qué hay que aclarar o por qué se rechaza."
        ExpenseReviewDenial.OWN_EXPENSE ->
            "Este gasto lo cargaste vos: lo tiene que aprobar otra persona."
        ExpenseReviewDenial.TRIP_LOCKED ->
            "El viaje está aprobado o archivado: sus gastos ya no se revisan."
    }
}
