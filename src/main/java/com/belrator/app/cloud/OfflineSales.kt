package com.belrator.app.cloud

import com.belrator.app.audit.SeatEvent
import com.belrator.app.domain.UniqueIds
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.seatmap.SeatAssignmentKey
import com.belrator.app.seatmap.SeatRelocation
import com.belrator.app.seatmap.SelectedDeck

/**
 * Venta sacada del mapa para anotarla en el cuaderno, y su camino de
 * vuelta.
 */
object OfflineSales {

    const val NOTEBOOK_COLLECTION = "ventasSinSenal"

    /**
     * Motivo para el cobro que le seguía a una venta que no se pudo
     * subir.
     */
    const val DEPENDENT_REASON = "La venta de esa butaca no se pudo " +
        "subir: este cobro quedó afuera para que no se le sume a " +
        "otro pasajero."

    /**
     * Un lote se anota como venta sin señal solo si ocupa butacas
     * libres a nombre de la cuenta, sin ningún cobro.
     */
    fun fits(
        writes: List<SeatWrite>,
        money: List<MoneyWrite>,
        accountId: String,
    ): Boolean = writes.isNotEmpty()
        && money.isEmpty()
        && writes.all { it.before == null && it.after?.passenger?.registeredByAccountId == accountId }

    /**
     * @param newSaleId genera el identificador de la anotación y el de
     *   cada butaca.
     */
    fun encode(
        tripId: String,
        writes: List<SeatWrite>,
        events: List<SeatEvent>,
        newSaleId: () -> String = UniqueIds::next,
    ): MoneyWrite {
        // The entry id is drawn first, then each seat draws its own, so three seats call newSaleId
        // four times.
        val saleId = newSaleId()
        // Every write must have a non-null after, as fits checks; otherwise the !! below throws.
        val seats = writes.map { write ->
            mapOf(
                "casillero" to CloudSeats.documentId(write.key),
                "datos" to CloudSeats.encodeSeat(write.key, newSaleId(), write.after!!),
            )
        }
        return MoneyWrite(
            collection = NOTEBOOK_COLLECTION,
            tripId = tripId,
            documentId = saleId,
            before = null,
            after = mapOf(
                "butacas" to seats,
                "eventos" to events.map(CloudSeats::encodeEvent),
            ),
        )
    }

    fun decode(write: MoneyWrite): OfflineSale? {
        // Entries from other collections, such as charges, are never notebook sales.
        if (write.collection != NOTEBOOK_COLLECTION) return null
        val seats = CloudFields.list(write.after, "butacas").map { entry ->
            val map = CloudFields.map(entry)
            // This return leaves decode itself, so one unreadable seat rejects the whole sale
            // instead of being skipped.
            CloudSeats.decodeSeat(CloudFields.string(map, "casillero"), CloudFields.map(map, "datos")) ?: return null
        }
        // A sale with no seats is treated as unreadable.
        if (seats.isEmpty()) return null
        // Unlike seats, unreadable events are dropped and the sale is kept.
        val events = CloudFields.list(write.after, "eventos").mapNotNull {
            CloudSeats.decodeEvent(write.tripId, CloudFields.map(it))
        }
        return OfflineSale(seats, events)
    }

    /**
     * Los cobros del mismo viaje que quedaron detrás de una venta
     * anotada que no se pudo subir y caen en alguna de sus butacas.
     */
    fun dependents(entries: List<NotebookEntry>, bounced: NotebookEntry): List<NotebookEntry> {
        // An entry that is not a notebook sale has no dependents.
        val sale = decode(bounced.write) ?: return emptyList()
        val seats = sale.seatDocumentIds
        // Only entries after the bounced one count; if its id is absent, dropWhile leaves nothing.
        return entries
            .dropWhile { it.id != bounced.id }
            .drop(1)
            .filter {
                it.write.tripId == bounced.write.tripId &&
                    it.write.collection == CloudMoney.PAYMENTS &&
                    CloudFields.string(it.write.after, "casillero") in seats
            }
    }

    /**
     * Motivo legible de una venta anotada que no se pudo confirmar.
     */
    fun reason(denial: CloudDenial): String = when (denial) {
        // Both denials mean another person already holds the seat, so the fix is moving the
        // passenger.
        CloudDenial.SEAT_TAKEN, CloudDenial.CHANGED_MEANWHILE ->
            "La butaca ya la había vendido o reservado otra persona. " +
                "Ubicá al pasajero en otra butaca."
        else -> CloudMessages.text(denial)
    }

    /**
     * Las anotaciones que todavía no tienen butaca asignada.
     */
    fun stillPending(
        items: List<NotUploaded>,
        placedSeatOf: (NotUploaded) -> SeatAssignmentKey?,
    ): List<NotUploaded> =
        items.filter { placedSeatOf(it) == null }

    /**
     * Cada asiento de la venta anotada, legible.
     */
    fun detail(sale: OfflineSale): String = sale.seats.joinToString("\n") { seat ->
        val passenger = seat.occupant.passenger
        // Any deck other than UPPER is shown as the lower deck.
        val deck = if (seat.key.deck == SelectedDeck.UPPER) "planta alta" else "planta baja"
        // Any occupancy other than RESERVATION is shown as a sale.
        val kind = if (seat.occupant.occupancy == SeatOccupancy.RESERVATION) "Reserva" else "Venta"
        // The trims remove separators left by blank name or document parts, and blank pieces are
        // dropped.
        listOf(
            "$kind de la butaca ${seat.key.seatNumber} ($deck, ${seat.key.leg.displayName.lowercase()})",
            "${passenger.lastName}, ${passenger.firstName}".trim(' ', ','),
            "${passenger.documentType.label} ${passenger.documentNumber}".trim(),
            passenger.journey.displayName,
            "Pagó ${PesoAmountFormat.format(passenger.advance)} de ${PesoAmountFormat.format(passenger.farePrice)}",
        ).filter { it.isNotBlank() }.joinToString(" · ")
    }

    /**
     * El pasajero de la primera butaca de una venta anotada, para
     * ubicarlo en otra butaca.
     */
    fun relocationOf(item: NotUploaded): SeatRelocation? =
        decode(
            com.belrator.app.cloud.MoneyWrite(
                collection = item.collection,
                tripId = item.tripId,
                documentId = item.id,
                before = null,
                after = item.document,
            ),
        )
            ?.let { sale ->
                val seat = sale.seats.first()
                // Only the first seat is offered; decode never returns an empty sale, so first()
                // does not throw.
                SeatRelocation(
                    notUploadedId = item.id,
                    tripId = item.tripId,
                    passenger = seat.occupant.passenger,
                    reservation = seat.occupant.occupancy == SeatOccupancy.RESERVATION,
                    formerSeat = seat.key.seatNumber,
                )
            }

    /** Verdadero si todas las butacas de la venta son reservas. */
    fun isReservation(sale: OfflineSale): Boolean =
        sale.seats.all { it.occupant.occupancy == SeatOccupancy.RESERVATION }
}
