package com.belrator.app.payments

/**
 * Motivo por el que se niega confirmar o rechazar una transferencia.
 */
enum class TransferReviewDenial {
    /** El rol no es editor estructural. */
    NOT_AUTHORIZED,
    /** El registro no es una transferencia. */
    NOT_A_TRANSFER,
    /** La transferencia ya no espera verificación. */
    NOT_PENDING,
    /** Es una compensación o la transferencia ya fue revertida. */
    VOIDED,
    /** El viaje está cerrado: no se puede verificar. */
    TRIP_CLOSED,
    /** El operador intenta verificar una transferencia que él mismo registró. */
    OWN_TRANSFER,
    /** La transferencia no indica quién la registró. */
    UNKNOWN_AUTHOR,
    /** Rechazar exige un motivo. */
    REASON_REQUIRED
}
