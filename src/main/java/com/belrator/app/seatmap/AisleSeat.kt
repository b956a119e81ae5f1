package com.belrator.app.seatmap

/**
 * Detects and splits out the aisle seat (asiento pasillo).
 *
 * The most frequent right-side cell count across a deck is treated as the
 * usual layout; a row with exactly one more right-side cell than that is
 * taken to carry an aisle seat. Each row makes that decision independently
 * from its own column count.
 */
object AisleSeat {

    /**
     * Splits every row in [deck] into left / aisle / right. [AisleRow.aisle]
     * is null for a row at the deck's usual right-side count; otherwise it is
     * the first right-side cell when that row carries the extra column.
     */
    fun rowsOf(deck: DeckLayout): List<AisleRow> {
        // Computed once so every row is judged against the same count; null only for a deck with
        // no rows.
        val usualRight = usualRight(deck)
        return deck.rows.map { row ->
            if (usualRight != null && row.right.size == usualRight + 1) {
                // With a usual count of 2, a row with 3 right cells yields its first cell as aisle
                // and the other 2 as right.
                AisleRow(
                    left = row.left,
                    aisle = row.right.first(),
                    right = row.right.drop(1),
                )
            } else {
                AisleRow(left = row.left, aisle = null, right = row.right)
            }
        }
    }

    /** True when [deck] has at least one row carrying an [AisleRow.aisle]. */
    fun hasAisleSeat(deck: DeckLayout): Boolean = rowsOf(deck).any { it.aisle != null }

    /** Most frequent right-side cell count; ties go to the smaller count. */
    private fun usualRight(deck: DeckLayout): Int? =
        deck.rows
            .groupingBy { it.right.size }.eachCount()
            .entries
            .sortedWith(compareByDescending<Map.Entry<Int, Int>> { it.value }.thenBy { it.key })
            .firstOrNull()?.key

    /**
     * Groups [cells] into runs of identical adjacent cells, so consecutive
     * positions of the same feature can be rendered as one element. Regular
     * seats are never merged — only cells that repeat the same [FeatureCell]
     * back-to-back.
     */
    fun spans(cells: List<MapCell>): List<Pair<MapCell, Int>> {
        val out = mutableListOf<Pair<MapCell, Int>>()
        for (cell in cells) {
            val last = out.lastOrNull()
            // Only a FeatureCell equal by == to the previous run's cell extends that run; a seat
            // always starts a new one.
            if (cell is FeatureCell && last != null && last.first == cell) {
                out[out.lastIndex] = cell to (last.second + 1)
            } else {
                out.add(cell to 1)
            }
        }
        return out
    }
}
