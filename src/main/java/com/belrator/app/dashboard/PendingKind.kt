/*
 * Kinds of pending work; PendingLine maps each to a target and text.
 */
package com.belrator.app.dashboard

enum class PendingKind {
    PASSENGER_TRANSFERS,
    CASH_HANDOVERS,
    PARCEL_TRANSFERS,
    SETTLEMENTS_PRESENTED,
    PENDING_SETTLEMENT,
    TO_APPROVE,
}
