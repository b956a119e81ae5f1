package com.belrator.app.trips

/**
 * Las tres vistas de la lista de viajes.
 */
internal enum class TripViewMode { LIST, CALENDAR, ARCHIVED }
