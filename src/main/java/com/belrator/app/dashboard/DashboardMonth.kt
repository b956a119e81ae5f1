package com.belrator.app.dashboard

/** Columna del histórico: un mes entero con su cobrado y su gasto. */
data class DashboardMonth(
    val key: String,       // "2026-05"
    val collected: Long,   // cobrado ese mes
    val expenses: Long,    // gastado ese mes
) {
    /** Nombre del mes de la llave. */
    val label: String get() = CeoSummaries.monthLabel(key)
    /**
     * First three characters of the label; a shorter label comes back whole.
     */
    val short: String get() = label.take(3)
}
