package com.belrator.app.domain

/** Reglas pequeñas de cobro por pasajero. */
object PassengerBalance {
    /**
     * Can go negative: a fare of 5000 with an advance of 6000 gives -1000.
     */
    fun calculate(totalFare: Long, advance: Long): Long = totalFare - advance
}
