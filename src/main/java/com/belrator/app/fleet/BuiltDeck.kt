package com.belrator.app.fleet

/** Un piso armado. */
data class BuiltDeck(
    val index: Int,
    val deck: DraftDeck,
    val start: Int,
    val rows: List<List<DraftCell>>,
) {
    /** Los asientos del piso, fila por fila. */
    val seats: List<DraftCell> get() = rows.flatten().filter { it.piece == DraftPiece.SEAT }
}
