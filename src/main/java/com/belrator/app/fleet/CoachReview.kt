package com.belrator.app.fleet

/**
 * La revisión de un mapa antes de guardarlo: butacas duplicadas, butacas
 * faltantes y cantidad de butacas.
 */
data class CoachReview(
    val duplicates: List<Int>,
    val missing: List<Int>,
    val seatCount: Int,
) {
    /** Guardable = sin butacas duplicadas y con al menos una butaca. Las
     *  faltantes no bloquean. */
    val ready: Boolean get() = duplicates.isEmpty() && seatCount > 0
}
