package com.belrator.app.cash

/** Por qué se negó operar sobre el ledger de caja. */
enum class CashDenial {
    /** El actor no está autorizado a operar. */
    NOT_AUTHORIZED,

    /** El monto debe ser positivo. */
    INVALID_AMOUNT,

    /** Emisor y receptor no pueden coincidir. */
    SAME_ACCOUNT,

    /** Hay que elegir quién recibe. */
    RECIPIENT_REQUIRED,

    /** Falta permiso para adelantar fondos. */
    FLOAT_NOT_AUTHORIZED,

    /** La rendición no puede entregarse desde esta cuenta. */
    SETTLEMENT_ENDS_HERE,

    /** La entrega supera lo disponible para entregar. */
    EXCEEDS_PENDING,

    /** El viaje está cerrado para nuevos registros. */
    TRIP_CLOSED,

    /** No hay ninguna entrega con ese id. */
    NOT_FOUND,

    /** Solo el receptor puede confirmar o rechazar la recepción. */
    NOT_THE_RECIPIENT,

    /** La entrega ya no está pendiente. */
    ALREADY_RESOLVED,

    /** Rechazar obliga a explicar por qué. */
    REASON_REQUIRED,
}
