package com.belrator.app.seatmap

/** A bus's seat map: identity plus its seat list and deck layouts. */
data class BusSeatMap(
    val internalNumber: String,
    val plate: String,
    val seats: List<BusSeat>,
    /** Seat layout (upper deck); defaults to no rows. */
    val upperDeck: DeckLayout = DeckLayout(rows = emptyList()),
    /** Seat layout (lower deck); defaults to no rows. */
    val lowerDeck: DeckLayout = DeckLayout(rows = emptyList()),
)
