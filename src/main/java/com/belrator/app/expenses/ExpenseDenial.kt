package com.belrator.app.expenses

/** Razón por la que se rechaza registrar o anular un gasto. */
enum class ExpenseDenial {
    NOT_AUTHORIZED,
    INVALID_AMOUNT,
    DESCRIPTION_REQUIRED,
    TRIP_CLOSED,
    NOT_FOUND,
    ALREADY_VOIDED,
    REASON_REQUIRED,
}
