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
        soldConfirmedMinor = overview.money?.sold ?: 0L,
        cashTotalMinor = settlement.totals.cashCredited,
        transferTotalMinor = settlement.totals.transferCredited,
        soldNoSaleConfirmedMinor = overview.money?.toVerify ?: 0L,
        withoutSaleMinor = overview.money?.toCollect ?: 0L,
        expensesMinor = expenses,
        ownerPendingSeats = overview.money?.owingSeats ?: 0,
        parcelCashMinor = settlement.parcels.cashCredited,
        parcelTransferMinor = settlement.parcels.transferCredited,
    )
}
