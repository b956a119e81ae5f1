package com.belrator.app.trips

/**
 * Las tres vistas de la lista de viajes.
 */
private enum class TripViewMode { LIST, CALENDAR, ARCHIVED }
