package com.belrator.app.cloud

/** Colección con los nombres de los coches. */
private const val COACH_NAMES = "nombresCoches"
/**
 * Value is in milliseconds: 30_000 ms equals 30 seconds.
 */
private const val LISTEN_RETRY_MS = 30_000L

/** Colecciones de dinero/rendición por viaje. */
private val MONEY_COLLECTIONS = listOf(
    "cobros",
    "gastos",
    "revisionesGastos",
    "bultos",
    "caja",
    "cierres",
    "rendiciones",
)
