package com.belrator.app.payments

/**
 * Motivos por los que una baja de asiento queda prohibida.
 */
enum class SeatReleaseDenial {
    /**
     * SeatMove has its own SeatMoveDenial and does not use these values.
     */
    NOT_AUTHORIZED,
    HAS_EFFECTIVE_PAYMENTS,
    REASON_REQUIRED,
    ONLY_ADMINISTRATIVE,
}
