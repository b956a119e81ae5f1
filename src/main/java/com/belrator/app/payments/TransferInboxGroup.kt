/*
 * Holds the transfers of one trip together with the coach and route details shown for that trip,
 * and totals their amounts.
 */
package com.belrator.app.payments

data class TransferInboxGroup(
    val tripId: String,
    val internalNumber: String,
    val plate: String,
    val route: String,
    val date: String,
    val items: List<TransferInboxItem>,
) {
    val total: Long get() = items.sumOf { it.amount }
    /**
     * Blank parts are dropped: internal "12" with a blank plate gives "Interno 12", and an empty
     * string results if both are blank.
     */
    val coachLabel: String
        get() = listOf(internalNumber.takeIf { it.isNotBlank() }?.let { "Interno $it" }.orEmpty(), plate.trim())
            .filter { it.isNotBlank() }
            .joinToString(" · ")
}
