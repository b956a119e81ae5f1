package com.belrator.app.seatmap

import com.belrator.app.payments.SeatAccountSummary
import com.belrator.app.persistence.TripRosterKind

/**
 * The map's read of the payment books ([SeatAccountSummary]) — which seat,
 * seen on this leg, needs what.
 */
object SeatPaymentView {

    /**
     * Standing of ONE seat given the balance of its account: a creditable
     * balance owed is reported as debt, a remaining balance without one as
     * pending verification.
     */
    fun stateOf(summary: SeatAccountSummary): SeatPaymentState = when {
        // Square (or overpaid): nothing left to collect.
        summary.balance <= 0L -> SeatPaymentState.PAID
        // The combined check must stay above plain OWES, or it is never reached. A positive
        // balance with no creditable part falls through to PENDING_VERIFICATION.
        summary.creditableBalance > 0L && summary.pendingAmount > 0L ->
            SeatPaymentState.OWES_AND_PENDING_VERIFICATION
        summary.creditableBalance > 0L -> SeatPaymentState.OWES
        else -> SeatPaymentState.PENDING_VERIFICATION
    }

    /**
     * The seat states of one bus deck on one leg. When a seat's sold accounts
     * disagree, the state declared later in [SeatPaymentState] wins.
     *
     * Reserved seats with a deposit awaiting verification show as
     * [SeatPaymentState.RESERVATION_PENDING_VERIFICATION], unless a sold
     * account already set the seat's state.
     */
    fun statesOn(
        summaries: List<SeatAccountSummary>,
        internalNumber: String,
        deck: SelectedDeck,
        viewedLeg: JourneyLeg,
    ): Map<Int, SeatPaymentState> = buildMap {
        soldOn(summaries, internalNumber, viewedLeg)
            .filter { it.seatKey.deck == deck }
            .forEach { account ->
                val seat = account.seatKey.seatNumber
                val state = stateOf(account)
                val current = this[seat]
                // Wins by enum ordinal, so reordering SeatPaymentState changes the result: OWES
                // (ordinal 2) beats PENDING_VERIFICATION (ordinal 1).
                if (current == null || state.ordinal > current.ordinal) {
                    this[seat] = state
                }
            }
        // putIfAbsent keeps every state set by a sold account above.
        summaries
            .filter {
                // Reservations bypass soldOn, so unit, deck and leg are checked here again; only a
                // deposit above zero marks the seat.
                it.kind == TripRosterKind.RESERVED &&
                    it.seatKey.internalNumber == internalNumber &&
                    it.seatKey.deck == deck &&
                    JourneyOccupancy.occupies(it.passenger.journey, it.seatKey.leg, viewedLeg) &&
                    it.pendingAmount > 0L
            }
            .forEach { reserved ->
                putIfAbsent(
                    reserved.seatKey.seatNumber,
                    SeatPaymentState.RESERVATION_PENDING_VERIFICATION,
                )
            }
    }

    /**
     * [SeatPaymentTotals] for one unit on one leg. Only sold accounts
     * ([TripRosterKind.OCCUPIED]) count.
     */
    fun totalsFor(
        summaries: List<SeatAccountSummary>,
        internalNumber: String,
        viewedLeg: JourneyLeg,
    ): SeatPaymentTotals {
        // Totals span every deck of the unit; no deck filter applies.
        val sold = soldOn(summaries, internalNumber, viewedLeg)
        val owing = sold.filter {
            stateOf(it) == SeatPaymentState.OWES ||
                stateOf(it) == SeatPaymentState.OWES_AND_PENDING_VERIFICATION
        }
        val pending = sold.filter { stateOf(it) == SeatPaymentState.PENDING_VERIFICATION }
        // paidCount is the remainder, i.e. the PAID seats: 10 sold, 3 owing and 2 pending give 5
        // paid. Deposits on paid seats stay out of awaitingAmount.
        return SeatPaymentTotals(
            owingCount = owing.size,
            pendingCount = pending.size,
            paidCount = sold.size - owing.size - pending.size,
            toCollectAmount = owing.sumOf { it.creditableBalance },
            awaitingAmount = (owing + pending).sumOf { it.pendingAmount },
        )
    }

    /**
     * The amount a collection prefills: the account's creditable balance.
     */
    fun suggestedAmount(summary: SeatAccountSummary): Long = summary.creditableBalance

    /**
     * Whether a collection may be offered for this seat: the payment capability
     * is granted and the account has a creditable balance.
     */
    fun canCollect(summary: SeatAccountSummary?, canCollectPayments: Boolean): Boolean =
        canCollectPayments && summary != null && summary.creditableBalance > 0

    /**
     * Sold accounts of the unit on the viewed leg, across both decks; statesOn narrows to one deck
     * itself.
     */
    private fun soldOn(
        summaries: List<SeatAccountSummary>,
        internalNumber: String,
        viewedLeg: JourneyLeg,
    ): List<SeatAccountSummary> = summaries.filter {
        it.kind == TripRosterKind.OCCUPIED &&
            it.seatKey.internalNumber == internalNumber &&
            JourneyOccupancy.occupies(it.passenger.journey, it.seatKey.leg, viewedLeg)
    }
}
