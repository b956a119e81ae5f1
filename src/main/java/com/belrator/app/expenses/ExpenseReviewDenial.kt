package com.belrator.app.expenses

/**
 * Por qué se rechaza una revisión. El modelo nunca instruye al lector: la capa
 * de presentación las redacta ([ExpenseReviewMessages]).
 */
enum class ExpenseReviewDenial {
    NOT_AUTHORIZED,
    NOT_FOUND,
    VOIDED,
    /** Observación o rechazo sin motivo: algo hay que aclarar. */
    NOTE_REQUIRED,
    /**
     * Approving one's own expense; an OWNER is never denied this.
     */
    OWN_EXPENSE,
    TRIP_LOCKED
}
