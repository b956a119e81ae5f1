package com.belrator.app.trips

/** Criterio de orden de la lista de pasajeros. */
enum class PassengerOrder { SEAT, NAME }
