package com.belrator.app.fleet

/** Una celda concreta del draft: deck + ubicación + pieza. */
data class DraftCell(
    val deck: Int,
    val place: String,
    val piece: DraftPiece,
    /** Número del asiento, o null si no tiene. */
    val number: Int?,
    val aisle: Boolean,
    /** true si está a la izquierda del pasillo. */
    val left: Boolean,
) {
    /**
     * Identifies the cell across decks: deck 1, place "p" gives "1|p".
     */
    val key: String get() = "$deck|$place"
}
