package com.belrator.app.trips

/**
 * # Capacidades de trabajo sobre un viaje.
 *
 * - [VIEW_TRIP] gobierna el ingreso al viaje.
 *
 * - [OPEN_SEAT_MAP] gobierna el mapa de asientos.
 */
enum class TripCapability(val displayName: String) {
    VIEW_TRIP("Ver/abrir viaje"),
    OPEN_SEAT_MAP("Mapa de asientos"),
    SELL_RESERVE("Venta de pasajes"),
    VIEW_PASSENGERS("Pasajeros"),
    EDIT_PASSENGERS("Editar datos de pasajeros"),
    COLLECT_PAYMENTS("Cobros"),
    REGISTER_EXPENSES("Gastos"),
    MANAGE_CASH("Caja"),
    SUBMIT_SETTLEMENT("Rendición");

    /**
     * grantable keeps declaration order minus VIEW_TRIP, so reordering the entries reorders it.
     */
    companion object {
        /** Capacidades otorgables: todas salvo [VIEW_TRIP]. */
        val grantable = entries.filterNot { it == VIEW_TRIP }
    }
}
