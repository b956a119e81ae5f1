/*
 * Keeps an edited passenger's recorded payment when the advance is locked, so edits cannot alter
 * it.
 */
package com.belrator.app.seatmap

object PassengerAdvanceGuard {
    fun preserveSettledAdvance(
        previous: Passenger?,
        updated: Passenger,
        advanceLocked: Boolean,
    ): Passenger {
        // A new passenger has nothing to preserve.
        if (!advanceLocked || previous == null) return updated
        return updated.copy(
            advance = previous.advance,
            paymentMethod = previous.paymentMethod,
            paymentReference = previous.paymentReference,
        )
    }
}
