package com.belrator.app.payments

import com.belrator.app.seatmap.SeatPaymentState
import com.belrator.app.seatmap.SeatPaymentView

/**
 * Filter chips for the seat payment summaries. "A verificar" matches by pending amount rather
 * than by payment state.
 */
enum class PaymentsFilter(val label: String) {
    ALL("Todos"),
    OWES("Deben"),
    TO_VERIFY("A verificar"),
    PAID("Pagaron");

    /**
     * TO_VERIFY ignores the view state, so one seat can match both it and OWES. The per-chip
     * counts therefore need not add up to the ALL count.
     */
    fun matches(summary: SeatAccountSummary): Boolean {
        val view = SeatPaymentView.stateOf(summary)
        return when (this) {
            ALL -> true
            OWES -> view == SeatPaymentState.OWES ||
                view == SeatPaymentState.OWES_AND_PENDING_VERIFICATION
            TO_VERIFY -> summary.pendingAmount > 0
            PAID -> view == SeatPaymentState.PAID
        }
    }

    companion object {
        /** Looks a filter up by its [name]; an unknown or null name gives [ALL]. */
        fun fromName(name: String?): PaymentsFilter =
            entries.find { it.name == name } ?: ALL

        /** The filter's label followed by the number of summaries it matches. */
        fun counted(filter: PaymentsFilter, summaries: List<SeatAccountSummary>): String =
            "${filter.label} ${summaries.count { filter.matches(it) }}"
    }
}
