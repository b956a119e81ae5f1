package com.belrator.app.payments

import com.belrator.app.dashboard.UserRole
import com.belrator.app.trips.TripStatus

/**
 * Builds the payment-ledger update closures: each function returns a closure that takes the
 * current list of payment records, runs the pure rule ([PaymentLedger], [TransferVerification],
 * [PaymentVoiding]) against it and reports the result as a [PaymentsOutcome], either the new
 * records or the unchanged list with a [PaymentsDenial].
 */
object PaymentsCommands {

    /**
     * Records a verdict on one reported transfer ([TransferVerification]). The target record is
     * looked up by [recordId] in the list the closure receives; [fallback] is used when it is
     * not there.
     *
     * @param recordId the target record's id.
     * @param fallback the record to review when [recordId] is not in the current list.
     */
    fun reviewTransfer(
        recordId: String,
        fallback: PaymentRecord,
        decision: TransferDecision,
        role: UserRole,
        actorAccountId: String,
        tripStatus: TripStatus,
        nowMillis: Long = 0L,
        reason: String = ""
    ): (List<PaymentRecord>) -> PaymentsOutcome = { current ->
        val target = current.firstOrNull { it.id == recordId } ?: fallback
        when (val review = TransferVerification.review(
            current, target, decision, role, actorAccountId, tripStatus, nowMillis, reason
        )) {
            is TransferReview.Applied -> PaymentsOutcome(payments = review.payments)
            is TransferReview.Denied -> PaymentsOutcome(
                payments = current,
                denial = PaymentsDenial.Transfer(review.reason)
            )
        }
    }

    /**
     * Applies the same verdict to several records in one update. The first denial stops the
     * batch and returns the original list, so the batch is never half-applied.
     *
     * @param records the records to review.
     */
    fun reviewTransfers(
        records: List<PaymentRecord>,
        decision: TransferDecision,
        role: UserRole,
        actorAccountId: String,
        tripStatus: TripStatus,
        nowMillis: Long = 0L,
        reason: String = ""
    ): (List<PaymentRecord>) -> PaymentsOutcome = { current ->
        records.fold(PaymentsOutcome(payments = current)) { acc, target ->
            if (!acc.applied) acc
            else {
                // Each review runs against the list left by the earlier ones in the batch, so a
                // later record sees their effects. Passing the batch's own copy as fallback means
                // a record missing from that list is still reviewed as given.
                val next = reviewTransfer(
                    recordId = target.id,
                    fallback = target,
                    decision = decision,
                    role = role,
                    actorAccountId = actorAccountId,
                    tripStatus = tripStatus,
                    nowMillis = nowMillis,
                    reason = reason
                )(acc.payments)
                // A denial returns the list from before the batch and drops the reviews already
                // applied. The denied outcome then passes through the rest of the fold untouched,
                // so only the first denial is reported.
                if (next.applied) next
                else PaymentsOutcome(payments = current, denial = next.denial)
            }
        }
    }

    /**
     * Registers a payment for a seat through [PaymentLedger.register]. The request's id is
     * replaced by one minted from its trip and seat.
     *
     * @param creditableBalanceOf the creditable balance of the request's seat for the list the
     *   closure receives; `null` means the seat is gone and the closure declines with
     *   [PaymentsDenial.SeatGone].
     */
    fun registerPayment(
        request: PaymentRequest,
        canCollectPayments: Boolean,
        creditableBalanceOf: (List<PaymentRecord>) -> Long?,
        allowOverpayment: Boolean = false
    ): (List<PaymentRecord>) -> PaymentsOutcome = { current ->
        val creditableBalance = creditableBalanceOf(current)
        if (creditableBalance == null) {
            // The balance is read when the closure runs, so a seat removed since the request was
            // built declines here with the list unchanged.
            PaymentsOutcome(payments = current, denial = PaymentsDenial.SeatGone)
        } else {
            // The id is minted from the trip and seat, not taken from the caller's request.
            val request = request.copy(
                id = PaymentIdentifiers.next(request.tripId, request.seatKey)
            )
            // The ledger rule judges the amount against the creditable balance of this same list,
            // not one captured when the command was built.
            when (val registration = PaymentLedger.register(
                payments = current,
                request = request,
                canCollectPayments = canCollectPayments,
                creditableBalance = creditableBalance,
                allowOverpayment = allowOverpayment
            )) {
                is PaymentRegistration.Accepted ->
                    PaymentsOutcome(payments = registration.payments)
                is PaymentRegistration.Denied ->
                    PaymentsOutcome(current, PaymentsDenial.Register(registration.reason))
            }
        }
    }

    /**
     * [registerPayment] with the creditable balance read from the seat summaries of the list the
     * closure receives.
     *
     * @param summariesOf the seat summaries for a list of records. A request whose seat has no
     *   summary declines with [PaymentsDenial.SeatGone].
     */
    fun registerPaymentFrom(
        request: PaymentRequest,
        canCollectPayments: Boolean,
        summariesOf: (List<PaymentRecord>) -> List<SeatAccountSummary>,
        allowOverpayment: Boolean = false
    ): (List<PaymentRecord>) -> PaymentsOutcome = registerPayment(
        request = request,
        canCollectPayments = canCollectPayments,
        creditableBalanceOf = { current ->
            summariesOf(current).firstOrNull { it.seatKey == request.seatKey }?.creditableBalance
        },
        allowOverpayment = allowOverpayment
    )

    /**
     * Registers several payments in one update. An empty batch declines with
     * [PaymentsDenial.SeatGone]; the first denial stops the batch and returns the original list.
     *
     * @param requests the payments to register.
     */
    fun registerPaymentsFrom(
        requests: List<PaymentRequest>,
        canCollectPayments: Boolean,
        summariesOf: (List<PaymentRecord>) -> List<SeatAccountSummary>,
        allowOverpayment: Boolean = false
    ): (List<PaymentRecord>) -> PaymentsOutcome = { current ->
        if (requests.isEmpty()) {
            // An empty batch is reported as a denial rather than as an applied outcome with the
            // unchanged list.
            PaymentsOutcome(payments = current, denial = PaymentsDenial.SeatGone)
        } else {
            // Each request reads its seat summaries from the list that includes the batch's
            // earlier registrations. Two payments to one seat are therefore both checked, the
            // second against the balance left after the first.
            requests.fold(PaymentsOutcome(payments = current)) { acc, request ->
                if (!acc.applied) acc
                else {
                    val next = registerPaymentFrom(
                        request = request,
                        canCollectPayments = canCollectPayments,
                        summariesOf = summariesOf,
                        allowOverpayment = allowOverpayment
                    )(acc.payments)
                    // This is the same all-or-nothing rule as reviewTransfers: the first denial
                    // restores the list the closure received and is carried unchanged to the end.
                    if (next.applied) next
                    else PaymentsOutcome(payments = current, denial = next.denial)
                }
            }
        }
    }

    /**
     * Voids a recorded payment through [PaymentVoiding.void].
     *
     * @param recordId the target record's id.
     * @param fallback used only when [recordId] is not in the current list, matches the fallback's
     *   id and is an advance id (`ADV|` prefix). Otherwise the closure declines with
     *   [PaymentsDenial.RecordGone].
     * @param reason the reason given for the void.
     * @param actorAccountId the acting account.
     * @param nowMillis the time stamped onto the void.
     */
    fun voidPayment(
        recordId: String,
        fallback: PaymentRecord,
        reason: String,
        actorAccountId: String,
        canVoidPayments: Boolean,
        canVoidOwnPayments: Boolean = false,
        nowMillis: Long = 0L
    ): (List<PaymentRecord>) -> PaymentsOutcome = { current ->
        val target = current.firstOrNull { it.id == recordId }
            ?: fallback.takeIf { it.id == recordId && recordId.startsWith("ADV|") }
        if (target == null) {
            // The fallback is used only for a matching advance id. Any other record missing from
            // the list declines here instead of being voided from a stale copy.
            PaymentsOutcome(payments = current, denial = PaymentsDenial.RecordGone)
        } else when (val voided = PaymentVoiding.void(
            payments = current,
            record = target,
            reason = reason,
            actorAccountId = actorAccountId,
            canVoidPayments = canVoidPayments,
            canVoidOwnPayments = canVoidOwnPayments,
            nowMillis = nowMillis
        )) {
            is PaymentVoid.Applied -> PaymentsOutcome(payments = voided.payments)
            is PaymentVoid.Denied -> PaymentsOutcome(
                payments = current,
                denial = PaymentsDenial.Void(voided.reason)
            )
        }
    }
}
