package com.belrator.app.trips

/**
 * Catálogo simulado inicial con los dos viajes SIM de prueba.
 */
object TripCatalog {

    /**
     * Dates must follow the dd/MM/uuuu pattern, or TripCalendar.parse throws. SIM-002 lasts 7
     * days, so its range runs from 25/08/2026 to 01/09/2026.
     */
    val simulated: List<Trip> = listOf(
        Trip(
            id = "SIM-001",
            date = "15/08/2026",
            travelTime = "22:00",
            originCity = "Burzaco",
            destinationCity = "Mar del Plata",
            durationDays = 1,
            internalNumber = "06",
            licensePlate = "OAG626",
            responsible = "Coordinadora simulada",
            notes = "",
            contract = TripContract(0L, 0L),
            administrationStatus = TripStatus.PREPARATION,
        ),
        Trip(
            id = "SIM-002",
            date = "25/08/2026",
            travelTime = "20:30",
            originCity = "Salta",
            destinationCity = "Brasil",
            durationDays = 7,
            internalNumber = "09",
            licensePlate = "NQM771",
            responsible = "Sin asignar",
            notes = "",
            contract = TripContract(0L, 0L),
            administrationStatus = TripStatus.PREPARATION,
        ),
    )
}
