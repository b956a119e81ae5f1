package com.belrator.app.trips

/** Valor por defecto de la lista de viajes: no asigna nada a ningún elemento. */
val TripHubNullKey: (Any?) -> Any? = { null }
