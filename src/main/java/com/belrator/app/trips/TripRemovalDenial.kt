package com.belrator.app.trips

/** Stable reason for a refused trip removal. */
enum class TripRemovalDenial {
    NOT_AUTHORIZED,
    NOT_FOUND,
    ALREADY_ARCHIVED,
    NOT_ARCHIVED,
    /**
     * Each value needs a matching branch in TripRemovalMessages.text to compile.
     */
    PENDING_TRANSFERS,
    PENDING_PARCEL_TRANSFERS,
    PENDING_CASH_HANDOVERS
}
