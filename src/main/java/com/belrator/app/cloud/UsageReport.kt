package com.belrator.app.cloud

/**
 * Reporte de consumo del servidor.
 *
 * @property stopped `true` si el consumo está detenido.
 * @property reason motivo del reporte, o null.
 * @property untilMillis hasta cuándo aplica; null si no aplica.
 */
data class UsageReport(val stopped: Boolean, val reason: String?, val untilMillis: Long?)
