/*
 * Holds the seat map's rosters, trip, payment and closure lists and three mutable UI states, and
 * on each call forwards them unchanged, with the request and the partial flag, to
 * seatMapsScreenAcceptPayment. The lists and maps are the references given at construction, so
 * newer data needs a new acceptor.
 */
package com.belrator.app.seatmap

import androidx.compose.runtime.MutableState

import com.belrator.app.payments.PaymentRecord
import com.belrator.app.payments.PaymentRequest
import com.belrator.app.payments.PaymentsDenial
import com.belrator.app.payments.PaymentsOutcome
import com.belrator.app.payments.SeatAssignmentClosure
import com.belrator.app.trips.Trip

/** Binds the seat map's current state so that a payment request can be accepted
 *  through [seatMapsScreenAcceptPayment] with only the request and its flag. */
internal class PaymentAcceptor(
    private val onPaymentsChange: ((List<PaymentRecord>) -> PaymentsOutcome) -> PaymentsDenial?,
    private val canCollectHere: Boolean,
    private val isAdministrativeActor: Boolean,
    private val passengerRoster: Map<SeatAssignmentKey, Passenger>,
    private val trip: Trip,
    private val payments: List<PaymentRecord>,
    private val seatClosures: List<SeatAssignmentClosure>,
    private val reservationRoster: Map<SeatAssignmentKey, Passenger>,
    private val paymentNoticeIsError: MutableState<Boolean>,
    private val paymentNotice: MutableState<String?>,
    private val collectingKey: MutableState<SeatAssignmentKey?>,
) : (PaymentRequest, Boolean) -> Unit {
    /**
     * Matching the (PaymentRequest, Boolean) -> Unit type lets an instance be passed wherever that
     * callback is expected.
     */
    override fun invoke(request: PaymentRequest, isPartialPressed: Boolean) {
        // Arguments are positional: the two rosters share a type, as do the two Booleans, so
        // swapping either pair still compiles.
        seatMapsScreenAcceptPayment(
            onPaymentsChange,
            canCollectHere,
            isAdministrativeActor,
            passengerRoster,
            trip,
            payments,
            seatClosures,
            reservationRoster,
            paymentNoticeIsError,
            paymentNotice,
            collectingKey,
            request,
            isPartialPressed,
        )
    }
}
