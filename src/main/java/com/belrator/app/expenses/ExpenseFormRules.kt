package com.belrator.app.expenses

/**
 * Reglas puras del formulario de gasto de viaje.
 */
object ExpenseFormRules {
    /** Sin texto escrito, la descripción sale sola desde el concepto. Para
     *  `OTRO` queda vacía porque ahí la escribe el usuario. */
    fun description(concept: ExpenseConcept, typed: String): String =
        typed.trim().ifBlank {
            // Typed text is trimmed first, so input with only spaces also ends up here.
            if (concept == ExpenseConcept.OTRO) {
                ""
            } else {
                concept.displayName
            }
        }

    /** Mensaje de error del formulario, o `null` si los datos alcanzan. */
    fun error(amount: Long?, concept: ExpenseConcept, typed: String): String? = when {
        // Zero, negative or missing amounts are checked before the concept, so this message comes
        // first.
        amount == null || amount <= 0L -> "Ingresá un importe mayor a cero."
        // Only OTRO requires typed text. Other concepts fall back to their display name.
        concept == ExpenseConcept.OTRO && typed.isBlank() -> "Escribí en qué se gastó."
        else -> null
    }

    /**
     * Detalle a mostrar en la fila de un gasto: vuelve `null` cuando la
     * descripción no agrega nada respecto del concepto.
     */
    fun detail(expense: TripExpense): String? =
        expense.description.trim().takeIf {
            // E.g. "peaje" under PEAJE gives null, since it matches the default text.
            it.isNotBlank() && !it.equals(expense.concept.displayName, ignoreCase = true)
        }
}
