package com.belrator.app.navigation

enum class DrawerDestination {
    DASHBOARD,
    TRIPS,
    ACCOUNTS,
    TRANSFERS,
    // "Personas": el padrón compartido de pasajeros.
    PEOPLE,
    // "Coches": la flota y los mapas de asientos.
    FLEET,
    // "Comprobantes": el respaldo de las imágenes.
    RECEIPTS,
    // "Uso de la empresa": lo que va consumiendo el plan.
    USAGE,
    MY_ACCOUNT,
    // "Entrar en la PC": con el código QR de la web.
    PC_LINK,
    /**
     * Never offered under MORE; moreEntries filters it out.
     */
    CHANGE_ROLE,
    /**
     * TRIP_ destinations come from tripEntries for one trip, not from globalEntries.
     */
    TRIP_SUMMARY,
    TRIP_SEAT_MAP,
    TRIP_PASSENGERS,
    TRIP_PAYMENTS,
    TRIP_TRANSFERS,
    TRIP_EXPENSES,
    TRIP_PARCELS,
    TRIP_CASH,
    TRIP_AUDIT,
    TRIP_SETTLEMENT,
    TRIP_PERMISSIONS,
}
