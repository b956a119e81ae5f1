package com.belrator.app.export

import com.belrator.app.layout.Plurals
import com.belrator.app.payments.SeatAccountSummary
import com.belrator.app.payments.SeatLabels
import com.belrator.app.persistence.TripRosterKind
import com.belrator.app.seatmap.JourneyLeg
import com.belrator.app.seatmap.JourneyOccupancy
import com.belrator.app.seatmap.PassengerDocumentType
import com.belrator.app.seatmap.PassengerKind
import com.belrator.app.seatmap.PesoAmountFormat
import com.belrator.app.seatmap.SeatPurchase
import com.belrator.app.trips.Trip
import com.belrator.app.trips.route

/** Armado de las listas de pasajeros y de la lista para el DUT. */
object PassengerListReports {

    /** Ocupados del tramo, agrupados por pasajero y en orden de número de
     *  asiento: una fila por pasajero con todas sus butacas. */
    fun of(
        trip: Trip,
        summaries: List<SeatAccountSummary>,
        leg: JourneyLeg,
    ): PassengerListReport {
        val occupied = summaries.filter { JourneyOccupancy.occupies(it.passenger.journey, it.seatKey.leg, leg) }
        // Sorting by seat number before grouping means the groups are built from seats in
        // seat-number order.
        val groups = SeatPurchase.groupSummaries(occupied.sortedBy { it.seatKey.seatNumber })
        // The total counts every lap minor, named or not, so it can exceed the number of rows in
        // the DUT list.
        return PassengerListReport(
            tripLabel = trip.route.toString(),
            subtitle = "${trip.date} · Interno ${trip.internalNumber} · ${trip.plate}",
            legLabel = leg.displayName,
            rows = groups.map { (summary, keys) ->
                val p = summary.passenger
                // Balance is floored at 0, so an overpaid seat shows 0 rather than a negative
                // amount. seatCount is the number of seats grouped under this passenger.
                PassengerListRow(
                    seat = SeatPurchase.seatList(keys),
                    leg = summary.seatKey.leg.displayName,
                    name = summary.fullName.ifBlank { "Sin nombre" },
                    document = "${p.documentType.label} ${p.documentNumber}".trim(),
                    phone = p.phone,
                    boardingPoint = p.boardingPoint,
                    journey = p.journey.displayName,
                    kind = p.kind.displayName,
                    responsibleAdult = if (p.kind == PassengerKind.MINOR) p.responsibleAdult else "",
                    lapMinors = p.lapMinors.joinToString(" / ") { m ->
                        m.fullName + (m.documentNumber.takeIf { it.isNotBlank() }
                            ?.let { " (${m.documentType.label} $it)" }.orEmpty())
                    },
                    farePrice = p.farePrice,
                    credited = summary.creditedAmount,
                    balance = summary.balance.coerceAtLeast(0L),
                    alightingPoint = p.alightingPoint,
                    seatCount = keys.size,
                )
            },
            peopleOnBoard = groups.size + groups.sumOf { it.first.passenger.lapMinors.size },
        )
    }

    /**
     * Only OCCUPIED entries are kept. Any other roster kind is dropped.
     */
    fun occupiedOnly(summaries: List<SeatAccountSummary>): List<SeatAccountSummary> =
        summaries.filter { it.kind == TripRosterKind.OCCUPIED }

    fun seatLabel(summary: SeatAccountSummary): String = SeatLabels.seat(summary.seatKey)

    fun money(amount: Long): String = PesoAmountFormat.format(amount)

    // ----- lista reducida para la DUT: apellido, nombre y documento ---------

    /** Una fila por persona (pasajero y menores en brazos con nombre), sin montos. */
    fun dut(trip: Trip, summaries: List<SeatAccountSummary>, leg: JourneyLeg): TableReport {
        // Mismo criterio que `of`: agrupadas y en orden de número.
        val occupied = summaries.filter { JourneyOccupancy.occupies(it.passenger.journey, it.seatKey.leg, leg) }
        val sorted = SeatPurchase.groupSummaries(occupied.sortedBy { it.seatKey.seatNumber })
        // Persona por fila: el pasajero y debajo sus menores en brazos con nombre.
        val rows = sorted.flatMap { (summary, _) ->
            val p = summary.passenger
            // The passenger comes first, then only the lap minors with a name. Unnamed minors are
            // left out of this list.
            listOf(listOf(p.lastName, p.firstName, documentOf(p.documentType, p.documentNumber))) +
                p.lapMinors.filter { it.hasName }.map { m ->
                    listOf(m.lastName, m.firstName, documentOf(m.documentType, m.documentNumber))
                }
        }
        // The count covers people, not seats: one passenger with two named minors gives 3.
        return TableReport(
            title = "Lista para el DUT · ${trip.route}",
            subtitle = "${trip.date} · Interno ${trip.internalNumber} · ${trip.plate} · ${leg.displayName} · " +
                Plurals.of(rows.size, "persona", "personas"),
            headers = listOf("Apellido", "Nombre", "DNI"),
            rows = rows,
            weights = listOf(1.3f, 1.3f, 1.0f),
        )
    }

    /**
     * The suffix is appended after sanitizing and already uses only allowed characters.
     */
    fun dutFileName(trip: Trip, leg: JourneyLeg): String = "${fileName(trip, leg)}-dut"

    /** DNI sin prefijo; otros documentos con su nombre. */
    private fun documentOf(type: PassengerDocumentType, number: String): String =
        if (type == PassengerDocumentType.DNI || number.isBlank()) number.trim()
        else "${type.label} ${number.trim()}"

    /** Nombre de archivo: "pasajeros-<id>-<tramo>", sin tildes ni espacios. */
    fun fileName(trip: Trip, leg: JourneyLeg): String {
        val raw = "pasajeros-${trip.id}-${leg.displayName.lowercase()}"
        // Every character outside ASCII letters, digits, '.', '_' and '-' becomes '-', so spaces
        // and accented letters are replaced rather than stripped: "ñ" or " " turns into "-".
        return raw.replace(Regex("[^A-Za-z0-9._-]"), "-")
    }
}
