package com.belrator.app.fleet

import com.belrator.app.seatmap.DeckLayout
import com.belrator.app.seatmap.MapCell
import com.belrator.app.seatmap.SeatCell
import com.belrator.app.seatmap.SeatRow

/**
 * Construye el dibujo de un piso a partir de sus datos (clase de butaca,
 * filas y primer número), lo valida y hace el camino inverso.
 */
object DeckBuilder {

    /** Máximo de filas por piso. */
    const val MAX_ROWS = 20

    fun build(spec: DeckSpec): DeckLayout {
        // rows <= 0 gives a layout with no rows, and firstSeatNumber is ignored.
        if (spec.isEmpty) return DeckLayout(emptyList())
        var number = spec.firstSeatNumber
        // Seats are numbered left then right, row after row. With 2 + 2 seats from 1, row 1 is 1–4
        // and row 2 is 5–8.
        val rows = (1..spec.rows).map {
            val left = (1..spec.seatClass.left).map<Int, MapCell> { SeatCell(number++) }
            val right = (1..spec.seatClass.right).map<Int, MapCell> { SeatCell(number++) }
            SeatRow(left, right)
        }
        return DeckLayout(rows)
    }

    /**
     * Valida antes de guardar: hay al menos una fila, ningún piso pasa de
     * [MAX_ROWS], los primeros números son positivos y los números de los
     * dos pisos no se solapan.
     */
    fun validate(upper: DeckSpec, lower: DeckSpec): DeckSpecDenial? = when {
        upper.isEmpty && lower.isEmpty -> DeckSpecDenial.NO_SEATS
        // Negative row counts pass this check. They count as empty decks.
        upper.rows > MAX_ROWS || lower.rows > MAX_ROWS -> DeckSpecDenial.TOO_MANY_ROWS
        !upper.isEmpty && upper.firstSeatNumber <= 0 -> DeckSpecDenial.INVALID_FIRST_SEAT
        !lower.isEmpty && lower.firstSeatNumber <= 0 -> DeckSpecDenial.INVALID_FIRST_SEAT
        // Two ranges overlap when each one starts at or before the other's end. Upper 1..40 with
        // lower 41..52 passes; lower 40..51 is rejected.
        !upper.isEmpty && !lower.isEmpty &&
            upper.firstSeatNumber <= lower.lastSeatNumber &&
            lower.firstSeatNumber <= upper.lastSeatNumber -> DeckSpecDenial.OVERLAPPING_NUMBERS
        else -> null
    }

    /**
     * Convierte un dibujo de vuelta a sus datos. Devuelve null si el dibujo
     * no sale de [build]: filas vacías o con celdas que no son butacas,
     * filas que no encajan en una misma clase, o números no consecutivos.
     */
    fun specOf(deck: DeckLayout): DeckSpec? {
        val seatRows = deck.rows.filter {
            val cells = it.left + it.right
            // Sólo cuentan las filas no vacías hechas enteramente de butacas.
            cells.all { c -> c is SeatCell } && cells.isNotEmpty()
        }
        // A single blank or non-seat row makes the whole deck unconvertible.
        if (seatRows.isEmpty() || seatRows.size != deck.rows.size) return null
        // The first class in declaration order whose sizes fit every row wins.
        val cls = SeatClass.entries.firstOrNull { c ->
            seatRows.all { it.left.size == c.left && it.right.size == c.right }
        } ?: return null
        val numbers = seatRows.flatMap { it.left + it.right }
            .filterIsInstance<SeatCell>().map { it.number }
        val first = numbers.min()
        // Los números tienen que ser consecutivos y en orden desde el menor.
        if (numbers != (first until first + numbers.size).toList()) return null
        return DeckSpec(cls, seatRows.size, first)
    }
}
