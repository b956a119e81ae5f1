package com.belrator.app.cloud

/**
 * Una barrita de uso: título, detalle y sus filas.
 */
data class UsageBar(val title: String, val detail: String, val rows: List<UsageRow>)
