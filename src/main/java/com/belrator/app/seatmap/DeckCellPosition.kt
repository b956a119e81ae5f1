package com.belrator.app.seatmap

/**
 * Physical position of one cell within a deck: its [row], which side of the
 * aisle it is on ([left]), and its [index] within that side.
 */
data class DeckCellPosition(val row: Int, val left: Boolean, val index: Int)
