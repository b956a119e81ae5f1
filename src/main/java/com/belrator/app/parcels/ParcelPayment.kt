package com.belrator.app.parcels

/** Cómo se cobra un bulto. */
enum class ParcelPayment {

    /** Se cobra todo al registrar. */
    NOW,

    /** Se adelanta una parte y queda saldo. */
    PART,

    /** Se cobra al entregar. */
    ON_DELIVERY
}
