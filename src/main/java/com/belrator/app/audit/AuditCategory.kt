package com.belrator.app.audit

/** Códigos internos de categoría; el texto visible es [displayName]. */
enum class AuditCategory(val displayName: String) {
    /**
     * Constant names are internal codes; users only see the Spanish displayName text.
     */
    STATUS("Estado"),
    PAYMENT("Cobros"),
    EXPENSE("Gastos"),
    PARCEL("Bultos"),
    CASH("Caja"),
    SEAT("Butacas"),
}
