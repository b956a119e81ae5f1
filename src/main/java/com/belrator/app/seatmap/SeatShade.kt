package com.belrator.app.seatmap

import androidx.compose.ui.graphics.Color

/** Par de colores. */
private typealias Tinto = Pair<Color, Color>

/** Colores con que se pinta un asiento; las mitades `split*` solo en celdas partidas. */
private data class SeatShade(
    val back: Tinto,
    val seat: Tinto,
    val number: Color,
    val splitBack: Tinto? = null,
    val splitSeat: Tinto? = null,
)
