package com.belrator.app.trips

import com.belrator.app.navigation.DrawerDestination

/**
 * Números de un viaje para su tarjeta: asientos, dinero y datos por destino.
 *
 * @param facts una línea por destino ya compuesta, lista para renderizar
 */
data class TripOverview(
    val sold: Int = 0,
    val reserved: Int = 0,
    val capacity: Int = 0,
    /** null cuando no hay datos de dinero. */
    val money: TripMoneyOverview? = null,
    val transfersToVerify: Int = 0,
    val facts: Map<DrawerDestination, String> = emptyMap(),
) {
    /** Asientos libres, derivados de la capacidad; nunca negativo. */
    val free: Int get() = (capacity - sold - reserved).coerceAtLeast(0)
}
