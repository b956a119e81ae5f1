package com.belrator.app.dashboard

import com.belrator.app.trips.Trip

/**
 * La plata de un viaje en el panel: efectivo cobrado, efectivo gastado y lo
 * que queda por entregar.
 */
data class HomeMoney(
    val trip: Trip,
    val cashCollected: Long,
    val cashSpent: Long,
    val toHandOver: Long,
)
