package com.belrator.app.seatmap

/**
 * Cuándo la hoja del mapa se puede descartar.
 */
object SeatSheetDismissal {

    /**
     * Solo se permite sin venta, edición, cobro ni escaneo en curso.
     */
    fun allows(
        saleInProgress: Boolean,
        editing: Boolean,
        collecting: Boolean,
        scanning: Boolean,
    ): Boolean =
        !saleInProgress && !editing && !collecting && !scanning
}
