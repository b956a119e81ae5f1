package com.belrator.app.cash

/** Estado de una entrega de caja. */
enum class CashHandoverStatus(val displayName: String) {
    /** El emisor declaró la entrega; el receptor todavía no la reconoció. */
    DECLARED("Declarada"),

    /** El receptor confirmó que recibió la plata en mano. */
    CONFIRMED("Confirmada"),

    /** El receptor rechazó la entrega; no cuenta. */
    REJECTED("Rechazada"),
}
