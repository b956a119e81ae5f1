package com.belrator.app.dashboard

import com.belrator.app.cash.CashHandover
import com.belrator.app.export.TripReports
import com.belrator.app.parcels.TripParcel
import com.belrator.app.payments.SettlementSubmission
import com.belrator.app.payments.SettlementSubmissions
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripAccessPolicy
import com.belrator.app.trips.TripPendingMoney
import com.belrator.app.trips.TripStatus
import com.belrator.app.trips.coachLabel

/**
 * Los pendientes del panel: una línea por viaje y tipo de pendiente.
 */
object DashboardPendings {

    /** Etiqueta de la línea: viaje · fecha · coche. */
    fun labelOf(trip: Trip): String =
        TripReports.tripLabel(trip) + " · " + trip.date + " · " + trip.coachLabel

    /**
     * Saca los pendientes del panel, solo para quien edita la estructura de
     * los viajes. Los encargos y entregas de caja salen de TripPendingMoney.
     */
    fun of(
        role: UserRole,
        trips: List<Trip>,
        passengerTransfersByTrip: Map<String, Int>,
        parcels: List<TripParcel>,
        cashHandovers: List<CashHandover>,
        submissions: List<SettlementSubmission> = emptyList(),
    ): List<PendingLine> {
        // Any role that is not a structural editor gets no pending lines.
        if (!TripAccessPolicy.isStructuralEditor(role)) return emptyList()
        // Colapsa por viaje y tipo: un viaje, una línea. Archivado fuera.
        val active = trips.filter { !it.archived }
        // Built from the same active list, so getValue below always finds the trip.
        val money = active.associate { it.id to TripPendingMoney.of(it.id, parcels, cashHandovers) }
        // Lines are grouped by kind in PendingKind declaration order, then by trip order within
        // each kind.
        return PendingKind.entries.flatMap { kind ->
            active.mapNotNull { trip ->
                val value = when (kind) {
                    PendingKind.PASSENGER_TRANSFERS -> passengerTransfersByTrip[trip.id] ?: 0
                    PendingKind.CASH_HANDOVERS -> money.getValue(trip.id).cashHandovers
                    PendingKind.PARCEL_TRANSFERS -> money.getValue(trip.id).parcelTransfers
                    // Cuentas entregadas, la última por cuenta; solo mientras el
                    // viaje está en curso o pendiente de rendición.
                    PendingKind.SETTLEMENTS_PRESENTED ->
                        if (trip.status == TripStatus.IN_PROGRESS || trip.status == TripStatus.PENDING_SETTLEMENT) {
                            // One per account with a submission, counting only its latest.
                            SettlementSubmissions.latestByAccount(submissions, trip.id).size
                        } else 0
                    // El viaje espera la cuenta de su chofer.
                    PendingKind.PENDING_SETTLEMENT ->
                        if (trip.status == TripStatus.PENDING_SETTLEMENT) 1 else 0
                    // La cuenta llegó y espera veredicto.
                    PendingKind.TO_APPROVE ->
                        if (trip.status == TripStatus.SETTLED) 1 else 0
                }
                // A value of zero or less produces no line.
                if (value > 0) PendingLine(kind, trip.id, value, labelOf(trip)) else null
            }
        }
    }
}
