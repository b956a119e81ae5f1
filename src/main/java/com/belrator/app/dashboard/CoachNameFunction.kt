package com.belrator.app.dashboard

import com.belrator.app.trips.CoachNames
import com.belrator.app.trips.Trip

/**
 * Referencia a `coachOf`: resuelve el nombre del bus de un viaje según [coachNames].
 */
internal class CoachNameFunction(private val coachNames: Map<String, String>) : (Trip) -> String {
  /**
   * Delegates to coachOf with the coach name map captured at construction.
   */
  override fun invoke(trip: Trip): String = CoachNames.labelOf(trip, coachNames)
}
