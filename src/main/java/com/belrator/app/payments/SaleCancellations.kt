package com.belrator.app.payments

import com.belrator.app.dashboard.UserRole
import com.belrator.app.seatmap.Passenger
import com.belrator.app.seatmap.SeatAssignmentKey
import com.belrator.app.trips.Trip
import com.belrator.app.trips.TripAccessPolicy

/** La cancelación de una venta entera. */
object SaleCancellations {

    /** Puede cancelar una venta: rol estructural y viaje ni cerrado ni
     *  archivado. */
    fun canCancel(role: UserRole, trip: Trip): Boolean =
        TripAccessPolicy.isStructuralEditor(role) && !TripAccessPolicy.isClosed(trip) &&
            !trip.archived

    /** Da de baja todos los cobros vigentes de la butaca y firma el acta
     *  sobre su historial. Si alguna baja no se aplica, devuelve
     *  [SaleCancellationDenial.PARTIAL] sin firmar nada. */
    fun cancel(
        payments: List<PaymentRecord>,
        closures: List<SeatAssignmentClosure>,
        tripId: String,
        seatKey: SeatAssignmentKey,
        passenger: Passenger,
        reason: String,
        actorAccountId: String,
        canCancel: Boolean,
        tripClosed: Boolean,
        nowMillis: Long = 0L,
    ): SaleCancellation {
        // The checks run in order: permission, then closed trip, then reason. A caller without
        // permission sees NOT_AUTHORIZED even when the reason is blank.
        if (!canCancel) return SaleCancellation.Denied(SaleCancellationDenial.NOT_AUTHORIZED)
        if (tripClosed) return SaleCancellation.Denied(SaleCancellationDenial.TRIP_CLOSED)
        // The trimmed reason is the one stored on every void and on the closure.
        val why = reason.trim()
        if (why.isBlank()) return SaleCancellation.Denied(SaleCancellationDenial.REASON_REQUIRED)

        // Se dan de baja los cobros que acreditan o esperan verificación
        // y que todavía no tienen reverso; cada baja parte del libro que
        // dejó la anterior.
        val history = PassengerAdvanceLedger.historyFor(payments, tripId, seatKey, passenger, closures)
        // Reversal entries and entries that already have a reversal are skipped. Entries awaiting
        // verification are voided too, not only crediting ones.
        val toVoid = history.filter { !it.isReversal && (it.credits || it.awaitsVerification) }
            .filterNot { PaymentLedger.isReversed(payments, it.id) }
        // Each void gets the ledger returned by the previous one. Restarting from payments each
        // time would keep only the last reversal.
        var current = payments
        toVoid.forEach { entry ->
            val outcome = PaymentVoiding.void(
                payments = current,
                record = entry,
                reason = why,
                actorAccountId = actorAccountId,
                canVoidPayments = true,
                nowMillis = nowMillis,
            )
            // Any non-Applied result discards current, so the caller's payments stay untouched.
            if (outcome !is PaymentVoid.Applied) {
                // El acta no se firma sobre una baja a medias.
                return SaleCancellation.Denied(SaleCancellationDenial.PARTIAL)
            }
            current = outcome.payments
        }
        // El acta cubre todo el historial de la butaca tras las bajas.
        val historyAfterVoids = PassengerAdvanceLedger.historyFor(current, tripId, seatKey, passenger, closures)
        // If the history still has entries after nothing was voided, a closure is still signed
        // with voidedCount 0.
        if (historyAfterVoids.isEmpty() && toVoid.isEmpty()) {
            return SaleCancellation.Denied(SaleCancellationDenial.NOTHING_TO_CANCEL)
        }
        // The IDs come from the history after the voids, not from toVoid.
        val closure = SeatAssignmentClosure(
            tripId = tripId,
            seatKey = seatKey,
            closedPaymentIds = historyAfterVoids.map { it.id }.toSet(),
            reason = why,
            closedByAccountId = actorAccountId,
            atMillis = nowMillis,
        )
        // The closure is appended to a new list, and the closures argument is left unchanged.
        return SaleCancellation.Applied(current, closures + closure, toVoid.size)
    }
}
