/*
 * Builds audit events for seat sales, reservations, passenger edits and lap minors from plain
 * passenger values. Sale and reservation events pair a main event with an optional price event
 * from priceEvent. Edits compare two passenger snapshots and emit up to three events in a fixed
 * order. All events of one call share the trip, seat, actor and timestamp passed in. Detail texts
 * join fields with " · " and format amounts through PesoAmountFormat.
 */
package com.belrator.app.audit

import com.belrator.app.seatmap.LapMinor
import com.belrator.app.seatmap.Passenger
import com.belrator.app.seatmap.PaymentMethod
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.seatmap.SeatAssignmentKey

/**
 * Genera los eventos de asiento. Funciones puras.
 */
object SeatEvents {

    /**
     * Only a courtesy or discounted sale yields an event here; a normal full-price sale returns
     * null.
     */
    fun forSale(
        tripId: String,
        seatKey: SeatAssignmentKey,
        passenger: Passenger,
        actorAccountId: String,
        nowMillis: Long
    ): SeatEvent? = priceEvent(tripId, seatKey, passenger, actorAccountId, nowMillis)

    /**
     * Always starts with a RESERVED or SOLD event. listOfNotNull drops a null price event, so the
     * list holds one or two events.
     */
    fun forNewAssignment(
        tripId: String,
        seatKey: SeatAssignmentKey,
        passenger: Passenger,
        reservation: Boolean,
        actorAccountId: String,
        nowMillis: Long
    ): List<SeatEvent> = listOfNotNull(
        SeatEvent(
            tripId = tripId, seatKey = seatKey, actorAccountId = actorAccountId,
            atMillis = nowMillis,
            kind = if (reservation) SeatEventKind.RESERVED else SeatEventKind.SOLD,
            detail = saleDetail(passenger)
        ),
        priceEvent(tripId, seatKey, passenger, actorAccountId, nowMillis)
    )

    private fun saleDetail(sold: Passenger): String = buildList {
        add("${sold.lastName}, ${sold.firstName}")
        add("Precio ${PesoAmountFormat.format(sold.farePrice)}")
        // The advance and its payment method appear only for a positive advance. For example, an
        // advance of 0 leaves just name, price and journey.
        if (sold.advance > 0) add("adelanto ${PesoAmountFormat.format(sold.advance)} en " + methodText(sold))
        add(sold.journey.displayName)
    }.joinToString(" · ")

    fun forEdit(
        tripId: String,
        seatKey: SeatAssignmentKey,
        before: Passenger,
        after: Passenger,
        actorAccountId: String,
        nowMillis: Long
    ): List<SeatEvent> {
        // Events come out in this order: price change, then passenger edit, then price event.
        val events = mutableListOf<SeatEvent>()
        fun add(kind: SeatEventKind, detail: String) = events.add(
            SeatEvent(
                tripId = tripId, seatKey = seatKey, kind = kind,
                detail = detail, actorAccountId = actorAccountId, atMillis = nowMillis
            )
        )

        if (before.farePrice != after.farePrice) {
            add(
                SeatEventKind.PRICE_CHANGED,
                "${PesoAmountFormat.format(before.farePrice)} → ${PesoAmountFormat.format(after.farePrice)}"
            )
        }
        // A payment method change counts only when either side has a positive advance. If both
        // advances are 0, changing the method adds no entry.
        val advanceChanged =
            before.advance != after.advance ||
                ((before.advance > 0 || after.advance > 0) && before.paymentMethod != after.paymentMethod)

        val detail = buildList {
            if (advanceChanged) {
                add("adelanto: ${advanceText(before)} → ${advanceText(after)}")
            }
            if (before.lastName != after.lastName || before.firstName != after.firstName) {
                add("nombre: ${before.lastName}, ${before.firstName} → ${after.lastName}, ${after.firstName}")
            }
            if (before.documentType != after.documentType ||
                before.documentNumber != after.documentNumber
            ) {
                add("documento: ${before.documentNumber} → ${after.documentNumber}")
            }
            if (before.boardingPoint != after.boardingPoint) add("sube en: ${before.boardingPoint} → ${after.boardingPoint}")
            if (before.alightingPoint != after.alightingPoint) add("baja en: ${before.alightingPoint} → ${after.alightingPoint}")
            if (before.phone != after.phone) add("teléfono: ${before.phone} → ${after.phone}")
            if (before.journey != after.journey) add("recorrido: ${before.journey.displayName} → ${after.journey.displayName}")
            // The lists are compared whole, but only their sizes are printed. Replacing one minor
            // with another can therefore read "1 → 1".
            if (before.lapMinors != after.lapMinors) add("menores a upa: ${before.lapMinors.size} → ${after.lapMinors.size}")
        }
        if (detail.isNotEmpty()) add(SeatEventKind.PASSENGER_EDITED, detail.joinToString(" · "))

        // Turning courtesy off does not set this flag. If the discount or note changes while the
        // passenger ends with no courtesy and no discount, priceEvent returns null and nothing is
        // added.
        val nowProtected = (after.isCourtesy && !before.isCourtesy) ||
            after.discountAmount != before.discountAmount || after.priceNote != before.priceNote
        if (nowProtected) {
            priceEvent(tripId, seatKey, after, actorAccountId, nowMillis)?.let { events.add(it) }
        }
        return events
    }

    fun forLapMinor(
        tripId: String,
        seatKey: SeatAssignmentKey,
        minor: LapMinor,
        added: Boolean,
        actorAccountId: String,
        nowMillis: Long
    ) = SeatEvent(
        tripId = tripId,
        seatKey = seatKey,
        actorAccountId = actorAccountId,
        atMillis = nowMillis,
        kind = if (added) SeatEventKind.LAP_MINOR_ADDED else SeatEventKind.LAP_MINOR_REMOVED,
        detail = "${minor.fullName} · ${minor.documentType.label} ${minor.documentNumber}".trim()
    )

    /**
     * Any advance at or below zero prints as a formatted 0 with no payment method.
     */
    private fun advanceText(passenger: Passenger): String =
        if (passenger.advance <= 0) PesoAmountFormat.format(0)
        else "${PesoAmountFormat.format(passenger.advance)} en ${methodText(passenger)}"

    /**
     * Every method other than TRANSFERENCIA is shown as "efectivo".
     */
    private fun methodText(passenger: Passenger): String =
        if (passenger.paymentMethod == PaymentMethod.TRANSFERENCIA) "transferencia" else "efectivo"

    private fun priceEvent(
        tripId: String,
        seatKey: SeatAssignmentKey,
        passenger: Passenger,
        actorAccountId: String,
        atMillis: Long
    ): SeatEvent? {
        // Courtesy is checked first, so a courtesy seat that also has a discount yields only a
        // COURTESY event. Its detail shows the note but not the discount amount.
        val (kind, detail) = when {
            passenger.isCourtesy ->
                SeatEventKind.COURTESY to "Motivo: ${passenger.priceNote}"
            passenger.discountAmount > 0 ->
                SeatEventKind.DISCOUNT to
                    "${PesoAmountFormat.format(passenger.discountAmount)} · Motivo: ${passenger.priceNote}"
            else -> return null      // venta normal: sin evento de precio
        }
        return SeatEvent(
            tripId = tripId,
            seatKey = seatKey,
            kind = kind,
            detail = detail,
            actorAccountId = actorAccountId,
            atMillis = atMillis
        )
    }
}
