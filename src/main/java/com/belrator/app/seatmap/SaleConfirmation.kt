/*
 * Confirmation outcome: the confirmed sale, or a denial reason plus an optional conflict.
 */
package com.belrator.app.seatmap

sealed interface SaleConfirmation {
    data class Confirmed(val sale: ConfirmedSale) : SaleConfirmation

    data class Denied(
        val reason: SaleConfirmationDenial,
        val conflict: SeatConflict? = null,
    ) : SaleConfirmation
}
