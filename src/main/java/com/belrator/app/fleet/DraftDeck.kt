package com.belrator.app.fleet

/**
 * Un deck (piso) del draft. `start` es opcional; `cells` asocia ubicaciones
 * con la pieza que ocupan.
 */
data class DraftDeck(
    val name: String,
    val seatClass: SeatClass,
    val rows: Int,
    val start: Int? = null,
    val cells: Map<String, DraftPiece> = emptyMap(),
) {
    /**
     * Columnas en orden (izquierda → derecha), numeradas desde 0,
     * con el pasillo como "p".
     */
    val columns: List<String>
        get() {
            val leftCols = (0 until seatClass.left).map { it.toString() }
            // Right numbering continues from the left count, so indices never restart after the
            // aisle.
            val rightCols =
                (seatClass.left until seatClass.seatsPerRow).map { it.toString() }
            // With left 2 and seatsPerRow 4: "0", "1", "p", "2", "3".
            return leftCols + AISLE + rightCols
        }

    companion object {
        /** Columna del pasillo. */
        const val AISLE = "p"
    }
}
