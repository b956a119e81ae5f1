package com.belrator.app.fleet

import com.belrator.app.seatmap.DeckCellPosition
import com.belrator.app.seatmap.DeckLayout
import com.belrator.app.seatmap.FeatureCell
import com.belrator.app.seatmap.MapCell
import com.belrator.app.seatmap.SeatCell
import com.belrator.app.seatmap.SeatRow

/**
 * Pure logic for the coach editor, with no trips to disk or Compose state.
 *
 * It works on immutable layouts: every operation returns a [DeckLayout]
 * and leaves the original untouched.
 */

object CoachEditor {

    // ──────────────────────────────────────────────────────────────────────
    // Access to the cells

    fun cellAt(deck: DeckLayout, position: DeckCellPosition): MapCell? {
        val row = deck.rows.getOrNull(position.row) ?: return null
        // An index past either side's length gives null rather than throwing, so a stale position
        // reads as an empty cell.
        return (if (position.left) row.left else row.right).getOrNull(position.index)
    }

    /** Replaces one cell. */
    fun replace(deck: DeckLayout, position: DeckCellPosition, cell: MapCell): DeckLayout {
        // A position outside the matrix is not an operation: the original layout goes back.
        if (cellAt(deck, position) == null) return deck

        // Only the target row is rebuilt; every other row object is reused as it is.
        val rows = deck.rows.mapIndexed { rowIndex, row ->
            if (rowIndex != position.row) return@mapIndexed row

            if (position.left) {
                row.copy(left = row.left.mapIndexed { index, current ->
                    if (index == position.index) cell else current
                })
            } else {
                row.copy(right = row.right.mapIndexed { index, current ->
                    if (index == position.index) cell else current
                })
            }
        }
        return DeckLayout(rows)
    }

    // ──────────────────────────────────────────────────────────────────────
    // Operations

    /** Changes the number of a seat. Numbers below 1 leave the deck as it is. */
    fun renumber(deck: DeckLayout, position: DeckCellPosition, number: Int): DeckLayout {
        if (number <= 0) return deck
        return replace(deck, position, SeatCell(number))
    }

    /** Marks a cell as a fixed feature. */
    fun toFeature(deck: DeckLayout, position: DeckCellPosition, feature: CoachFeature): DeckLayout =
        replace(deck, position, FeatureCell(feature.label))

    /** Adds a new row at the bottom of the deck. */
    fun addRow(deck: DeckLayout, seatClass: SeatClass, firstNumber: Int): DeckLayout {
        // Numbering runs across the left side, then the right. For example, with 2+2 and
        // firstNumber 5, the left seats get 5 and 6 and the right seats get 7 and 8. Nothing
        // checks these numbers against seats already in the deck.
        var next = firstNumber
        val left = (1..seatClass.left).map { SeatCell(next++) }
        val right = (1..seatClass.right).map { SeatCell(next++) }
        return DeckLayout(deck.rows + SeatRow(left, right))
    }

    /** Removes the last row. */
    fun removeLastRow(deck: DeckLayout): DeckLayout =
        DeckLayout(deck.rows.dropLast(1))

    // ──────────────────────────────────────────────────────────────────────
    // Derived data

    /** The seat numbers present in the deck, in map order. */
    fun numbersIn(deck: DeckLayout): List<Int> =
        deck.rows.flatMap { row ->
            row.left + row.right
        }.mapNotNull { (it as? SeatCell)?.number }

    /** The next number for a new seat. */
    fun nextNumber(upper: DeckLayout, lower: DeckLayout): Int =
        ((numbersIn(upper) + numbersIn(lower)).maxOrNull() ?: 0) + 1

    // ──────────────────────────────────────────────────────────────────────
    // Review

    /**
     * Duplicated seat numbers, the gaps up to the highest number and the
     * count of distinct seats across both decks.
     */
    fun review(upper: DeckLayout, lower: DeckLayout): CoachReview {
        val numbers = numbersIn(upper) + numbersIn(lower)
        // For example, the numbers [3, 1, 3, 2, 2] give the duplicates [2, 3].
        val duplicates = numbers.groupingBy { it }.eachCount().filterValues { it > 1 }.keys.sorted()

        val taken = numbers.toSet()
        // For example, the taken numbers {1, 2, 5} give the gaps [3, 4].
        val missing =
            if (taken.isEmpty()) emptyList() else (1..taken.max()).filter { it !in taken }

        // Because taken is a set, a duplicated number counts as one seat here.
        return CoachReview(
            duplicates,
            missing,
            taken.size,
        )
    }

    // ──────────────────────────────────────────────────────────────────────
    // Summary for the list

    /** "2+2 · 42 asientos · del 1 al 44"; null for a deck without seats. */
    fun deckSummary(deck: DeckLayout, compact: Boolean): String? {
        val numbers = numbersIn(deck)
        if (numbers.isEmpty()) return null

        // When no spec can be derived, the class part is dropped from the summary.
        val class_ = DeckBuilder.specOf(deck)?.seatClass
        val classText = class_?.let {
            if (compact) "${it.left}+${it.right}"
            else "${it.displayName.lowercase()} ${it.left}+${it.right}"
        }

        // Here numbers.size counts every seat cell, duplicates included, unlike the seat count in
        // review. Calling min() and max() is safe because the list was checked as non-empty.
        return listOfNotNull(
            classText,
            "${numbers.size} asientos",
            "del ${numbers.min()} al ${numbers.max()}",
        ).joinToString(" · ")
    }

    /** The outstanding features of the deck — escalera, baño, cafetería. */
    fun featuresIn(deck: DeckLayout): List<String> =
        deck.rows.flatMap { row ->
            row.left + row.right
        }.mapNotNull { (it as? FeatureCell)?.label?.lowercase() }
            .distinct()
}
