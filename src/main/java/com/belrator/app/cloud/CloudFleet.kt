/*
 * Converts a Coach to a flat map for a cloud document and back. Each deck is stored as a list of
 * rows, and each row has left and right lists in which seats are numbers and features are strings.
 * decode reads fields through CloudFields, which supplies defaults, and rebuilds each cell from
 * its runtime type. It returns null rather than a partial coach if the id, internal number or
 * version is unusable, or if any cell in either deck has an unknown type.
 */
package com.belrator.app.cloud

import com.belrator.app.fleet.Coach
import com.belrator.app.fleet.CoachKind
import com.belrator.app.seatmap.DeckLayout
import com.belrator.app.seatmap.FeatureCell
import com.belrator.app.seatmap.MapCell
import com.belrator.app.seatmap.SeatCell
import com.belrator.app.seatmap.SeatRow

/**
 * Serialización de los coches para la nube.
 */
object CloudFleet {

    /**
     * For example, id "c7" with version 3 gives "c7@3", so two versions of the same coach get
     * separate document ids.
     */
    fun documentId(coach: Coach): String = "${coach.id}@${coach.version}"

    /**
     * When kind is null, "tipo" is stored as null, and decode passes that null String to
     * CoachKind.fromName.
     */
    fun encode(coach: Coach): Map<String, Any?> = mapOf(
        "coche" to coach.id,
        "version" to coach.version,
        "interno" to coach.internalNumber,
        "patente" to coach.plate,
        "retirado" to coach.retired,
        "plantaAlta" to encodeDeck(coach.upperDeck),
        "plantaBaja" to encodeDeck(coach.lowerDeck),
        "tipo" to coach.kind?.name,
    )

    fun decode(data: Map<String, Any?>): Coach? {
        val id = CloudFields.string(data, "coche")
        val version = CloudFields.int(data, "version")
        val internalNumber = CloudFields.string(data, "interno")
        // CloudFields returns "" or 0 for missing or mistyped fields, so a missing version reads
        // as 0 and is rejected here.
        if (id.isBlank() || version < 1 || internalNumber.isBlank()) return null
        // A missing deck reads as an empty list and becomes an empty DeckLayout, not null; only an
        // unknown cell type produces null.
        val upper = decodeDeck(CloudFields.list(data, "plantaAlta")) ?: return null
        val lower = decodeDeck(CloudFields.list(data, "plantaBaja")) ?: return null
        return Coach(
            id = id,
            internalNumber = internalNumber,
            plate = CloudFields.string(data, "patente"),
            version = version,
            upperDeck = upper,
            lowerDeck = lower,
            retired = CloudFields.boolean(data, "retirado"),
            kind = CoachKind.fromName(data["tipo"] as? String),
        )
    }

    private fun encodeDeck(deck: DeckLayout): List<Map<String, Any?>> =
        deck.rows.map { row ->
            mapOf(
                "izquierda" to row.left.map { encodeCell(it) },
                "derecha" to row.right.map { encodeCell(it) },
            )
        }

    /**
     * Seats are written as Int numbers and features as String labels, which lets decodeCells tell
     * them apart by type.
     */
    private fun encodeCell(cell: MapCell): Any = when (cell) {
        is SeatCell -> cell.number
        is FeatureCell -> cell.label
    }

    private fun decodeDeck(rows: List<Any?>): DeckLayout? {
        // map is inline, so the return null inside this lambda returns from decodeDeck and drops
        // the whole deck. A row that is not a map decodes as a row with no cells.
        val decoded = rows.map { rowValue ->
            val rowData = CloudFields.map(rowValue)
            val left = decodeCells(CloudFields.list(rowData, "izquierda")) ?: return null
            val right = decodeCells(CloudFields.list(rowData, "derecha")) ?: return null
            SeatRow(left, right)
        }
        return DeckLayout(decoded)
    }

    /**
     * Any Number is truncated by toInt, so 12.0 becomes seat 12; a null or nested value makes the
     * whole list null.
     */
    private fun decodeCells(cells: List<Any?>): List<MapCell>? =
        cells.map { value ->
            when (value) {
                is Number -> SeatCell(value.toInt())
                is String -> FeatureCell(value)
                else -> return null // un tipo de celda desconocido invalida toda la lista
            }
        }
}
