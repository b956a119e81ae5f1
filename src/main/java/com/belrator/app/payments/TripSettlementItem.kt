/*
 * Adds one lazy-list row per cash handover, each drawn by HandoverCard with the same account-name
 * map and acting account id passed to every row.
 */
package com.belrator.app.payments

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import com.belrator.app.cash.CashHandover
import com.belrator.app.cash.HandoverCard

/** One [HandoverCard] row per cash handover of the trip. */
internal fun LazyListScope.handoverItems(
    items: List<CashHandover>,
    accountNames: Map<String, String>,
    actorAccountId: String,
) {
    items(items) { handover ->
        HandoverCard(handover, accountNames, actorAccountId)
    }
}
