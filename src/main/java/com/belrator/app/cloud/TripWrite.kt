package com.belrator.app.cloud

import com.belrator.app.trips.Trip

/**
 * Un cambio de viaje: cómo quedó y cómo figuraba antes (nulo si es un viaje nuevo).
 */
data class TripWrite(val before: Trip?, val after: Trip)
