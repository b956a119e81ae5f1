/*
 * Turns a map cell, the selected seat number, the occupied and reserved seat sets and optional
 * payment states into a SeatStatus. statusFor sends feature cells straight to UNAVAILABLE and
 * seats to statusForSeat, which holds the precedence. paymentStatusOf translates payment states
 * for it, and lookFor builds a SeatLook that keeps the selection apart from the underlying status.
 */
package com.belrator.app.seatmap

/**
 * Resolución de estado visual por celda.
 *
 * Precedencia del estado del asiento (puro, testeable sin Compose): seleccionado
 * manda sobre vendido/reservado.
 */

object SeatStatusResolver {

    /**
     * Estado de cobro de un asiento → estado visual.
     */
    fun paymentStatusOf(state: SeatPaymentState): SeatStatus = when (state) {
        SeatPaymentState.PAID -> SeatStatus.PAID
        SeatPaymentState.OWES -> SeatStatus.OWES
        SeatPaymentState.PENDING_VERIFICATION -> SeatStatus.PENDING_VERIFICATION
        SeatPaymentState.OWES_AND_PENDING_VERIFICATION -> SeatStatus.OWES_AND_PENDING
        SeatPaymentState.RESERVATION_PENDING_VERIFICATION -> SeatStatus.RESERVED_PENDING
    }

    fun statusFor(
        cell: MapCell,
        selectedSeat: Int?,
        occupiedSeats: Set<Int>,
        reservedSeats: Set<Int>,
        paymentStates: Map<Int, SeatPaymentState>? = null,
    ): SeatStatus = when (cell) {
        is SeatCell -> statusForSeat(cell.number, selectedSeat, occupiedSeats, reservedSeats, paymentStates)
        is FeatureCell -> SeatStatus.UNAVAILABLE
    }

    /**
     * Passes null as the selection so the status is never SELECTED and a selected seat still shows
     * its own state; for example, seat 5 selected, occupied and PAID gives SeatLook(PAID, true).
     */
    fun lookFor(
        cell: MapCell,
        selectedSeat: Int?,
        occupiedSeats: Set<Int>,
        reservedSeats: Set<Int>,
        paymentStates: Map<Int, SeatPaymentState>? = null,
    ): SeatLook = SeatLook(
        statusFor(cell, null, occupiedSeats, reservedSeats, paymentStates),
        cell is SeatCell && selectedSeat != null && cell.number == selectedSeat,
    )

    fun statusForSeat(
        seatNumber: Int,
        selectedSeat: Int?,
        occupiedSeats: Set<Int>,
        reservedSeats: Set<Int>,
        paymentStates: Map<Int, SeatPaymentState>? = null,
    ): SeatStatus = when {
        selectedSeat != null && seatNumber == selectedSeat -> SeatStatus.SELECTED
        // Occupied wins over reserved; with no map or no entry for the seat, the result is plain
        // OCCUPIED.
        seatNumber in occupiedSeats -> paymentStates?.get(seatNumber)?.let(::paymentStatusOf)
            ?: SeatStatus.OCCUPIED
        seatNumber in reservedSeats -> {
            // For a reserved seat only this payment state counts; any other is ignored.
            if (paymentStates?.get(seatNumber) == SeatPaymentState.RESERVATION_PENDING_VERIFICATION) {
                SeatStatus.RESERVED_PENDING
            } else {
                SeatStatus.RESERVED
            }
        }
        else -> SeatStatus.FREE
    }
}
