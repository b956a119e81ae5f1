package com.belrator.app.seatmap

import androidx.compose.runtime.MutableState

import com.belrator.app.payments.PaymentRecord
import com.belrator.app.payments.PaymentRequest
import com.belrator.app.payments.PaymentsCommands
import com.belrator.app.payments.PaymentsDenial
import com.belrator.app.payments.PaymentsMessages
import com.belrator.app.payments.PaymentsOutcome
import com.belrator.app.payments.SeatAssignmentClosure
import com.belrator.app.payments.TripLedgerView
import com.belrator.app.trips.Trip

/**
 * Registers a collection accepted in the payment dialog. A seat of a multi-seat purchase is
 * collected for the whole purchase: the amount is split over its seats by what each one owes
 * ([SeatPurchase.requestsFor]) and the parts are registered together, all or nothing. The balances
 * are read again from the records the update receives. A money surplus is left in the passenger's
 * favour only when [isPartialPressed] (the dialog's "queda a favor" mark) comes from an
 * administrative actor. The outcome is written to [paymentNotice]; a successful collection closes
 * the dialog by clearing [collectingKey].
 */
@Suppress("LONG_PARAMETER_LIST")
internal fun seatMapsScreenAcceptPayment(
    onPaymentsChange: ((List<PaymentRecord>) -> PaymentsOutcome) -> PaymentsDenial?,
    canCollectHere: Boolean,
    isAdministrativeActor: Boolean,
    passengerRoster: Map<SeatAssignmentKey, Passenger>,
    trip: Trip,
    payments: List<PaymentRecord>,
    seatClosures: List<SeatAssignmentClosure>,
    reservationRoster: Map<SeatAssignmentKey, Passenger>,
    paymentNoticeIsError: MutableState<Boolean>,
    paymentNotice: MutableState<String?>,
    collectingKey: MutableState<SeatAssignmentKey?>,
    request: PaymentRequest,
    isPartialPressed: Boolean,
) {
    val summariesOf = { records: List<PaymentRecord> ->
        TripLedgerView.summariesForTrip(trip.id, passengerRoster, reservationRoster, records, seatClosures)
    }
    val current = summariesOf(payments)
    val balances = SeatPurchase.seatsOf(request.seatKey, passengerRoster).map { key ->
        key to (current.firstOrNull { it.seatKey == key }?.creditableBalance ?: 0L)
    }
    val denial = onPaymentsChange(
        PaymentsCommands.registerPaymentsFrom(
            requests = SeatPurchase.requestsFor(request, balances),
            canCollectPayments = canCollectHere,
            summariesOf = summariesOf,
            allowOverpayment = isPartialPressed && isAdministrativeActor,
        )
    )
    paymentNoticeIsError.value = denial != null
    paymentNotice.value = denial?.let(PaymentsMessages::text)
        ?: "Cobro registrado: ${PesoAmountFormat.format(request.amount)}."
    if (denial == null) collectingKey.value = null
}
