package com.belrator.app.navigation

enum class AppScreen {
    ROLE_SELECTION,
    ACCOUNT_ACTIVATION,
    DASHBOARD,
    ACCOUNTS,
    MY_ACCOUNT,
    TRIPS,
    SEAT_MAPS,
    TRIP_PASSENGERS,
    TRIP_PAYMENTS,
    TRIP_EXPENSES,
    TRIP_SETTLEMENT,
    TRIP_CASH,
    TRIP_PARCELS,
    TRIP_AUDIT,
    TRIP_TRANSFERS,
    TRANSFERS,
    // "Personas": el padrón compartido de pasajeros.
    PEOPLE,
    // "Coches": la flota y los mapas de butacas.
    FLEET,
    // "Comprobantes": el espacio del respaldo y el estado de las imágenes.
    RECEIPTS;

    /**
     * Back target of each screen; null only at ROLE_SELECTION. The when is exhaustive, so a new
     * screen won't compile until it is given a parent.
     */
    fun previous(): AppScreen? = when (this) {
        // Raíz: no hay a dónde volver.
        ROLE_SELECTION -> null
        DASHBOARD -> ROLE_SELECTION
        // Activación: vuelve a la pantalla de rol.
        ACCOUNT_ACTIVATION -> ROLE_SELECTION
        // Pantallas laterales: vuelven al Inicio.
        ACCOUNTS, MY_ACCOUNT, TRANSFERS, PEOPLE, FLEET, RECEIPTS -> DASHBOARD
        // Nivel 1 -> padre inmediato = DASHBOARD (el tablero).
        TRIPS -> DASHBOARD
        // Nivel 2 -> padre inmediato = TRIPS ("Viajes").
        SEAT_MAPS, TRIP_PASSENGERS, TRIP_PAYMENTS, TRIP_EXPENSES, TRIP_SETTLEMENT, TRIP_CASH, TRIP_TRANSFERS, TRIP_PARCELS, TRIP_AUDIT -> TRIPS
    }
}
