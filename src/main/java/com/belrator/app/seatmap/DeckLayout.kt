package com.belrator.app.seatmap

/**
 * A deck (upper or lower) of a bus's seat map.
 */
data class DeckLayout(val rows: List<SeatRow>)
