package com.belrator.app.expenses

/**
 * Valor por defecto de `clock` en [TripExpensesScreen]: la hora actual del sistema.
 */
internal object CurrentTimeMillis : () -> Long {
    /**
     * Wall-clock milliseconds since the epoch. This can jump if the device time changes.
     */
    override fun invoke(): Long = System.currentTimeMillis()
}
