package com.belrator.app.cloud

/**
 * Los topes de uso. Una medida sin tope es null.
 */
data class UsageLimits(
    val coaches: Long? = null,    // tope de coches
    val accounts: Long? = null,   // tope de cuentas
    val mb: Double? = null,       // tope de almacenamiento, en MB
    val reads: Long? = null,      // tope de lecturas
    val writes: Long? = null,     // tope de escrituras
    val readsDay: Long? = null,   // tope de lecturas por día
    val writesDay: Long? = null   // tope de escrituras por día
) {
    /**
     * A limit of zero still counts as set, so this is true only when every field is null.
     */
    val isEmpty: Boolean
        get() = listOf(coaches, accounts, mb, reads, writes, readsDay, writesDay).all { it == null }
}
