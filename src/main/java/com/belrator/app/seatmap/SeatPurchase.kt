package com.belrator.app.seatmap

import com.belrator.app.domain.UniqueIds
import com.belrator.app.payments.PaymentIdentifiers
import com.belrator.app.payments.PaymentPreview
import com.belrator.app.payments.PaymentRequest
import com.belrator.app.payments.SeatAccountSummary
import com.belrator.app.persistence.TripRosterKind

/**
 * Una compra que abarca VARIOS asientos del mismo viaje y tramo. Cada butaca
 * conserva su pasajero y su `purchaseId` es el enlace entre ellas.
 */
object SeatPurchase {

    /** Identificador de una compra nueva (`COMPRA|<id>`). */
    fun newId(): String = "COMPRA|" + UniqueIds.next()

    /**
     * Los asientos de la compra a la que pertenece `key` (mismo `purchaseId`,
     * numero interno y tramo), ordenados por butaca y piso. Sin compra, solo `key`.
     */
    fun seatsOf(key: SeatAssignmentKey, roster: Map<SeatAssignmentKey, Passenger>): List<SeatAssignmentKey> {
        // A key missing from the roster or with a blank `purchaseId` yields just `key`, so callers
        // always get at least one seat.
        val purchaseId = roster[key]?.purchaseId.orEmpty()
        if (purchaseId.isBlank()) return listOf(key)
        return roster
            .filter { (seatKey, passenger) ->
                passenger.purchaseId == purchaseId &&
                    seatKey.internalNumber == key.internalNumber &&
                    seatKey.leg == key.leg
            }
            .keys
            .sortedWith(compareBy({ it.seatNumber }, { it.deck.ordinal }))
    }

    /**
     * Reparte un cobro total entre los asientos del grupo, respetando lo que cada
     * uno ya debe (alcanza hasta cubrirlo y el resto pasa al siguiente).
     */
    fun split(amount: Long, balances: List<Pair<SeatAssignmentKey, Long>>): List<Pair<SeatAssignmentKey, Long>> {
        // Seats are served in list order; e.g. 500 over debts [300, 400] gives [300, 200].
        var remaining = amount
        return balances.mapNotNull { (key, debt) ->
            val take = minOf(remaining, debt.coerceAtLeast(0L))
            remaining -= take
            // Seats taking zero are dropped, and any amount beyond the total debt is not assigned
            // to any seat.
            if (take > 0) key to take else null
        }
    }

    /**
     * El pasajero de cada asiento de una compra nueva. El pago se reparte de modo
     * que ningun asiento quede pasado de su tarifa, y el recibo queda solo en el
     * primer asiento que recibe pago.
     */
    fun passengers(
        keys: List<SeatAssignmentKey>,
        buyer: Passenger,
        paysNow: Long,
        purchaseId: String,
    ): Map<SeatAssignmentKey, Passenger> {
        // Every seat owes `buyer.farePrice`; e.g. paying 150 on two seats at 100 gives 100 and 50,
        // and the second seat is left owing.
        val paid = split(paysNow, keys.map { it to buyer.farePrice }).toMap()
        var receiptLinked = false
        return keys.associateWith { key ->
            val seatPaid = paid[key] ?: 0L
            // If nothing is paid, no seat carries the receipt.
            val receipt = if (seatPaid > 0 && !receiptLinked) {
                receiptLinked = true
                buyer.paymentReceiptId
            } else {
                ""
            }
            buyer.copy(
                advance = seatPaid,
                paymentReceiptId = receipt,
                purchaseId = purchaseId,
            )
        }
    }

    /**
     * Fusiona las cuentas de UNA compra en una sola vista: el pasajero de la
     * primera con la tarifa sumada de todas, y el historial de todas juntas.
     */
    fun combined(summaries: List<SeatAccountSummary>): SeatAccountSummary {
        // Throws on an empty list; callers must pass at least one summary.
        val first = summaries.first()
        if (summaries.size == 1) return first
        return SeatAccountSummary(
            tripId = first.tripId,
            seatKey = first.seatKey,
            kind = first.kind,
            passenger = first.passenger.copy(
                farePrice = summaries.sumOf { it.passenger.farePrice },
            ),
            history = summaries.flatMap { it.history },
        )
    }

    /**
     * Parte un cobro de la compra en un pedido por asiento, segun lo que debe cada
     * uno. Con un solo asiento el pedido queda como esta.
     */
    fun requestsFor(request: PaymentRequest, balances: List<Pair<SeatAssignmentKey, Long>>): List<PaymentRequest> {
        // A single seat keeps the original id, concept and receipt untouched.
        if (balances.size <= 1) return listOf(request)
        val shares = split(request.amount, balances).toMutableList()
        // No se cobra de menos: lo que sobra se corre al ultimo asiento.
        val surplus = request.amount - shares.sumOf { it.second }
        if (surplus > 0) {
            // When nothing is owed `shares` is empty, so the whole amount goes to the last seat in
            // `balances`.
            val key = shares.lastOrNull()?.first ?: balances.last().first
            val index = shares.indexOfFirst { it.first == key }
            if (index >= 0) shares[index] = key to (shares[index].second + surplus)
            else shares += key to surplus
        }
        val owed = balances.toMap()
        // Each share gets its own id and a concept computed from that seat's own debt.
        return shares.mapIndexed { index, (seatKey, amount) ->
            request.copy(
                id = PaymentIdentifiers.next(request.tripId, seatKey),
                seatKey = seatKey,
                amount = amount,
                concept = PaymentPreview.conceptFor(TripRosterKind.OCCUPIED, amount, owed[seatKey] ?: 0L),
                // El recibo queda solo en el primer pedido del grupo.
                receiptId = if (index == 0) request.receiptId else "",
            )
        }
    }

    /**
     * Junta las cuentas de una misma compra en una sola entrada, emitida en el
     * lugar de su primera cuenta, junto con los asientos que abarca. Las cuentas
     * sin compra quedan solas.
     */
    fun groupSummaries(summaries: List<SeatAccountSummary>): List<Pair<SeatAccountSummary, List<SeatAssignmentKey>>> {
        val groups = summaries.groupBy { groupKey(it) }
        val emitted = mutableSetOf<String>()
        return summaries.mapNotNull { summary ->
            val key = groupKey(summary)
            when {
                key == null -> summary to listOf(summary.seatKey)
                // Later accounts of an already emitted purchase are dropped, so the group appears
                // where its first account was.
                !emitted.add(key) -> null
                else -> {
                    val list = groups.getValue(key)
                        .sortedWith(compareBy({ it.seatKey.seatNumber }, { it.seatKey.deck.ordinal }))
                    combined(list) to list.map { it.seatKey }
                }
            }
        }
    }

    /**
     * Clave de la compra de una cuenta ocupada: `purchaseId`, numero interno y
     * tramo. Null si no tiene compra o no esta ocupada.
     */
    fun groupKey(summary: SeatAccountSummary): String? =
        summary.passenger.purchaseId
            .takeUnless { it.isBlank() || summary.kind != TripRosterKind.OCCUPIED }
            ?.let { "$it|${summary.seatKey.internalNumber}|${summary.seatKey.leg}" }

    /** Los numeros de butaca como texto: «1, 2 y 3». */
    fun seatList(keys: List<SeatAssignmentKey>): String {
        val numbers = keys.map { it.seatNumber.toString() }
        // An empty list gives "" and one seat gives just its number.
        if (numbers.size <= 1) return numbers.joinToString()
        return numbers.dropLast(1).joinToString(", ") + " y " + numbers.last()
    }
}
