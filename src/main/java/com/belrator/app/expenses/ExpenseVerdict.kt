package com.belrator.app.expenses

/**
 * Veredicto del gerente sobre un gasto.
 */
enum class ExpenseVerdict(val displayName: String) {
    /** Gasto correcto: cuenta para el total y sale del contador. */
    APPROVED("Aprobado"),

    /** No se rechaza pero hay que aclarar algo: el gasto sigue contando. */
    OBSERVED("Observado"),

    /** Gasto incorrecto: deja de contar para el total del viaje. */
    REJECTED("Rechazado")
}
