package com.belrator.app.seatmap

/**
 * Ruteo de estado → color, y la alfa con la que se tinta un asiento "tocado".
 */

/**
 * El color (ARGB) que pinta a cada estado.
 */
object SeatStatusPalette {

    /**
     * OCCUPIED and PAID get the same colour. OWES_AND_PENDING is painted as OWES when whole, and
     * its second colour only shows through splitArgbFor.
     */
    fun argbFor(status: SeatStatus): Long = when (status) {
        SeatStatus.FREE -> FREE_ARGB
        SeatStatus.SELECTED -> SELECTED_ARGB
        SeatStatus.RESERVED -> RESERVED_ARGB
        SeatStatus.OCCUPIED, SeatStatus.PAID -> OCCUPIED_ARGB
        SeatStatus.OWES -> OWES_ARGB
        SeatStatus.PENDING_VERIFICATION -> PENDING_VERIFICATION_ARGB
        SeatStatus.OWES_AND_PENDING -> OWES_ARGB
        SeatStatus.RESERVED_PENDING -> RESERVED_PENDING_ARGB
        SeatStatus.UNAVAILABLE -> UNAVAILABLE_ARGB
    }

    /** Los dos colores de una celda partida, o null si esta se pinta entera. */
    fun splitArgbFor(status: SeatStatus): Pair<Long, Long>? = when (status) {
        // Partida: deja leer a la vez que debe y que hay por verificar.
        SeatStatus.OWES_AND_PENDING -> OWES_ARGB to PENDING_VERIFICATION_ARGB
        else -> null
    }

    /** Alfa con la que se tinta un asiento tocado. */
    const val TOUCHED_ALPHA = 0.50f

    /**
     * These constants are Long because, with FF as the top (alpha) byte, the values exceed Int's
     * positive range.
     */
    const val FREE_ARGB = 0xFF1F5D7A
    const val SELECTED_ARGB = 0xFFF27A21
    const val RESERVED_ARGB = 0xFFE0A82E
    const val OCCUPIED_ARGB = 0xFF3F8F5C
    const val PAID_ARGB = 0xFF3F8F5C
    const val OWES_ARGB = 0xFFC62828
    const val PENDING_VERIFICATION_ARGB = 0xFF8E44AD
    const val RESERVED_PENDING_ARGB = 0xFF795548
    const val UNAVAILABLE_ARGB = 0xFFD8D9DA
}
