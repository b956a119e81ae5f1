/*
 * Draws the money entry at a list index as a card labelled with the coach name looked up in names,
 * and hands that entry's trip to onHandOver.
 */
package com.belrator.app.dashboard

import com.belrator.app.trips.CoachNames
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.belrator.app.trips.Trip

internal class MoneyItemContent(
    private val items: List<HomeMoney>,
    private val onHandOver: (Trip) -> Unit,
    private val names: Map<String, String>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall within items, or indexing throws.
        val money = items[index]
        MyMoneyCard(money, CoachNames.labelOf(money.trip, names), onHandOver = { onHandOver(money.trip) })
    }
}
