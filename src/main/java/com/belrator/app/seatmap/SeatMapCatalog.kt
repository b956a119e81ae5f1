/*
 * Defines two fixed coach layouts. Each has a thirteen-row upper deck and a four-row lower deck.
 * Each row holds a left and a right group of cells, and a group is either seat numbers in drawing
 * order or one labelled feature that takes the whole side.
 */
package com.belrator.app.seatmap

object SeatMapCatalog {
    /**
     * From the fifth row on, this deck numbers each right-hand pair high to low and the left pair
     * jumps past it. For example, 13,14 | 12,11 is followed by 18,17 | 16,15.
     */
    val internal06: BusSeatMap = run {
        val upper = DeckLayout(
            rows = listOf(
                SeatRow(seats(1, 2), seats(3, 4)),
                SeatRow(seats(5, 6), feature("Grada")),
                SeatRow(seats(7, 8), feature("Cafetería")),
                SeatRow(seats(9, 10), feature("Cafetería")),
                SeatRow(seats(13, 14), seats(12, 11)),
                SeatRow(seats(18, 17), seats(16, 15)),
                SeatRow(seats(21, 22), seats(20, 19)),
                SeatRow(seats(25, 26), seats(24, 23)),
                SeatRow(seats(29, 30), seats(28, 27)),
                SeatRow(seats(33, 34), seats(32, 31)),
                SeatRow(seats(37, 38), seats(36, 35)),
                SeatRow(seats(41, 42), seats(40, 39)),
                SeatRow(seats(45, 46), seats(44, 43)),
            )
        )
        // Rows here have two seats on the left and one on the right, so the four rows hold 47 to
        // 58.
        val lower = DeckLayout(
            rows = listOf(
                SeatRow(seats(47, 48), seats(49)),
                SeatRow(seats(50, 51), seats(52)),
                SeatRow(seats(53, 54), seats(55)),
                SeatRow(seats(56, 57), seats(58)),
            )
        )
        // The seat list 1..58 covers exactly the numbers placed on the decks: 46 upper and 12
        // lower.
        BusSeatMap(
            "06",
            "OAG626",
            (1..58).map { BusSeat(it) },
            upperDeck = upper,
            lowerDeck = lower
        )
    }

    /**
     * The upper deck here numbers every row left to right in ascending order.
     */
    val internal09: BusSeatMap = run {
        val upper = DeckLayout(
            rows = listOf(
                SeatRow(seats(1, 2), seats(3, 4)),
                SeatRow(seats(5, 6), feature("Grada")),
                SeatRow(seats(7, 8), feature("Grada")),
                SeatRow(seats(9, 10), feature("Cafetería")),
                SeatRow(seats(11, 12), seats(13, 14)),
                SeatRow(seats(15, 16), seats(17, 18)),
                SeatRow(seats(19, 20), seats(21, 22)),
                SeatRow(seats(23, 24), seats(25, 26)),
                SeatRow(seats(27, 28), seats(29, 30)),
                SeatRow(seats(31, 32), seats(33, 34)),
                SeatRow(seats(35, 36), seats(37, 38)),
                SeatRow(seats(39, 40), seats(41, 42)),
                SeatRow(seats(43, 44), seats(45, 46)),
            )
        )
        // The first row has a feature on the left, so it holds only 47 and 48. The rows after it
        // take four seats each, up to 60.
        val lower = DeckLayout(
            rows = listOf(
                SeatRow(feature("Cafetera"), seats(47, 48)),
                SeatRow(seats(49, 50), seats(51, 52)),
                SeatRow(seats(53, 54), seats(55, 56)),
                SeatRow(seats(57, 58), seats(59, 60)),
            )
        )
        BusSeatMap(
            "09",
            "NQM771",
            (1..60).map { BusSeat(it) },
            upperDeck = upper,
            lowerDeck = lower
        )
    }
}

/**
 * Each number becomes its own SeatCell in the order given, so seats(12, 11) draws 12 before 11.
 */
private fun seats(vararg numbers: Int): List<MapCell> = numbers.map { SeatCell(it) }

/**
 * A feature fills a whole side of its row as a single cell.
 */
private fun feature(label: String): List<MapCell> = listOf(FeatureCell(label))
