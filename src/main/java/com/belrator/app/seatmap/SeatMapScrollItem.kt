package com.belrator.app.seatmap

/**
 * An item in the bus map's vertically scrolling canvas column. The map is not
 * one picture — it is a column of these.
 *
 * Pure data: no Compose, no Android types. The set is closed on purpose: a
 * `when` over this decides what the map draws.
 */
sealed interface SeatMapScrollItem {
    /** The title: coach, route and the free seats of the viewed leg. */
    data object Header : SeatMapScrollItem

    /** The movement controls, between the legend and the seat grid. */
    data object Controls : SeatMapScrollItem

    /** The unit's front. */
    data object Front : SeatMapScrollItem

    /** One row of the layout's seat grid, addressed by its ordinal. */
    data class Row(val index: Int) : SeatMapScrollItem

    /** The unit's rear. */
    data object Footer : SeatMapScrollItem

    /** The occupancy color key. */
    data object Legend : SeatMapScrollItem
}
