package com.belrator.app.parcels

/**
 * Razón por la que se niega cargar, anular o cobrar un bulto.
 */
enum class ParcelDenial {
    /**
     * One enum covers loading, voiding and collecting, so not every value fits everywhere.
     */
    NOT_AUTHORIZED,
    NOT_OWN_PARCEL,
    INVALID_AMOUNT,
    DESCRIPTION_REQUIRED,
    ADVANCE_OVER_AMOUNT,
    RECEIVER_REQUIRED,
    TRIP_CLOSED,
    NOT_FOUND,
    ALREADY_VOIDED,
    REASON_REQUIRED,
    NOT_PENDING,
    NOT_A_TRANSFER,
    OWN_TRANSFER,
    INVALID_QUANTITY,
    OVER_BALANCE,
    NOT_A_PARCEL,
    HAS_COLLECTIONS,
}
