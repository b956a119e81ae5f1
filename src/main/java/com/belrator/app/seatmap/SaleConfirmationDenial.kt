/*
 * Reasons confirm gives for refusing a reservation-to-sale confirmation.
 */
package com.belrator.app.seatmap

enum class SaleConfirmationDenial {
    NOT_AUTHORIZED,
    NOT_RESERVED,
    SEAT_ALREADY_OCCUPIED,
    LEG_ALREADY_TAKEN,
}
