package com.belrator.app.payments

/** Las cinco líneas del resumen de cobros del cobrador, con su título. */
internal enum class SettlementDetailKind(val title: String) {
    /**
     * Each title is the text shown for that summary line.
     */
    CASH("Efectivo cobrado"),
    CREDITED("Transferencias acreditadas"),
    REJECTED("Transferencias rechazadas"),
    PENDING("Transferencias a verificar"),
    EXPENSES("Gastos"),
}
