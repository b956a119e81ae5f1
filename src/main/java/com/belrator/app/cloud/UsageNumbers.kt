package com.belrator.app.cloud

/**
 * Los últimos números de uso medidos.
 */
data class UsageNumbers(
    val fromMillis: Long? = null,
    val untilMillis: Long? = null,
    val reads: Long = 0L,
    val writes: Long = 0L,
    val readsDay: Long = 0L,
    val writesDay: Long = 0L,
    val dayUntilMillis: Long? = null,
    val mb: Double = 0.0,
    val coaches: Long = 0L,
    val accounts: Long = 0L,
    val stopped: Boolean = false,
    val stopReason: String? = null,
    val stoppedUntilMillis: Long? = null,
    /** Cuándo se midió. */
    val measuredAtMillis: Long? = null
)
