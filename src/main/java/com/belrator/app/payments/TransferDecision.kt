package com.belrator.app.payments

/** Las dos decisiones posibles sobre una transferencia que reclama verificación. */
enum class TransferDecision {
    /**
     * Every message function matches these values exhaustively, so a new value needs its own
     * phrases.
     */
    VERIFY,
    REJECT
}
