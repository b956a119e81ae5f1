package com.belrator.app.payments

import com.belrator.app.parcels.ParcelLedger
import com.belrator.app.parcels.TripParcel
import com.belrator.app.seatmap.PaymentMethod
import com.belrator.app.seatmap.SeatAssignmentKey

/**
 * Desglose de lo que el cobrador registró en un viaje: efectivo cobrado,
 * transferencias acreditadas, rechazadas y por verificar.
 */
data class SettlementBreakdown(
    val cash: List<SettlementItem> = emptyList(),
    val credited: List<SettlementItem> = emptyList(),
    val rejected: List<SettlementItem> = emptyList(),
    val pending: List<SettlementItem> = emptyList(),
) {
    /**
     * Totals are recomputed on every read from the item amounts. An empty list gives 0.
     */
    val cashTotal: Long get() = cash.sumOf { it.amount }
    val creditedTotal: Long get() = credited.sumOf { it.amount }
    val rejectedTotal: Long get() = rejected.sumOf { it.amount }
    val pendingTotal: Long get() = pending.sumOf { it.amount }

    companion object {
        fun forAccount(
            history: List<PaymentRecord>,
            parcels: List<TripParcel>,
            tripId: String,
            accountId: String,
            /** Nombre del pasajero para etiquetar cada asiento del ticket. */
            passengerName: (SeatAssignmentKey) -> String = { "" },
        ): SettlementBreakdown {
            /** Una línea de encomienda en el desglose de liquidación del cobrador. */
            fun TripParcel.parcelItem(): SettlementItem = SettlementItem(
                label = ParcelTransferInbox.label(this),
                amount = paidAmount,
                atMillis = atMillis,
                status = status,
                resolvedByAccountId = resolvedByAccountId,
                receiptId = receiptId,
                tripId = tripId,
            )

            /** Más recientes primero. */
            fun List<SettlementItem>.newestFirst(): List<SettlementItem> =
                sortedByDescending { it.atMillis }

            // Only effective payments of this trip registered by this account with a positive
            // amount. Zero or negative amounts never appear.
            val payments = PaymentLedger.effective(history).filter {
                it.tripId == tripId && it.registeredByAccountId == accountId && it.amount > 0
            }
            // Un ticket = un evento de cobro: los asientos que salieron juntos
            // (mismo estado, tiempo y comprobante) son UNA línea, no una por asiento.
            val cash = seatItems(payments.filter { it.credits && it.method == PaymentMethod.EFECTIVO }, passengerName)
            val credited = seatItems(payments.filter { it.credits && it.isTransfer }, passengerName)
            // El cobrador ve sus encomiendas del viaje en el mismo saldo.
            val parcelsOfTrip = ParcelLedger.effective(ParcelLedger.forTrip(parcels, tripId))
                .filter { it.registeredByAccountId == accountId && it.paidAmount > 0 }
            // Las encomiendas en efectivo entran a la misma línea de "efectivo cobrado";
            // lo demás va a su categoría correspondiente.
            val mergedCash = cash + parcelsOfTrip
                .filter { it.credits && it.isCash }
                .map { it.parcelItem() }
            // Seat and parcel items are mixed in each list and sorted newest first. Rejected lists
            // only transfers, while pending takes anything awaiting verification.
            return SettlementBreakdown(
                cash = mergedCash.newestFirst(),
                credited = (credited + parcelsOfTrip.filter { it.credits && it.isTransfer }.map { it.parcelItem() })
                    .newestFirst(),
                rejected = (
                    payments.filter { it.isTransfer && it.status == PaymentStatus.REJECTED }
                        .let { seatItems(it, passengerName) } +
                        parcelsOfTrip.filter { it.isTransfer && it.status == PaymentStatus.REJECTED }.map { it.parcelItem() }
                ).newestFirst(),
                pending = (seatItems(payments.filter { it.awaitsVerification }, passengerName) +
                    parcelsOfTrip.filter { it.awaitsVerification }.map { it.parcelItem() }).newestFirst(),
            )
        }

        /**
         * Agrupa por ticket: pagos con el mismo estado, método, resolutor, hora y
         * comprobante son un cobro por varios asientos. Los registros sin timestamp
         * no se fusionan (claves únicas).
         */
        private fun seatItems(
            payments: List<PaymentRecord>,
            passengerName: (SeatAssignmentKey) -> String,
        ): List<SettlementItem> = payments.groupBy { p ->
            if (p.atMillis > 0) listOf(p.status, p.method, p.resolvedByAccountId, p.atMillis, p.receiptId)
            else listOf(p.id)
        }.values.map { group ->
            val seats = group.map { it.seatKey }.distinct().sortedBy { it.seatNumber }
            // The passenger name is added only for a single seat and only when it is non-blank.
            // Several seats give e.g. "Asientos 3, 7", sorted by number.
            val label = if (seats.size == 1) {
                val name = passengerName(seats.first()).trim()
                "Asiento ${seats.first().seatNumber}" + if (name.isNotEmpty()) " · $name" else ""
            } else {
                "Asientos ${seats.joinToString(", ") { it.seatNumber.toString() }}"
            }
            // Status, time, method, resolver and receipt are shared across a group by its key. The
            // amount is the sum, e.g. two seats of 15000 give 30000. Records without a timestamp
            // form one-item groups.
            val first = group.first()
            SettlementItem(
                label = label,
                amount = group.sumOf { it.amount },
                atMillis = first.atMillis,
                status = first.status,
                resolvedByAccountId = first.resolvedByAccountId,
                receiptId = group.firstOrNull { it.receiptId.isNotBlank() }?.receiptId ?: "",
                tripId = first.tripId,
            )
        }
    }
}
