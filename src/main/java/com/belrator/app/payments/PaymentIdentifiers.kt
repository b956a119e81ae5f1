package com.belrator.app.payments

import com.belrator.app.domain.UniqueIds
import com.belrator.app.seatmap.JourneyLeg
import com.belrator.app.seatmap.SeatAssignmentKey

/**
 * Construye identificadores de movimiento de caja. Cada id lleva la identidad del asiento dentro
 * del viaje y un token único, así que dos operaciones separadas nunca colisionan.
 */
object PaymentIdentifiers {
    /**
     * Distinct prefixes keep a payment id and the id of its reversal apart even when both carry
     * the same seat identity.
     */
    const val PAYMENT_PREFIX = "PAY"
    const val REVERSAL_PREFIX = "REV"

    /**
     * El [tripId] entra porque el mismo asiento físico puede cobrarse en otro viaje: sin él, los
     * ids de viajes distintos compartirían la misma identidad de asiento.
     */
    fun next(tripId: String, seatKey: SeatAssignmentKey): String =
        "$PAYMENT_PREFIX|${seatIdentity(tripId, seatKey)}|${UniqueIds.next()}"

    /** Igual que [next] pero para el id de la **reversión**, no el del pago que revierte. */
    fun nextReversal(tripId: String, seatKey: SeatAssignmentKey): String =
        "$REVERSAL_PREFIX|${seatIdentity(tripId, seatKey)}|${UniqueIds.next()}"

    /**
     * Identidad estable del asiento **dentro** de un viaje. El tramo de vuelta se marca con `|V`.
     */
    internal fun seatIdentity(tripId: String, seatKey: SeatAssignmentKey): String {
        // Fields are joined with `|` in this order, e.g. trip "T7", internal number 3, seat 12
        // gives "T7|3|<deck name>|12".
        val ida = "$tripId|${seatKey.internalNumber}|${seatKey.deck.name}|${seatKey.seatNumber}"
        // The suffix keeps the outbound and return seats of one trip from sharing an identity.
        return if (seatKey.leg == JourneyLeg.RETURN) "$ida|V" else ida
    }
}
