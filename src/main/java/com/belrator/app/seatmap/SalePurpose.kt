package com.belrator.app.seatmap

/**
 * Por qué se abrió el wizard, y qué dice el botón final.
 */
enum class SalePurpose(val finishLabel: String) {
    /**
     * Each purpose carries its own finish label; no two share one.
     */
    SALE("Guardar la venta"),
    RESERVATION("Reservar asiento"),
    /** Editar una venta ya cargada. */
    EDIT_SALE("Guardar cambios"),
    EDIT_RESERVATION("Actualizar reserva"),
}
