package com.belrator.app.fleet

import com.belrator.app.seatmap.BusSeat
import com.belrator.app.seatmap.BusSeatMap
import com.belrator.app.seatmap.DeckLayout
import com.belrator.app.seatmap.SeatCell

/**
 * Un interno de la flota.
 *
 * [seatNumbers] se deriva de los dos pisos.
 */
data class Coach(
    val id: String,
    val internalNumber: String,
    val plate: String,
    val version: Int,
    val upperDeck: DeckLayout,
    val lowerDeck: DeckLayout,
    val retired: Boolean = false,
    val kind: CoachKind? = null,
) {
    /** Números de asiento de ambos pisos, ordenados y sin duplicados. */
    val seatNumbers: List<Int> get() {
        // Upper deck rows come first, but order does not matter because the list is sorted below.
        val all = (upperDeck.rows + lowerDeck.rows).flatMap { it.left + it.right }
        return all.filterIsInstance<SeatCell>().map { it.number }.distinct().sorted()
    }

    /**
     * Counts distinct numbers, so a number repeated across decks counts once; it is recomputed on
     * every read.
     */
    val seatCount: Int get() = seatNumbers.size

    /** "Interno 204 · AB123CD": interno primero, después la patente. */
    val label: String get() = "Interno $internalNumber \u00b7 $plate"

    /** Vista plana del interno como mapa de asientos. */
    fun toSeatMap() = BusSeatMap(
        internalNumber,
        plate,
        seatNumbers.map { BusSeat(it) },
        upperDeck,
        lowerDeck,
    )
}
