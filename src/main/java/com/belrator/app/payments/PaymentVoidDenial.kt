package com.belrator.app.payments

/** Por qué se rechaza anular un cobro: autorización o validación. */
enum class PaymentVoidDenial {
    /**
     * Authorization denials are checked before the reason and the record itself.
     */
    NOT_AUTHORIZED,
    NOT_OWN_PAYMENT,
    REASON_REQUIRED,
    NOT_VOIDABLE,
}
