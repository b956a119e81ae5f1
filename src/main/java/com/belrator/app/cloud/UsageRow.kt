package com.belrator.app.cloud

/**
 * Una línea del panel de consumo: etiqueta, porcentaje, nivel ya clasificado y una
 * [note] opcional.
 */
data class UsageRow(
    val label: String?,
    val percent: Int?,
    val level: UsageLevel,
    val note: String? = null,
)
