/*
 * Holds a fixed list of two simulated trips, both in preparation status, to serve as sample data.
 */
package com.belrator.app.trips

/**
 * Catálogo simulado inicial con los dos viajes SIM de prueba.
 */
object TripCatalog {

    /**
     * Dates follow the dd/MM/uuuu form that TripCalendar.parse expects, so rangeOf can read them.
     * For example, SIM-002 starts on 25/08/2026 with durationDays 7, so its range ends on
     * 01/09/2026.
     */
    val simulated: List<Trip> = listOf(
        Trip(
            id = "SIM-001",
            date = "15/08/2026",
            time = "22:00",
            origin = "Burzaco",
            destination = "Mar del Plata",
            durationDays = 1,
            internalNumber = "06",
            plate = "OAG626",
            coordinator = "Coordinadora simulada",
            contractor = "",
            contract = TripContract(0L, 0L),
            status = TripStatus.PREPARATION,
        ),
        Trip(
            id = "SIM-002",
            date = "25/08/2026",
            time = "20:30",
            origin = "Salta",
            destination = "Brasil",
            durationDays = 7,
            internalNumber = "09",
            plate = "NQM771",
            coordinator = "Sin asignar",
            contractor = "",
            contract = TripContract(0L, 0L),
            status = TripStatus.PREPARATION,
        ),
    )
}
