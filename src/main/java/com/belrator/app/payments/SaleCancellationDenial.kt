package com.belrator.app.payments

/** Por qué se niega la cancelación de una venta. */
enum class SaleCancellationDenial {
    /** La cuenta no puede cancelar ventas. */
    NOT_AUTHORIZED,

    /** El viaje está cerrado: sus movimientos quedaron congelados. */
    TRIP_CLOSED,

    /** Falta el motivo. */
    REASON_REQUIRED,

    /** La butaca no tiene cobros ni adelanto. */
    NOTHING_TO_CANCEL,

    /** Alguna baja no se pudo aplicar, así que no se canceló nada. */
    PARTIAL,
}
