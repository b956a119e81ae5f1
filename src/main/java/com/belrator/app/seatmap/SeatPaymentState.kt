package com.belrator.app.seatmap

/**
 * Payment standing of one seat, as shown on the map. The verification signals
 * are derived from [SeatAccountSummary.pendingAmount].
 */
enum class SeatPaymentState {
    /** Nothing left to collect. */
    PAID,

    /** Only deposits waiting on verification on this seat. */
    PENDING_VERIFICATION,

    /** A real balance is owed and none of it is waiting on verification. */
    OWES,

    /** A balance is owed AND a deposit is waiting on verification on the same seat. */
    OWES_AND_PENDING_VERIFICATION,

    /** A reserved seat holding a deposit that still waits on verification. */
    RESERVATION_PENDING_VERIFICATION,
}
