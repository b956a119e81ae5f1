package com.belrator.app.seatmap

/**
 * Per-unit tally of sold seats by payment standing. The three counts add up to
 * the sold count on the viewed leg.
 */
data class SeatPaymentTotals(
    /** Seats that owe, with or without a deposit waiting on verification. */
    val owingCount: Int,
    val pendingCount: Int,
    val paidCount: Int,
    /** Sum of the creditable balances of the owing seats. */
    val toCollectAmount: Long,
    /** Sum of the amounts awaiting verification on owing and pending seats. */
    val awaitingAmount: Long,
)
