/*
 * Gives each SeatStatus its Spanish display label and fixes which statuses appear, and in what
 * order, in the plain map legend and in the payment map legend.
 */
package com.belrator.app.seatmap

/** Leyendas del mapa, en el orden en que se muestran. */
object SeatStatusLabels {

    /**
     * The plain legend shows four statuses; SELECTED and the payment states are left out.
     */
    val legendOrder: List<SeatStatus> = listOf(
        SeatStatus.FREE, SeatStatus.RESERVED, SeatStatus.OCCUPIED, SeatStatus.UNAVAILABLE,
    )

    /**
     * El orden de la leyenda en el mapa de pagos.
     */
    val paymentLegendOrder: List<SeatStatus> = listOf(
        SeatStatus.FREE, SeatStatus.RESERVED, SeatStatus.RESERVED_PENDING, SeatStatus.PAID,
        SeatStatus.OWES, SeatStatus.PENDING_VERIFICATION, SeatStatus.OWES_AND_PENDING,
        SeatStatus.UNAVAILABLE,
    )

    /**
     * Exhaustive when with no else, so a new SeatStatus must get a label here before this
     * compiles.
     */
    fun labelFor(status: SeatStatus): String = when (status) {
        SeatStatus.FREE -> "Libre"
        SeatStatus.SELECTED -> "Seleccionado"
        SeatStatus.RESERVED -> "Reservado"
        SeatStatus.OCCUPIED -> "Ocupado"
        SeatStatus.PAID -> "Pagado"
        SeatStatus.OWES -> "Debe"
        SeatStatus.PENDING_VERIFICATION -> "A verificar"
        SeatStatus.OWES_AND_PENDING -> "Debe y a verificar"
        SeatStatus.RESERVED_PENDING -> "Reserva a verificar"
        SeatStatus.UNAVAILABLE -> "No disponible"
    }
}
