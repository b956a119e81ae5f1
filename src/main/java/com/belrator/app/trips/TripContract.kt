package com.belrator.app.trips

/** Total and advance amounts of a trip; the balance is derived from them. */
data class TripContract(val totalAmount: Long, val advanceAmount: Long) {
    /**
     * Total 1000 and advance 300 give 700; negative when the advance exceeds the total.
     */
    val balance: Long get() = totalAmount - advanceAmount
}
