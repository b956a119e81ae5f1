/*
 * Builds the seat map's scroll list in a fixed order and chooses the gap between neighbouring
 * items.
 */
package com.belrator.app.seatmap

object SeatMapScrollContent {
    const val SECTION_SPACING_DP = 10
    const val INSIDE_COACH_SPACING_DP = 0
    /**
     * Rows sit flush against the front and each other, so the coach reads as one block.
     */
    fun spacingDpBetween(current: SeatMapScrollItem, next: SeatMapScrollItem): Int =
        if ((current is SeatMapScrollItem.Row || current is SeatMapScrollItem.Front) && next is SeatMapScrollItem.Row)
            INSIDE_COACH_SPACING_DP
        else SECTION_SPACING_DP
    fun items(rowCount: Int): List<SeatMapScrollItem> = buildList {
        add(SeatMapScrollItem.Header)
        add(SeatMapScrollItem.Controls)
        add(SeatMapScrollItem.Legend)
        add(SeatMapScrollItem.Front)
        // A negative row count adds no rows.
        repeat(rowCount.coerceAtLeast(0)) { add(SeatMapScrollItem.Row(it)) }
        add(SeatMapScrollItem.Footer)
    }
}
