/*
 * Stamps registeredByAccountId with the acting account unless an existing passenger's payment
 * fields are unchanged.
 */
package com.belrator.app.seatmap

object PassengerAuthorship {
    fun stamp(previous: Passenger?, updated: Passenger, actorAccountId: String): Passenger =
        updated.copy(
            registeredByAccountId = when {
                previous == null -> actorAccountId
                // Name, price or destination edits leave these equal, so the earlier recorder
                // stays.
                previous.advance == updated.advance &&
                    previous.paymentMethod == updated.paymentMethod &&
                    previous.paymentReference == updated.paymentReference ->
                    previous.registeredByAccountId
                else -> actorAccountId
            },
        )
}
