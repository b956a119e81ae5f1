package com.belrator.app.dashboard

import com.belrator.app.payments.TripSettlement
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripOverview

/**
 * Reglas puras del dashboard del CEO.
 */
object CeoDashboard {

    /**
     * Arma el [TripLive] de un viaje a partir de su resumen de ocupación y dinero, su
     * liquidación y sus gastos. Sin resumen de dinero, los montos quedan en 0.
     */
    fun tripLive(
        trip: Trip,
        overview: TripOverview,
        settlement: TripSettlement,
        expenses: Long,
    ) = TripLive(
        trip = trip,
        sold = overview.sold,
        reserved = overview.reserved,
        capacity = overview.capacity,
        soldAmount = overview.money?.sold ?: 0L,
        cash = settlement.totals.cashCredited,
        transfer = settlement.totals.transferCredited,
        toVerify = overview.money?.toVerify ?: 0L,
        toCollect = overview.money?.toCollect ?: 0L,
        expenses = expenses,
        owingSeats = overview.money?.owingSeats ?: 0,
        parcelCash = settlement.parcels.cashCredited,
        parcelTransfer = settlement.parcels.transferCredited,
    )
}
