package com.belrator.app.fleet

/** Clase comercial: plazas por fila = left + right. */
enum class SeatClass(val displayName: String, val left: Int, val right: Int) {
    CAMA("Cama", 2, 1),
    SEMICAMA("Semicama", 2, 2),
    SUITE("Suite", 1, 1);
    /**
     * This is derived, not stored: Cama 2+1 = 3, Semicama 2+2 = 4, Suite 1+1 = 2.
     */
    val seatsPerRow get() = left + right
    /** "Cama · 2+1". */
    val label get() = "$displayName \u00b7 $left+$right"
    /** "Cama 2+1", sin el punto: la etiqueta del editor. */
    val editorLabel get() = "$displayName $left+$right"
}
