package com.belrator.app.seatmap

/**
 * Reservation-to-sale confirmation rules.
 *
 * A confirmation replaces roster state as a whole: the reservation leaves the
 * reservation roster and the passenger enters the sold roster together, or
 * neither changes. The sold roster and same-leg conflicts are checked at
 * confirmation time.
 */
object ReservationSaleConfirmation {
    fun confirm(
        passengerRoster: Map<SeatAssignmentKey, Passenger>,
        reservationRoster: Map<SeatAssignmentKey, Passenger>,
        key: SeatAssignmentKey,
        canConfirmSale: Boolean,
    ): SaleConfirmation {
        // Authorization is checked before any roster lookup, so an unauthorized actor gets
        // NOT_AUTHORIZED even for a sold or unreserved seat.
        if (!canConfirmSale) return SaleConfirmation.Denied(SaleConfirmationDenial.NOT_AUTHORIZED)
        // A sold seat takes precedence over a reservation under the same key, and that reservation
        // stays where it is.
        if (key in passengerRoster) {
            return SaleConfirmation.Denied(SaleConfirmationDenial.SEAT_ALREADY_OCCUPIED)
        }
        val reservation = reservationRoster[key]
            ?: return SaleConfirmation.Denied(SaleConfirmationDenial.NOT_RESERVED)

        val conflict = SeatAvailability.conflictForReservation(
            passengerRoster,
            reservationRoster,
            key,
            reservation.journey,
        )
        if (conflict != null) {
            return SaleConfirmation.Denied(SaleConfirmationDenial.LEG_ALREADY_TAKEN, conflict)
        }
        // The input maps are never modified; the new rosters add the sold passenger and drop the
        // reservation in one result.
        return SaleConfirmation.Confirmed(
            ConfirmedSale(
                reservation,
                passengerRoster + (key to reservation),
                reservationRoster - key,
            ),
        )
    }
}
