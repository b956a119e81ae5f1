/*
 * Renders one dashboard trip row in a lazy list: it takes the TripLive at the given index, builds
 * its time label and coach name, and passes a click callback that opens that trip.
 */
package com.belrator.app.dashboard

import com.belrator.app.trips.CoachNames
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.belrator.app.trips.Trip

/**
 * Contenido de cada fila de viaje en la lista del dashboard.
 */
class TripItemContent(
  private val items: List<TripLive>,
  private val whenLabel: (Trip) -> String,
  private val onOpenTrip: (Trip) -> Unit,
  private val coachNames: Map<String, String>,
) {
  @Composable
  fun LazyItemScope.Content(index: Int) {
    // The index must lie within items, or this throws.
    val live = items[index]
    // The click lambda is remembered per onOpenTrip and live, so the same instance is reused
    // across recompositions until either changes.
    TripRow(
      live,
      whenLabel(live.trip),
      CoachNames.labelOf(live.trip, coachNames),
      true,
      remember(onOpenTrip, live) {
        { onOpenTrip(live.trip) }
      },
    )
  }
}
