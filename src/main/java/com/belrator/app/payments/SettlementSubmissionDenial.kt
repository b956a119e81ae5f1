package com.belrator.app.payments

/**
 * Por qué no se puede rendir. [STRUCTURAL_ROLE] es distinto de [NOT_AUTHORIZED]: al Gerente y a
 * los Administradores no les falta un permiso, es que la rendición termina en ellos.
 */
enum class SettlementSubmissionDenial {
    NOT_AUTHORIZED,
    STRUCTURAL_ROLE,
    TRIP_CLOSED,
    /**
     * Only negative amounts are rejected; a declaration of zero cash is valid.
     */
    INVALID_AMOUNT
}
